/*
 * Serves GET workflow/task/{taskId}. WorkflowTaskService looks the task up and throws a REST
 * exception when the task is missing or the session can neither resume it nor act as its worker.
 * The task that is found is converted to a TaskBean.
 */
package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.di.restricted.DiInjector;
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

@Tag(name = "workflow")
@Path("workflow/task/{taskId}")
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
    // The service is obtained from the injector on every call instead of being a field of the
    // resource.
    WorkflowTaskService workflowService = injector.getInstance(WorkflowTaskService.class);
    ITask task = workflowService.findTask(taskId);
    // Reached only after findTask accepted the task, since it throws otherwise, so the converter
    // never receives null.
    return new TaskToTaskBeanConverter(task).toTask(uriInfo);
  }
}
