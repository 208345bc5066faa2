/*
 * Queues a task with the system task executor manager when a workflow change concerns a task that
 * can still be found, is suspended, is activated by the system user, and whose process model
 * version has an inherited activity state of ACTIVE.
 */
package ch.veltavan.ivy.system.task.internal;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;

class SystemTaskWorkflowListener implements IWorkflowListener {
    private final SystemTaskExecutorManager systemTaskExecutorManager;
    private final IWorkflowManager workflowManager;

    SystemTaskWorkflowListener(SystemTaskExecutorManager systemTaskExecutorManager,
            IWorkflowManager workflowManager) {
        this.systemTaskExecutorManager = systemTaskExecutorManager;
        this.workflowManager = workflowManager;
    }

    @Override
    public void workflowChanged(WorkflowChangeEvent event) {
        // Each guard returns silently, so an event failing any check queues nothing and raises no
        // error.
        if (event.kind() == WorkflowChangeEventKind.DELETED) {
            return;
        }
        if (!ITask.class.equals(event.workflowObjectClass())) {
            return;
        }

        // The task is looked up again by id; if it cannot be found, nothing is queued.
        ITask task = workflowManager.findTask(event.workflowObjectId());
        if (task == null) {
            return;
        }
        if (task.getState() != TaskState.SUSPENDED) {
            return;
        }
        if (!task.activator().isSystemUser()) {
            return;
        }
        if (task.getProcessModelVersion().getInheritedActivityState() != ActivityState.ACTIVE) {
            return;
        }
        this.systemTaskExecutorManager.addSystemTask(task);
     }

}
