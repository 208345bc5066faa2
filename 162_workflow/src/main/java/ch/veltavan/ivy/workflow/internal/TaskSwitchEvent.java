/*
 * Wraps persistent task switch event data and exposes the case, the task element, and the tasks
 * that the event ended or started. Lookups go through the WorkflowManager. The case and task-list
 * reads run in Secure blocks against their PermissionCheck expressions, with this event as the
 * authorisable, and its security context comes from its task element.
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

public class TaskSwitchEvent extends PersistentClientObject<TaskSwitchEventData> implements ITaskSwitchEvent,
        IAuthorisable {

  private final WorkflowManager manager;

  /**
   * Each handle gets its own wrapper, and all wrappers share the given manager.
   */
  public static IPersistentClientObjectProvider<TaskSwitchEventData, TaskSwitchEvent> factory(
          WorkflowManager workflowManager) {
    return (handle) -> new TaskSwitchEvent(workflowManager, handle);
  }

  private TaskSwitchEvent(WorkflowManager workflowManager, IPersistentObjectHandle<TaskSwitchEventData> handle) {
    super(workflowManager.getPersistencyService(), TaskSwitchEventData.class, handle);
    this.manager = workflowManager;
  }

  @Override
  @PermissionCheck("SESSION OWNS CaseReadOwnCaseOfTask PERMISSION OR OWNS CaseRead PERMISSION OR OWNS CaseRead@SYSTEM PERMISSION")
  public Case getCase() {
    // The case id is stored as the parent key of the event data.
    return new Secure(this) {

    }.exec(() -> {
      Long caseId = (Long) getData().getParentKey();
      return manager.findCase(caseId);
    });
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public List<ITask> getEndedTasks() {
    // Selects the tasks whose end-switch-event column holds this event's id; getStartedTasks does
    // the same with the start column.
    return new Secure(this) {

    }.exec(() -> manager.getTasks().find().withFilter(DbTaskData.COLUMN_END_TASK_SWITCH_EVENT_ID, getId()).all());
  }

  @Override
  public Date getExecutionTimestamp() {
    return getData().getExecutionTimestamp();
  }

  @Override
  public long getId() {
    // Unboxes the key, so a null key throws NullPointerException.
    return getKey();
  }

  @Override
  public Long getKey() {
    return (Long) super.getKey();
  }

  @Override
  @PermissionCheck("SESSION OWNS TaskReadOwnCaseTasks PERMISSION OR OWNS TaskReadAll PERMISSION OR OWNS TaskReadAll@SYSTEM PERMISSION")
  public List<ITask> getStartedTasks() {
    return new Secure(this) {

    }.exec(() -> manager.getTasks().find().withFilter(DbTaskData.COLUMN_START_TASK_SWITCH_EVENT_ID, getId()).all());
  }

  @Override
  public TaskElement getTaskElement() {
    return manager.findTaskElement(getData().getTaskElementId());
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx) {
    // Reads the data and the element through tx, so the check sees the caller's transaction state.
    return manager.findTaskElement(tx, this.getData(tx).getTaskElementId()).getSecurityContext(tx);
  }

}
