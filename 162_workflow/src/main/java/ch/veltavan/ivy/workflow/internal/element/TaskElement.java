/*
 * Represents one persisted workflow task element and gives access to its task starts, task ends
 * and task switch events. Starts and ends are child collections given this element's key as their
 * parent, while switch events sit in a collection with no parent and are found by querying their
 * task element id column. Plain getters read through getData, and the methods taking an
 * IPersistentTransaction read or write within the caller's transaction. The getOrCreate methods
 * reuse an existing child that matches the given join path id or start request path before
 * creating a new one, and the process model version and security context are resolved through the
 * workflow manager.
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
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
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

public class TaskElement extends PersistentClientObject<TaskElementData> implements ITaskElement, IAuthorisable
{
  private final WorkflowManager manager;
  private final PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> taskStarts;
  private final PersistentClientObjectChildren<TaskEndData, ITaskEnd, TaskEnd> taskEnds;
  private final PersistentClientObjectChildren<TaskSwitchEventData, ITaskSwitchEvent, TaskSwitchEvent> taskSwitchEvents;

  /**
   * Returns a provider that builds a TaskElement bound to the given manager from a handle; the
   * constructor is private, so instances are made this way.
   */
  public static IPersistentClientObjectProvider<TaskElementData, TaskElement> factory(final WorkflowManager workflowManager)
  {
    return handle -> new TaskElement(workflowManager, handle);
  }

  public boolean isUsedByRunningTask()
  {
    // Short-circuits, so task ends are only queried when no task start has an unfinished task. The
    // casts are needed because the child lists are typed as the public interfaces, while
    // isUsedByRunningTask exists only on the implementation classes.
    return getTaskStarts().stream()
            .map(TaskStart.class::cast)
            .anyMatch(TaskStart::isUsedByRunningTask) ||
           getTaskEnds().stream()
            .map(TaskEnd.class::cast)
            .anyMatch(TaskEnd::isUsedByRunningTask);
  }

  private TaskElement(WorkflowManager workflowManager, final IPersistentObjectHandle<TaskElementData> handle)
  {
    super(workflowManager.getPersistencyService(), TaskElementData.class, handle);
    // Java requires super() to come first, so the handle reaches the superclass constructor before
    // this check runs.
    if (handle == null)
    {
      throw new IllegalArgumentException("handle must not be null");
    }
    // Starts and ends are created with this element's key as their parent key.
    taskStarts = new PersistentClientObjectChildren<>(TaskStart.factory(workflowManager),
            workflowManager.getPersistencyService().getClassPersistencyService(TaskStartData.class),
            getKey());
    taskEnds = new PersistentClientObjectChildren<>(TaskEnd.factory(workflowManager),
            workflowManager.getPersistencyService().getClassPersistencyService(TaskEndData.class),
            getKey());
    taskSwitchEvents = new PersistentClientObjectChildren<>(TaskSwitchEvent.factory(workflowManager),
            workflowManager.getPersistencyService().getClassPersistencyService(TaskSwitchEventData.class),
            null /*unknown parent*/);
    this.manager = workflowManager;
  }

  @Override
  public List<ITaskSwitchEvent> getTaskSwitchEvents()
  {
    // switch events have no parent set, so they are looked up by the task element id column
    PersistentQuery query =
            PersistentQuery.newBuilder()
            .equal(DbTaskSwitchEventData.COLUMN_TASK_ELEMENT_ID, getId())
            .toQuery();
    return taskSwitchEvents.find().withQuery(query).execute().getResultList();
  }

  @Override
  public String getProcessElementId()
  {
    return getData().getProcessElementId();
  }

  public PID pid()
  {
    // Parses the stored process element id into a PID on every call; nothing is cached.
    return PID.of(getProcessElementId());
  }

  @Override
  public WorkflowProcessModelVersion getProcessModelVersion()
  {
    return manager.findWorkflowProcessModelVersion(getData().getProcessModelVersionId());
  }

  public long getProcessModelVersionId()
  {
    return getData().getProcessModelVersionId();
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

  public List<ITaskStart> getTaskStarts(IPersistentTransaction tx)
  {
    return taskStarts.find(tx).all();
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

  @Override
  public TaskElementKind getKind()
  {
    // The stored kind must be an exact constant name; any other string makes valueOf throw
    // IllegalArgumentException.
    return TaskElementKind.valueOf(getData().getKind());
  }

  public void setChangedData(IPersistentTransaction tx, String processElementId)
  {
    executeDataManipulator(tx, (trans, data) -> data.setProcessElementId(processElementId));
  }

  @Override
  public int getJoinPathes()
  {
    return getData().getJoinPathes();
  }

  public TaskEnd getOrCreateTaskEnd(IPersistentTransaction tx, Integer joinPathId)
  {
    // If this element already has an end for the join path id, that end is returned instead of a
    // second one being added.
    TaskEnd taskEnd = taskEnds.find(tx).withFilter(DbTaskEndData.COLUMN_JOIN_PATH_ID, joinPathId).any();
    if (taskEnd != null)
    {
      return taskEnd;
    }
    else
    {
      // The new end data carries this element's key and the requested join path id.
      TaskEndData data = new TaskEndData(null, getKey(), joinPathId);
      return taskEnds.createChild(tx, data);
    }
  }

  public TaskStart getOrCreateTaskStart(IPersistentTransaction tx, final String startRequestPath)
  {
    // Same reuse rule as for task ends, keyed on the start request path instead of a join path id.
    TaskStart taskStart = taskStarts.find(tx).withFilter(DbTaskStartData.COLUMN_START_REQUEST_PATH, startRequestPath).any();
    if (taskStart != null)
    {
      return taskStart;
    }
    else
    {
      TaskStartData data = new TaskStartData(null, getKey(), startRequestPath);
      return taskStarts.createChild(tx, data);
    }
  }

  public void setJoinPathes(final IPersistentTransaction tx, final int joinPathes)
  {
    TaskElementData data = getData(tx);
    // Writes only when the count actually changes; the data object returned by setJoinPathes is
    // the one passed to writeData.
    if (data.getJoinPathes() != joinPathes)
    {
      data = data.setJoinPathes(joinPathes);
      writeData(tx, data);
    }
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    // The parent key read in the transaction is used as the process model version id, and the
    // security context comes from that version.
    return manager.findWorkflowProcessModelVersion(tx, getParentKey(tx)).getSecurityContext(tx);
  }

}
