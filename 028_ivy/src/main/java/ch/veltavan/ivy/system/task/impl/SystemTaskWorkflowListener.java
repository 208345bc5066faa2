/*
 * Queues a task for system execution when a workflow change concerns a task that still exists, is
 * SUSPENDED, has the system user as responsible and belongs to an active process model version.
 * Each check returns early, so every other event is ignored. Repeated events for one task are
 * filtered by addSystemTask.
 */
package ch.veltavan.ivy.system.task.impl;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

class SystemTaskWorkflowListener implements IWorkflowListener
{
  private final SystemTaskExecutorManager systemTaskExecutorManager;
  private final WorkflowManager workflowManager;
  
  SystemTaskWorkflowListener(SystemTaskExecutorManager systemTaskExecutorManager, WorkflowManager workflowManager)
  {
    this.systemTaskExecutorManager = systemTaskExecutorManager;
    this.workflowManager = workflowManager;
  }

  @Override
  public void workflowChanged(WorkflowChangeEvent event)
  {
    if(event.kind() == WorkflowChangeEventKind.DELETED)
    {
      // WF cannot load this task because it is deleted
      return;
    }
    // The event class is compared for equality with the ITask interface, so events that report any
    // other class are skipped.
    if (!ITask.class.equals(event.workflowObjectClass()))
    {
      return;
    }
    // The event carries only the id, so the task is loaded afresh; the result is null if it no
    // longer exists.
    Task task = workflowManager.findTask(event.workflowObjectId());
    if (task == null)
    {
      return;
    }
    if (task.getState() != TaskState.SUSPENDED)
    {
      return;
    }
    if (!task.responsibles().system())
    {
      return;
    }
    
    var isActive = task.getProcessModelVersion().getInheritedActivityState() == ActivityState.ACTIVE;
    if (!isActive)
    {
      //do not add system task of stopped pmvs to system task queue
      return;
    }
    
    systemTaskExecutorManager.addSystemTask(task);
  }
}
