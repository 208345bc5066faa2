/*
 * Serves the end page through a shared AppDefaultPage without a login check. Applications also map
 * it under "/end", security contexts only under the page URI. In both, SessionFilter runs first so
 * a session exists.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultEndServlet extends AbstractServlet {
  
  private static final AppDefaultPage END =
          new AppDefaultPage(DefaultPageConstants.AppPage.END, StandardProcessType.DefaultEndPage, false);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    END.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultEndServlet.class, DefaultPageConstants.AppPage.END.uri, "/end")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultEndServlet.class, DefaultPageConstants.AppPage.END.uri)
            .withFilter(SessionFilter.class);
  }
  
}
