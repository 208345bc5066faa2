/*
 * Serves the task list through a shared AppDefaultPage that requires login, so anonymous users go
 * to the login page first. Applications also map it under "/tasks". SessionFilter runs before each
 * request.
 */
package ch.veltavan.ivy.webserver.internal.servlet.standard;

import ch.veltavan.ivy.request.restricted.DefaultPageConstants;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;
import ch.veltavan.ivy.webserver.internal.session.SessionFilter;
import ch.veltavan.ivy.workflow.StandardProcessType;

public class DefaultTasksServlet extends AbstractServlet {
    
  private static final AppDefaultPage TASKS =
          new AppDefaultPage(DefaultPageConstants.AppPage.TASKS, StandardProcessType.DefaultTaskListPage, true);
  
  @Override
  protected void doService(HttpRequestContext requestContext) throws Exception {
    TASKS.handleRequest(requestContext);
  }
  
  public static void configureApp(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultTasksServlet.class, DefaultPageConstants.AppPage.TASKS.uri, "/tasks")
            .withFilter(SessionFilter.class);
  }
  
  public static void configureSecurityContext(WebApplicationConfigurator cfg) {
    cfg.addServlet(DefaultTasksServlet.class, DefaultPageConstants.AppPage.TASKS.uri)
            .withFilter(SessionFilter.class);
  }

}
