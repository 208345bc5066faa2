/*
 * Serves GET workflow/tasks and GET workflow/tasks/count. Both build the same filter, tasks the
 * current user can work on, and run it on the task query executor of the current workflow context.
 * The list endpoint converts each task with the request's UriInfo, while count only asks the
 * executor for a number.
 */
package ch.veltavan.ivy.workflow.rest.task;

import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Tag(name = "workflow")
@Path("workflow/tasks")
public class TaskListResource
{
  @Context
  private UriInfo uriInfo;

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the tasks the current user can work on.")
  public List<TaskBean> getTasks()
  {
    // The query and executor are built fresh on each request; the request's UriInfo is passed to
    // each task's conversion, which forwards it to the document conversion.
    var tasks = executor().getResults(query());
    return tasks.stream()
            .map(task -> new TaskToTaskBeanConverter(task).toTask(uriInfo))
            .toList();
  }

  @GET
  @Path("count")
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the number of tasks the current user can work on.")
  public long count()
  {
    // Uses the same filter as getTasks but returns only the number of matches, without converting
    // any task.
    return executor().getCount(query());
  }

  private TaskQuery query()
  {
    return TaskQuery.create().where().currentUserCanWorkOn();
  }

  private ITaskQueryExecutor executor()
  {
    return IWorkflowContext.current().getTaskQueryExecutor();
  }
}
