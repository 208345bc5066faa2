/*
 * Represents one start of a task element, identified by its stored start request path, which is
 * prefixed with the project name to form the full path. Like TaskEnd, it finds tasks through the
 * manager's task store, here by the task start id column, either to test for an unfinished task or
 * to list tasks of the context's security system. Its process element id is taken from the middle
 * part of the request path, falling back to the parent element's PID.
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
   * An uppercase hex run, a slash, then a captured shortest segment up to the next slash, then at
   * least one more character; "1F/abc/start.ivp" captures "abc".
   */
  private static final Pattern PROCESS_ELEMENT_ID_PATTERN = Pattern.compile("[0-9A-F]+/(.+?)/.+");
  
  private final WorkflowManager manager;

  private TaskStart(WorkflowManager manager, IPersistentObjectHandle<TaskStartData> handle)
  {
    super(manager.getPersistencyService(), TaskStartData.class, handle);
    this.manager = manager;
  }
  
  public static IPersistentClientObjectProvider<TaskStartData, TaskStart> factory(WorkflowManager manager)
  {
    return (handle) -> new TaskStart(manager, handle);
  }
  
  /**
   * Asks for at most one task that references this start and is not in an end state; a single hit
   * gives true.
   */
  public boolean isUsedByRunningTask()
  {
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
      .equal(DbTaskData.COLUMN_TASK_START_ID, getId())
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
  public List<ITask> getStartedTasks()
  {
    // Restricts results to tasks of the security system from the workflow context, reached through
    // the parent element and its process model version.
    PersistentQuery query =  PersistentQuery.newBuilder().
                               equal(DbTaskData.COLUMN_TASK_START_ID, getId()).
                               filter(getWorkflowContext().filterFactory().createSecuritySystem(DbTaskData.COLUMN_SECURITY_SYSTEM_ID)).
                               toQuery();

    return manager.getTasks().find().withQuery(query).execute().getResultList();
  }

  @Override
  public String getFullStartRequestPath()
  {
    WorkflowProcessModelVersion pmv = getTaskElement().getProcessModelVersion();
    // Project "shop" and request path "1F/abc/start.ivp" give "shop/1F/abc/start.ivp".
    return pmv.project().name() + "/" + getStartRequestPath();
  }
  
  @Override
  public String getStartRequestPath()
  {
    return tx().executeAndGet(this::getStartRequestPath);
  }
  
  @Override
  public TaskElement getTaskElement()
  {
    return manager.findTaskElement(getParentKey());
  }
  
  /**
   * Unlike the TaskEnd variant, the parent key here comes from getParentKey() rather than from
   * data read in the transaction.
   */
  public TaskElement getTaskElement(IPersistentTransaction tx)
  {
    return manager.findTaskElement(tx, getParentKey());
  }

  @Override
  public long getId()
  {
    return getKey();
  }

  @Override
  public Long getKey()
  {
    return (Long)super.getKey();
  }
  
  /**
   * Changes only the request path, through the base class data manipulator inside the given
   * transaction; TaskElement.getOrCreateTaskStart looks starts up by this value.
   */
  public void setStartRequestPath(IPersistentTransaction tx, String startRequestPath)
  {
    executeDataManipulator(tx, (transaction, data) -> {
      data.setStartRequestPath(startRequestPath); 
    });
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
    // find() accepts a match anywhere in the path; "1F/abc/start.ivp" yields PID.of("abc"), while
    // "1F/abc", lacking a third part, falls back to the element's PID.
    String startRequestPath = getStartRequestPath();
    Matcher matcher = PROCESS_ELEMENT_ID_PATTERN.matcher(startRequestPath);
    if (matcher.find())
    {
      return PID.of(matcher.group(1));
    }
    return getTaskElement().pid();
  }
}
