/*
 * Serves the process start list through a shared AppDefaultPage without a login check.
 * Applications add the "/starts" alias, while security contexts use only the page URI. Both
 * mappings run SessionFilter first.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultStartsServlet extends AbstractServlet {
  
  private static final AppDefaultPage STARTS =
          new AppDefaultPage(DefaultPageConstants.AppPage.STARTS, StandardProcessType.DefaultProcessStartListPage, false);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    STARTS.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultStartsServlet.class, DefaultPageConstants.AppPage.STARTS.uri, "/starts")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultStartsServlet.class, DefaultPageConstants.AppPage.STARTS.uri)
            .withFilter(SessionFilter.class);
  }
  
}
