/*
 * Presents persisted task switch event data as an ITaskSwitchEvent, reading fields through its
 * persistence handle and resolving the related case, tasks and task element through the
 * WorkflowManager. The case and task lookups run inside Secure(this).exec and carry
 * PermissionCheck expressions. Timestamp, id and task element are read without them.
 * getSecurityContext is the IAuthorisable hook and takes the security context from the event's
 * task element within the given transaction.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;

import java.util.Date;
import java.util.List;

/**
 * A task switch event.
 * 
 * @see ITaskSwitchEvent
 */
public class TaskSwitchEvent extends PersistentClientObject<TaskSwitchEventData>
        implements
          ITaskSwitchEvent,
          IAuthorisable {
  private final WorkflowManager manager;

  /**
   * Persistence factory
   *
   */
  public static IPersistentClientObjectProvider<TaskSwitchEventData, TaskSwitchEvent> factory(
          WorkflowManager workflowManager) {
    // Each handle gets its own wrapper, and all wrappers share the given manager.
    return handle -> new TaskSwitchEvent(workflowManager, handle);
  }

  private TaskSwitchEvent(WorkflowManager workflowManager,
          IPersistentObjectHandle<TaskSwitchEventData> handle) {
    super(workflowManager.getPersistencyService(), TaskSwitchEventData.class, handle);
    manager = workflowManager;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadOwnCaseOfTask PERMISSION OR OWNS CaseRead PERMISSION OR OWNS CaseRead@SYSTEM PERMISSION")
  public Case getCase() {
    // The parent key of the data holds the case id. The cast means a non-Long key throws
    // ClassCastException.
    return new Secure(this) {}
            .exec(() -> manager.findCase(((Long) getData().getParentKey()).longValue()));
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public List<ITask> getEndedTasks() {
    // Finds tasks whose end task switch event column equals this event's id, that is, the tasks
    // this event ended.
    return new Secure(this) {}
            .exec(() -> manager.getTasks().find().withFilter(DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID,
                getId()).all());
  }

  @Override
  public Date getExecutionTimestamp() {
    return getData().getExecutionTimestamp();
  }

  @Override
  public long getId() {
    // Unboxes the Long key, so a null key throws NullPointerException.
    return getKey();
  }

  @Override
  public Long getKey() {
    return (Long) super.getKey();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public List<ITask> getStartedTasks() {
    // Same lookup as getEndedTasks, but on the start column, giving the tasks this event started.
    return new Secure(this) {}
            .exec(() -> manager.getTasks().find().withFilter(DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID,
                getId()).all());
  }

  @Override
  public TaskElement getTaskElement() {
    return manager.findTaskElement(Long.valueOf(getData().getTaskElementId()));
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Uses the overloads that take a transaction, so both the event data and the element are read
    // within tx.
    return manager.findTaskElement(tx, Long.valueOf(getData(tx).getTaskElementId())).getSecurityContext(tx);
  }

}
