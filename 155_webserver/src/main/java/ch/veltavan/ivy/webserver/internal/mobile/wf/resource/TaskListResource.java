/*
 * Serves the mobile task list: GET workflow/tasks returns the tasks the authenticated user can
 * work on, and GET workflow/tasks/count returns how many there are. Both build their query through
 * getTaskListQuery, so they apply the same filter. Both run it on the task query executor of the
 * current application's workflow context, which is resolved again on every call from the injected
 * configuration manager.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf.resource;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.webserver.internal.mobile.wf.acl.TaskToTaskBeanConverter;
import ch.veltavan.ivy.webserver.internal.mobile.wf.model.TaskBean;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("workflow/tasks")
@Tag(name = "mobile")
public class TaskListResource
{
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;
  
  @Context
  private UriInfo uriInfo;
  
  @GET
  @Produces("application/json")
  @Operation(description = "Returns the tasks the authenticated user can work on.")
  public List<TaskBean> getTasks() throws Exception
  {
    TaskQuery query = getTaskListQuery();
    List<ITask> tasks = getQueryExecutor().getResults(query);
    // Sized to the result count so the list never has to grow while converting.
    List<TaskBean> taskBeans = new ArrayList<TaskBean>(tasks.size());

    for(ITask task : tasks)
    {
      // Each task is converted with the request's UriInfo, so the links in every bean point back
      // to the server the client addressed.
      taskBeans.add(new TaskToTaskBeanConverter(task).convert(uriInfo));
    }
    return taskBeans;
  }

  @GET
  @Path("count")
  @Produces(MediaType.APPLICATION_JSON)
  @Operation(description = "Returns the number of tasks the authenticated user can work on.")
  public long count() throws Exception
  {
    TaskQuery query = getTaskListQuery();
    // Only the count is queried here; no task is loaded or converted.
    return getQueryExecutor().getCount(query);
  }

  private TaskQuery getTaskListQuery()
  {
    // A new query is created per call, so the two endpoints never share or mutate one query
    // object.
    return TaskQuery.create().where().currentUserCanWorkOn();
  }
  
  private ITaskQueryExecutor getQueryExecutor()
  {
    return getWorkflowContext().getTaskQueryExecutor();
  }
  
  private IWorkflowContext getWorkflowContext()
  {
    // Resolved from whichever application is current for the request, so the same resource serves
    // tasks of different applications.
    return WorkflowNavigationUtil.getWorkflowContext(applicationConfigurationManager.getCurrentApplication());
  }
}
