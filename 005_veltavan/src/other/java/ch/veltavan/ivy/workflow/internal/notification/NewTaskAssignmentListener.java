/*
 * Watches workflow changes and sends a new-task notification when a newly created workflow event
 * leaves its task SUSPENDED after one of the kinds in KINDS. workflowChanged filters step by step
 * and loads the event from the workflow manager. send then addresses the task's responsible
 * members, tagging the notification with the task's project. Tasks whose responsibles are the
 * system get no notification.
 */
package ch.veltavan.ivy.workflow.internal.notification;

import ch.veltavan.ivy.notification.NewNotification;
import ch.veltavan.ivy.notification.NotificationService;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowEvent;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.EnumSet;
import java.util.Set;

public class NewTaskAssignmentListener implements IWorkflowListener {
  /**
   * Event kinds that count as a new assignment: responsible added, task created from joined tasks
   * or as first of a case, redo, expired delay, or activator changed by timeout; other kinds send
   * nothing, even if the task stays suspended.
   */
  private static final Set<WorkflowEventKind> KINDS = EnumSet.of(
          WorkflowEventKind.EVENT_TASK_RESPONSIBLE_ADDED,
          WorkflowEventKind.EVENT_CREATE_TASK_BY_JOINED_TASKS,
          WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE,
          WorkflowEventKind.EVENT_REDO_TASK,
          WorkflowEventKind.EVENT_TASK_DELAY_EXPIRED,
          WorkflowEventKind.EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT);
  private final WorkflowManager workflowManager;

  public NewTaskAssignmentListener(WorkflowManager workflowManager) {
    this.workflowManager = workflowManager;
  }

  @Override
  public void workflowChanged(WorkflowChangeEvent changeEvent) {
    // Checks on the change itself come first, so the workflow event is looked up only for created
    // workflow events.
    if (changeEvent.kind() != WorkflowChangeEventKind.CREATED) {
      return;
    }
    if (changeEvent.workflowObjectClass() != IWorkflowEvent.class) {
      return;
    }
    WorkflowEvent event = this.workflowManager.findWorkflowEvent(changeEvent.workflowObjectId());
    Task task = event.getTask();
    // Events that carry no task stop here before any task data is read.
    if (task == null) {
      return;
    }
    // The event records the task's state; only a SUSPENDED task is treated as newly assigned.
    if (event.getTaskState() != TaskState.SUSPENDED) {
      return;
    }
    if (!KINDS.contains(event.getEventKind())) {
      return;
    }
    send(task);
  }

  private void send(Task task) {
    ResponsiblesImpl responsibles = task.responsibles();
    // Tasks whose responsibles are the system produce no notification.
    if (responsibles.isSystem()) {
      return;
    }
    // The payload carries only the task uuid; NewTaskNotificationEvent looks the task up again by
    // it when the message is rendered.
    var data = NewNotification.create().kind(NewTaskNotificationEvent.KIND)
      .receivers(responsibles.members())
      .payload(new NewTaskNotificationEvent.Payload(task.uuid()))
      .project(task.getProcessModelVersion().project())
      .toNewNotification();

    // The notification is created through the service of the task application's security context.
    NotificationService.of(task.getApplication().securityContext()).create(data);
  }
}
