/*
 * Turns newly created workflow events into "new-task" notifications for the task's responsibles.
 * workflowChanged first filters on the change event, then loads the stored workflow event. It
 * requires a task, a SUSPENDED task state and one of the kinds in KINDS before send builds the
 * notification. Responsibles that are the system receive nothing; otherwise every member becomes a
 * receiver, and the notification is created through the application's security context.
 */
package ch.veltavan.ivy.workflow.internal.notification;

import ch.veltavan.ivy.application.project.Project;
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

import java.util.EnumSet;
import java.util.Set;

public class NewTaskAssignmentListener implements IWorkflowListener
{
  /**
   * Event kinds that hand a task to responsibles: an added responsible, a task created by joined
   * tasks or as the first of a case, a redo, an expired delay and an activator change by timeout.
   */
  private static final Set<WorkflowEventKind> KINDS = EnumSet.of(
          WorkflowEventKind.EVENT_TASK_RESPONSIBLE_ADDED,
          WorkflowEventKind.EVENT_CREATE_TASK_BY_JOINED_TASKS,
          WorkflowEventKind.EVENT_CREATE_FIRST_TASK_OF_CASE,
          WorkflowEventKind.EVENT_REDO_TASK,
          WorkflowEventKind.EVENT_TASK_DELAY_EXPIRED,
          WorkflowEventKind.EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT);
  private final WorkflowManager workflowManager;

  public NewTaskAssignmentListener(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
  }
  
  @Override
  public void workflowChanged(WorkflowChangeEvent changeEvent)
  {
    // These two checks use only the change event, so the event lookup happens only for created
    // workflow events.
    if (changeEvent.kind() != WorkflowChangeEventKind.CREATED)
    {
      return;
    }
    if (changeEvent.workflowObjectClass() != IWorkflowEvent.class)
    {
      return;
    }
    WorkflowEvent event = workflowManager.findWorkflowEvent(changeEvent.workflowObjectId());
    Task task = event.getTask();
    if (task == null)
    {
      return;
    }
    // Only tasks that were SUSPENDED at the time of the event lead to a notification.
    if (event.getTaskState() != TaskState.SUSPENDED)
    {
      return;
    }
    if (!KINDS.contains(event.getEventKind()))
    {
      return;
    }
    send(task);
  }

  private void send(Task task)
  {
    var responsibles = task.responsibles();
    if (responsibles.system())
    {
      return;
    }
    
    var data = NewNotification.create()
     .kind(NewTaskNotificationEvent.KIND)
     .receivers(responsibles.members())
     .payload(new NewTaskNotificationEvent.Payload(task.uuid()))
     .project(Project.of(task.getProcessModelVersion()))
     .toNewNotification();
    
    NotificationService.of(task.getApplication().getSecurityContext()).create(data);
  }
}
