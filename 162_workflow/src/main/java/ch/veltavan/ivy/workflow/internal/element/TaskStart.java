/*
 * Represents a persisted task start, identified under its task element by a start request path. It
 * finds the tasks started from it by querying the manager's task collection on the task start id
 * column. It derives the process element PID from the start request path, falling back to the
 * parent element's PID when the path does not match the expected shape. The no-argument path
 * getter runs the transaction-taking overload through tx(), and the parent element, its version
 * and its workflow context are looked up through the manager on every call.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskStart extends PersistentClientObject<TaskStartData> implements ITaskStart
{
  /**
   * Group one is the shortest text between the slash after an uppercase hex run and the next
   * slash, with at least one character required after that slash.
   */
  private static final Pattern PROCESS_ELEMENT_ID_PATTERN = Pattern.compile("[0-9A-F]+/(.+?)/.+"); //..../pid/....ivp
  private final WorkflowManager manager;

  private TaskStart(WorkflowManager workflowManager, final IPersistentObjectHandle<TaskStartData> handle)
  {
    super(workflowManager.getPersistencyService(), TaskStartData.class, handle);
    this.manager = workflowManager;
  }

  public static IPersistentClientObjectProvider<TaskStartData, TaskStart> factory(final WorkflowManager workflowManager)
  {
    return handle -> new TaskStart(workflowManager, handle);
  }

  @SuppressWarnings("deprecation")
  public boolean isUsedByRunningTask()
  {
    // Existence check only: it looks for tasks that reference this start and are not in an end
    // state, capped at one row.
    PersistentQuery.Builder queryBuilder =
            PersistentQuery.newBuilder()
                    .equal(DbTaskData.COLUMN_TASK_START_ID, getId())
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
  public List<ITask> getStartedTasks()
  {
    // Returns tasks in any state, restricted to the security system of this start's workflow
    // context.
    PersistentQuery query =
            PersistentQuery.newBuilder()
            .equal(DbTaskData.COLUMN_TASK_START_ID, getId())
            .filter(getWorkflowContext().filterFactory().createSecuritySystem(DbTaskData.COLUMN_SECURITY_SYSTEM_ID))
            .toQuery();
    return manager.getTasks().find().withQuery(query).execute().getResultList();
  }

  @Override
  public String getFullStartRequestPath()
  {
    WorkflowProcessModelVersion pmv = getTaskElement().getProcessModelVersion();
    // Joins the version name and the start request path with a slash, e.g. version name v1 and
    // path A1/x/start.ivp give v1/A1/x/start.ivp.
    return pmv.getVersionName()+"/"+getStartRequestPath();
  }

  @Override
  public String getStartRequestPath()
  {
    // The method reference resolves to the overload taking an IPersistentTransaction, so the read
    // runs inside the transaction that tx() supplies.
    return tx().executeAndGet(this::getStartRequestPath);
  }

  @Override
  public TaskElement getTaskElement()
  {
    return manager.findTaskElement(getParentKey());
  }
  
  public TaskElement getTaskElement(IPersistentTransaction tx)
  {
    return manager.findTaskElement(tx, getParentKey());
  }

  @Override
  public long getId()
  {
    // Unboxes the key, so a null key would throw NullPointerException here.
    return getKey();
  }

  @Override
  public Long getKey()
  {
    return (Long)super.getKey();
  }

  public void setStartRequestPath(final IPersistentTransaction tx, final String startRequestPath)
  {
    // Changes only the start request path, within the caller's transaction.
    executeDataManipulator(tx, (trans, data) -> data.setStartRequestPath(startRequestPath));
  }

  public String getStartRequestPath(IPersistentTransaction tx)
  {
    return getData(tx).getStartRequestPath();
  }

  private WorkflowContext getWorkflowContext()
  {
    return getTaskElement().getProcessModelVersion().getWorkflowContext();
  }

  @Override
  public PID getProcessElementId()
  {
    // find() may match anywhere in the path, not only at its start; for 1A2B/segment/start.ivp,
    // group one is segment.
    Matcher matcher = PROCESS_ELEMENT_ID_PATTERN.matcher(getStartRequestPath());
    if (matcher.find())
    {
      return PID.of(matcher.group(1));
    }
    // Reached when the path lacks a hex run followed by two further slash-separated parts, e.g. a
    // path with only one segment.
    return getTaskElement().pid();
  }

}
