/*
 * Wraps one persisted task element record and reaches its child task starts, task ends and task
 * switch events through PersistentClientObjectChildren helpers built in the constructor from the
 * shared WorkflowManager. Starts and ends are scoped by this element's key, while switch events
 * are narrowed by an explicit query on the task element id. Writing methods run in a transaction
 * the caller passes in, and the getOrCreate methods look a child up by one column and create it
 * only when none is found.
 */
package ch.veltavan.ivy.workflow.internal.element;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.internal.TaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskElementData;
import ch.veltavan.ivy.workflow.internal.data.TaskEndData;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskEndData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import java.util.List;

public class TaskElement extends PersistentClientObject<TaskElementData> implements ITaskElement
{
  private final WorkflowManager manager;
  private final PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> taskStarts;
  private final PersistentClientObjectChildren<TaskEndData, ITaskEnd, TaskEnd> taskEnds;
  /**
   * Built with a null parent key, unlike taskStarts and taskEnds, so getTaskSwitchEvents adds its
   * own filter on the task element id.
   */
  private final PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;

  /**
   * Returns the provider that turns a persistence handle into a TaskElement bound to the given
   * manager; because the constructor is private, instances are made this way.
   */
  public static IPersistentClientObjectProvider<TaskElementData, TaskElement> factory(WorkflowManager manager)
  {
    return (handle) -> new TaskElement(manager, handle);
  }

  /**
   * True when any start, or failing that any end, of this element has a task outside the end
   * states; ends are queried only when no start is in use, and each child check runs its own
   * query. The casts are needed because the getters return the interface types.
   */
  public boolean isUsedByRunningTask()
  {
    if (!getTaskStarts().stream().map(start -> (TaskStart) start).anyMatch(TaskStart::isUsedByRunningTask))
    {
      if (!getTaskEnds().stream().map(end -> (TaskEnd) end).anyMatch(TaskEnd::isUsedByRunningTask))
      {
        return false;
      }
    }
    return true;
  }

  private TaskElement(WorkflowManager manager, IPersistentObjectHandle<TaskElementData> handle)
  {
    super(manager.getPersistencyService(), TaskElementData.class, handle);
    if (handle == null)
    {
      throw new IllegalArgumentException("handle must not be null");
    }
    
    // Starts and ends get this element's key as parent, which is why getTaskStarts and getTaskEnds
    // can call find().all() without any filter.
    taskStarts = new PersistentClientObjectChildren<TaskStartData,ITaskStart,TaskStart>(
      TaskStart.factory(manager),
      manager.getPersistencyService().getClassPersistencyService(TaskStartData.class),
      getKey());
    
    taskEnds = new PersistentClientObjectChildren<TaskEndData,ITaskEnd,TaskEnd>(
      TaskEnd.factory(manager),
      manager.getPersistencyService().getClassPersistencyService(TaskEndData.class),
      getKey());
    
    taskSwitchEvents = new PersistentClientObjectChildren<TaskSwitchEventData,ITaskSwitchEvent,TaskSwitchEvent>(
      TaskSwitchEvent.factory(manager),
      manager.getPersistencyService().getClassPersistencyService(TaskSwitchEventData.class),
      null);
    
    this.manager = manager;
  }
  
  @Override
  public List<ITaskSwitchEvent> getTaskSwitchEvents()
  {
    // Matches the task element id column against this element's id, the scoping that the null
    // parent key given at construction leaves out.
    PersistentQuery query = PersistentQuery.newBuilder().
      equal(DbTaskSwitchEventData.COLUMN_TASK_ELEMENT_ID, this.getId()).
      toQuery();

    return taskSwitchEvents
      .find()
      .withQuery(query)
      .execute()
      .getResultList();    
  }

  @Override
  public String getProcessElementId()
  {
    return getData().getProcessElementId();
  }

  /**
   * Parses the stored process element id into a PID; TaskEnd and TaskStart build request paths and
   * fallbacks from it.
   */
  public PID pid()
  {
    return PID.of(getProcessElementId());
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    // Resolves the version from the stored project id, the same number getProcessModelVersionId
    // returns without doing a lookup.
    return manager.findWorkflowProcessModelVersion(getData().getProjectId());
  }

  public long getProcessModelVersionId()
  {
    return getData().getProjectId();
  }

  @Override
  public List<ITaskEnd> getTaskEnds()
  {
    return taskEnds.find().all();
  }

  @Override
  public List<ITaskStart> getTaskStarts()
  {
    return taskStarts.find().all();
  }
  
  /**
   * Same as getTaskStarts but reads within the given transaction.
   */
  public List<ITaskStart> getTaskStarts(IPersistentTransaction tx)
  {
    return taskStarts.find(tx).all();
  }

  @Override
  public long getId()
  {
    return getKey();
  }

  @Override
  public Long getKey()
  {
    // The superclass key is cast to Long, and getId unboxes it to a long.
    return (Long)super.getKey();
  }

  @Override
  public TaskElementKind getKind()
  {
    // Enum.valueOf throws IllegalArgumentException when the stored kind string names no
    // TaskElementKind constant.
    return TaskElementKind.valueOf(getData().getKind());
  }
  
  /**
   * Changes only the process element id, through the base class data manipulator inside the given
   * transaction.
   */
  public void setChangedData(IPersistentTransaction tx, String processElementId)
  {
    executeDataManipulator(tx, (transaction, data) -> {
      data.setProcessElementId(processElementId);
    });
  }

  @Override
  public int getJoinPathes()
  {
    return getData().getJoinPathes();
  }

  /**
   * Finds the task end with this join path id inside the transaction and returns it when present;
   * only otherwise is new data made with a null key and this element's key as parent, so a join
   * path id that already has an end never gets a second one.
   */
  public TaskEnd getOrCreateTaskEnd(IPersistentTransaction tx, Integer joinPathId)
  {
    TaskEnd taskEnd = (TaskEnd) taskEnds.find(tx).withFilter(DbTaskEndData.COLUMN_JOIN_PATH_ID, joinPathId).any();
    if (taskEnd != null)
    {
      return taskEnd;
    }
    TaskEndData data = new TaskEndData(null, getKey(), joinPathId);
    return taskEnds.createChild(tx, data);
  }
  
  /**
   * Same find-or-create steps as getOrCreateTaskEnd, keyed by the start request path instead of
   * the join path id.
   */
  public TaskStart getOrCreateTaskStart(IPersistentTransaction tx, String startRequestPath)
  {
    TaskStart taskStart = (TaskStart) taskStarts.find(tx).withFilter(DbTaskStartData.COLUMN_START_REQUEST_PATH, startRequestPath).any();
    if (taskStart != null)
    {
      return taskStart;
    }
    TaskStartData data = new TaskStartData(null, getKey(), startRequestPath);
    return taskStarts.createChild(tx, data);
  }

  /**
   * Writes only when the stored count differs, skipping a needless write; the value returned by
   * the data setter is what gets written.
   */
  public void setJoinPathes(IPersistentTransaction tx, int joinPathes)
  {
    TaskElementData data = getData(tx);
    if (data.getJoinPathes() != joinPathes)
    {
      data = data.setJoinPathes(joinPathes);
      writeData(tx, data);
    }
  }

  /**
   * Takes the parent key read in the transaction as the process model version id, then asks that
   * version for its security context in the same transaction.
   */
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return manager.findWorkflowProcessModelVersion( (Long) getParentKey(tx) ).getSecurityContext(tx);
  }
}
