/*
 * Represents one end of a task element, identified by its join path id, and derives its join
 * request paths from the parent element's PID and project name. Tasks are found by querying the
 * manager's task store on the task end id column, either to test for any unfinished task or to
 * list tasks restricted to the security system of the element's workflow context.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskEndData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;

import java.util.List;

public class TaskEnd extends PersistentClientObjectWithLongKey<TaskEndData> implements ITaskEnd
{
  private final WorkflowManager manager;

  private TaskEnd(WorkflowManager manager, IPersistentObjectHandle<TaskEndData> handle)
  {
    super(manager.getPersistencyService(), TaskEndData.class, handle);
    this.manager = manager;
  }

  public static IPersistentClientObjectProvider<TaskEndData, TaskEnd> factory(WorkflowManager manager)
  {
    return (handle) -> new TaskEnd(manager, handle);
  }

  /**
   * Asks for at most one task that references this end and is not in an end state; a single hit
   * gives true, however many such tasks exist.
   */
  public boolean isUsedByRunningTask()
  {
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
      .equal(DbTaskData.COLUMN_TASK_END_ID, getId())
      .and()
      .not(TaskFilterFactory.stateFilter(TaskState.END_STATES));
    IQueryResult<ITask> execute = manager.getTasks().find().withQuery(queryBuilder.toQuery()).withLimit(0, 1).execute();
    if (execute.getResultCount() > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public List<ITask> getEndedTasks()
  {
    // Restricts results to tasks of the security system from the workflow context, reached through
    // the parent element and its process model version.
    PersistentQuery query =  PersistentQuery.newBuilder().
                               equal(DbTaskData.COLUMN_TASK_END_ID, getId()).
                               filter(getWorkflowContext().filterFactory().createSecuritySystem(DbTaskData.COLUMN_SECURITY_SYSTEM_ID)).
                               toQuery();

    return manager.getTasks().find().withQuery(query).execute().getResultList();
  }

  /**
   * Null when there is no join path; otherwise the project name is prefixed, so project "shop" and
   * join path "G/R/in1.ivp" give "shop/G/R/in1.ivp".
   */
  @Override
  public String getFullJoinRequestPath()
  {
    String joinRequestPath = getJoinRequestPath();
    if (joinRequestPath == null)
    {
      return null;
    }
    WorkflowProcessModelVersion pmv = getTaskElement().getProcessModelVersion();
    return pmv.project().name() + '/' + joinRequestPath;
  }
  
  @Override
  public String getJoinRequestPath()
  {
    // Join path ids count from zero while the file name counts from one: guid G, raw pid R and
    // joinPathId 0 give "G/R/in1.ivp".
    Integer joinPathId = getJoinPathId();
    if (joinPathId == null)
    {
      return null;
    }
    PID pid = getTaskElement().pid();
    return pid.getProcessGuid()+ '/' +
           pid.getRawPid() + "/in" +
           (joinPathId + 1) + ".ivp";
  }

  @Override
  public TaskElement getTaskElement()
  {
    return manager.findTaskElement(getParentKey());
  }
  
  /**
   * Reads the parent key from data fetched in the given transaction, while getTaskElement() uses
   * getParentKey().
   */
  public TaskElement getTaskElement(IPersistentTransaction tx)
  {
    return manager.findTaskElement(tx, getData(tx).getParentKey());
  }

  @Override
  public Integer getJoinPathId()
  {
    return getData().getJoinPathId();
  }

  private WorkflowContext getWorkflowContext()
  {
    return getTaskElement().getProcessModelVersion().getWorkflowContext();
  }
}
