/*
 * Serves one workflow task as JSON. The GET handler pulls a WorkflowService from the injector and
 * looks the task up by id; that lookup throws, rather than returns, when the task is absent or
 * hidden from the session. It then converts the task to a TaskBean using this request's UriInfo.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.workflow.ITask;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("{applicationName}/workflow/task/{taskId}")
public class Task
{
  @Context
  private UriInfo uriInfo;
  @Inject
  DiInjector injector;
  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public TaskBean getTask(@PathParam("taskId") long taskId) throws Exception
  {
    WorkflowService findTaskService = injector.getInstance(WorkflowService.class);
    ITask task = findTaskService.findTask(taskId);
    return new TaskToTaskBeanConverter(task).convert(uriInfo);
  }
}
