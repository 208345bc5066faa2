/*
 * Serves the default application home page by handing each request to one shared AppDefaultPage,
 * and registers itself under that page's path behind the session filter.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultAppHomeServlet extends AbstractServlet {

  /**
   * Built once from the home page constants and the default home process type, then shared by
   * every request this servlet handles.
   */
  private static final AppDefaultPage HOME = new AppDefaultPage(
          DefaultPageConstants.AppPage.HOME, StandardProcessType.DefaultApplicationHomePage, false);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    HOME.handleRequest(requestContext);
  }

  /**
   * Maps the servlet to the home page path and chains SessionFilter in front of it.
   */
  public static void configure(WebApplicationConfigurator cfg) {
    cfg
        .addServlet(DefaultAppHomeServlet.class, DefaultPageConstants.AppPage.HOME.path)
        .withFilter(SessionFilter.class);
  }

}
