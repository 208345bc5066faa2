/*
 * Serves the home page through a shared AppDefaultPage without a login check, so anonymous users
 * can reach it. Security contexts map it only under the page URI.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultHomeServlet extends AbstractServlet {
  
  private static final AppDefaultPage HOME =
          new AppDefaultPage(DefaultPageConstants.AppPage.HOME, StandardProcessType.DefaultApplicationHomePage, false);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    HOME.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    // The empty mapping matches the context root exactly, so the bare application URL lands on
    // this page.
    cfg.addServlet(DefaultHomeServlet.class, DefaultPageConstants.AppPage.HOME.uri, "")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultHomeServlet.class, DefaultPageConstants.AppPage.HOME.uri)
            .withFilter(SessionFilter.class);
  }
  
}
