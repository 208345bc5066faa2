/*
 * Turns newly created workflow events into new-task mail notifications. Each change event is
 * filtered by kind and object class, then the workflow event is loaded through the workflow
 * manager. It is then checked against its task, the task's application state, the recorded task
 * state, the activator and the event kind. Only when every check passes is a notification job
 * handed to the job manager.
 */
package ch.veltavan.ivy.system.email.internal.task;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;

public class NewTaskAssignmentListener implements IWorkflowListener
{
  private final IWorkflowManager workflowManager;
  private final IJobManager jobManager;

  public NewTaskAssignmentListener(IJobManager jobManager, IWorkflowManager workflowManager)
  {
    this.jobManager = jobManager;
    this.workflowManager = workflowManager;
  }

  @Override
  public void workflowChanged(WorkflowChangeEvent changeEvent)
  {
    // Only the creation of workflow event objects counts; updates, deletions and other object
    // classes are ignored.
    if (changeEvent.kind() == WorkflowChangeEventKind.CREATED && changeEvent.workflowObjectClass() == IWorkflowEvent.class)
    {
      IWorkflowEvent event = workflowManager.findWorkflowEvent(changeEvent.workflowObjectId());
      ITask task = event.getTask();
      // An event with no task has no one to notify, so no mail is produced.
      if (task == null)
      {
        return;
      }
      if (task.getApplication().getActivityState() != ActivityState.ACTIVE)
      {
        return;
      }
      boolean send = false;
      // The task state is read from the event rather than the task. A system-user activator has no
      // mailbox to reach, so it is skipped.
      if (event.getTaskState() == TaskState.SUSPENDED && !task.activator().isSystemUser())
      {
        // Six kinds signal that a task became workable for its activator; any other kind leaves
        // send false.
        switch (event.getEventKind())
        {
          case EVENT_CREATE_FIRST_TASK_OF_CASE:
          case EVENT_CREATE_TASK_BY_JOINED_TASKS:
          case EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT:
          case EVENT_CHANGE_TASK_ACTIVATOR:
          case EVENT_TASK_DELAY_EXPIRED:
          case EVENT_REDO_TASK:
            send = true;
            break;
          default:
            break;
        }
        if (send)
        {
          createNewTaskMailNotificationJob(task);
        }
      }
    }
  }

  protected void createNewTaskMailNotificationJob(ITask task)
  {
    // The mail is not sent here: the work is wrapped in a job and given to the job manager's
    // executeOnce.
    jobManager.executeOnce(new NewTaskMailNotificationJob(task));
  }

}
