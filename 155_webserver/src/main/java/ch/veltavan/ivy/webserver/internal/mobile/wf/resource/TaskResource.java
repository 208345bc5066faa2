/*
 * Serves GET workflow/task/{taskId}, returning one task as a TaskBean. Lookup and the visibility
 * check are left to WorkflowService.findTask, which hands missing or invisible tasks to an
 * exception strategy before any conversion happens. The request's UriInfo lets the converter build
 * links against the server the client used.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.webserver.internal.mobile.wf.acl.TaskToTaskBeanConverter;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.TaskBean;
import ch.veltavan.ivy.workflow.ITask;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("workflow/task/{taskId}")
@Tag(name = "mobile")
public class TaskResource
{
  @Context
  private UriInfo uriInfo;
  
  @Inject 
  DiInjector injector;
  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the task with the given task identifier.")
  public TaskBean getTask(@PathParam("taskId") long taskId) throws Exception 
  {
    // The service is fetched from the injector on each request instead of being injected as a
    // field.
    WorkflowService findTaskService = injector.getInstance(WorkflowService.class);
    ITask task = findTaskService.findTask(taskId);
    return new TaskToTaskBeanConverter(task).convert(uriInfo);
  }
}
