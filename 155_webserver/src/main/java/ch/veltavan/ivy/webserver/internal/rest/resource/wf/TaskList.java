/*
 * Lists the tasks the current user can work on, either as JSON beans or as a bare count. Both
 * handlers build the same currentUserCanWorkOn query. They run it through the task query executor
 * of the workflow context that belongs to the application applicationConfigurationManager reports
 * as current for this request.
 */
package ch.veltavan.ivy.webserver.internal.rest.resource.wf;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.WorkflowNavigationUtil;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

@Path("{applicationName}/workflow/tasks")
public class TaskList
{
  @Inject
  private IApplicationConfigurationManager applicationConfigurationManager;
  
  @Context
  private UriInfo uriInfo;
  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public List<TaskBean> getTasks() throws Exception
  {
    TaskQuery query = getTaskListQuery();
    List<ITask> tasks = getQueryExecutor().getResults(query);
    // Presized to the result size, since exactly one bean is added per task.
    List<TaskBean> taskBeans = new ArrayList<TaskBean>(tasks.size());
    for (ITask task : tasks)
    {
      taskBeans.add(new TaskToTaskBeanConverter(task).convert(uriInfo));
    }
    return taskBeans;
  }
  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("count")
  public long count() throws Exception
  {
    TaskQuery query = getTaskListQuery();
    return getQueryExecutor().getCount(query);
  }
  
  private TaskQuery getTaskListQuery()
  {
    return TaskQuery.create().where().currentUserCanWorkOn();
  }
  
  private ITaskQueryExecutor getQueryExecutor()
  {
    return getWorkflowContext().getTaskQueryExecutor();
  }
  
  private IWorkflowContext getWorkflowContext()
  {
    // Resolved anew on every call, so the context follows whichever application is current at that
    // moment.
    return WorkflowNavigationUtil.getWorkflowContext(applicationConfigurationManager.getCurrentApplication());
  }
}
