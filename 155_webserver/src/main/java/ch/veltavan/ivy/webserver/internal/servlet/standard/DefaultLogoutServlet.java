/*
 * Logs out the session user and redirects the browser to the context root. The redirect goes
 * through the servlet context's path, with no page or process lookup. SessionFilter runs first so
 * the session is present.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;

public class DefaultLogoutServlet extends AbstractServlet {

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    requestContext.getOrThrow(ISession.class).logoutSessionUser();
    requestContext.response().sendRedirect(requestContext.request().getServletContext().getContextPath());
  }

  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultLogoutServlet.class, DefaultPageConstants.AppPage.LOGOUT.uri, "/logout")
            .withFilter(SessionFilter.class);
  }

  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultLogoutServlet.class, DefaultPageConstants.AppPage.LOGOUT.uri)
            .withFilter(SessionFilter.class);
  }

}
