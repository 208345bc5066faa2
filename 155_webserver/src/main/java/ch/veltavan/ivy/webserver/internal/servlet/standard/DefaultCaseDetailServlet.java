/*
 * Serves the case detail page through a shared AppDefaultPage that requires a logged-in session
 * user. In an application it is mapped under the page URI and the "/case" alias; in a security
 * context it is mapped under the page URI only.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultCaseDetailServlet extends AbstractServlet {
  
  private static final AppDefaultPage CASE_DETAIL =
          new AppDefaultPage(DefaultPageConstants.AppPage.CASE_DETAIL, StandardProcessType.DefaultCaseDetailPage, true);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    CASE_DETAIL.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    // SessionFilter runs before doService, and handleRequest relies on the session it resolves.
    cfg.addServlet(DefaultCaseDetailServlet.class, DefaultPageConstants.AppPage.CASE_DETAIL.uri, "/case")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultCaseDetailServlet.class, DefaultPageConstants.AppPage.CASE_DETAIL.uri)
            .withFilter(SessionFilter.class);
  }
  
}
