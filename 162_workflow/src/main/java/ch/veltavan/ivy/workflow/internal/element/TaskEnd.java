/*
 * Represents a persisted task end, the point where tasks of a task element finish on one join
 * path. It finds its tasks by querying the workflow manager's task collection on the task end id
 * column. It also builds the join request path from the parent task element's PID and the join
 * path id, and prefixes the process model version name for the full path. The parent element and
 * its version are looked up through the manager on every call.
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

  private TaskEnd(WorkflowManager workflowManager, final IPersistentObjectHandle<TaskEndData> handle)
  {
    super(workflowManager.getPersistencyService(), TaskEndData.class, handle);
    this.manager = workflowManager;
  }

  public static IPersistentClientObjectProvider<TaskEndData, TaskEnd> factory(final WorkflowManager workflowManager)
  {
    return handle -> new TaskEnd(workflowManager, handle);
  }

  @SuppressWarnings("deprecation")
  public boolean isUsedByRunningTask()
  {
    // Matches tasks that reference this end and are not in an end state; the limit of one row is
    // enough because only existence matters.
    PersistentQuery.Builder queryBuilder =
            PersistentQuery.newBuilder()
                    .equal(DbTaskData.COLUMN_TASK_END_ID, getId())
                    .and()
                    .not(TaskFilterFactory.stateFilter(TaskState.END_STATES));
    IQueryResult<ITask> execute = manager.getTasks()
            .find()
            .withQuery(queryBuilder.toQuery())
            .withLimit(0, 1)
            .execute();

    if (execute.getResultCount() > 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public List<ITask> getEndedTasks()
  {
    // Unlike isUsedByRunningTask, this query keeps tasks in any state but restricts them to the
    // security system of this end's workflow context.
    PersistentQuery query =
            PersistentQuery.newBuilder()
            .equal(DbTaskData.COLUMN_TASK_END_ID, getId())
            .filter(getWorkflowContext().filterFactory().createSecuritySystem(DbTaskData.COLUMN_SECURITY_SYSTEM_ID))
            .toQuery();
    return manager.getTasks().find().withQuery(query).execute().getResultList();
  }

  @Override
  public String getFullJoinRequestPath()
  {
    String joinRequestPath = getJoinRequestPath();
    // An end without a join path has no request path, so null is returned before any version
    // lookup.
    if (joinRequestPath == null)
    {
      return null;
    }
    WorkflowProcessModelVersion pmv = getTaskElement().getProcessModelVersion();
    return pmv.getVersionName()+"/"+joinRequestPath;
  }

  @Override
  public String getJoinRequestPath()
  {
    Integer joinPathId = getJoinPathId();
    if (joinPathId == null)
    {
      return null;
    }
    PID pid = getTaskElement().pid();
    // The join path id is zero-based but the file name is one-based: join path id 2 gives
    // processGuid/rawPid/in3.ivp.
    return pid.getProcessGuid()+"/"+pid.getRawPid()+"/in"+(joinPathId+1)+".ivp";
  }

  @Override
  public TaskElement getTaskElement()
  {
    return manager.findTaskElement(getParentKey());
  }
  
  public TaskElement getTaskElement(IPersistentTransaction tx)
  {
    // Reads the parent key from the data within the transaction, unlike the no-argument variant,
    // which uses getParentKey().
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
