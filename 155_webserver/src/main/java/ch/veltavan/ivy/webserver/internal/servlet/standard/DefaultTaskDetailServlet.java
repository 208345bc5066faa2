/*
 * Serves the task detail page through a shared AppDefaultPage that requires login. Anonymous users
 * are forwarded to the login page with their URL. Applications also map it under "/task".
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultTaskDetailServlet extends AbstractServlet {
  
  private static final AppDefaultPage TASK_DETAIL = 
          new AppDefaultPage(DefaultPageConstants.AppPage.TASK_DETAIL, StandardProcessType.DefaultTaskDetailPage, true);

  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    TASK_DETAIL.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultTaskDetailServlet.class, DefaultPageConstants.AppPage.TASK_DETAIL.uri, "/task")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultTaskDetailServlet.class, DefaultPageConstants.AppPage.TASK_DETAIL.uri)
            .withFilter(SessionFilter.class);
  }
  
}
