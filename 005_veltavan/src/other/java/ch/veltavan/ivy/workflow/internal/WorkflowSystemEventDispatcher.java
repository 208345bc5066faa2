/*
 * Turns workflow change notifications into system events and sends them on the dispatcher of the
 * application that owns the changed object. For a task or a case, it looks the object up by id,
 * takes its application and maps CREATED or CHANGED to the matching WorkflowSystemEvent. It sends
 * nothing for deletions, for other object classes, for ids whose lookup returns null, or for any
 * other change kind.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;
import ch.veltavan.ivy.workflow.WorkflowSystemEvent;
import ch.veltavan.ivy.workflow.internal.caze.Case;

public class WorkflowSystemEventDispatcher implements IWorkflowListener {

  /**
   * Used only to look up the task or case by the id carried in the change event.
   */
  private final WorkflowManager workflowManager;

  WorkflowSystemEventDispatcher(WorkflowManager workflowManager) {
    this.workflowManager = workflowManager;
  }

  /**
   * convert workflow-changes to a system-event to let others
   * react on them
   */
  @Override
  public void workflowChanged(WorkflowChangeEvent wfEvent) {
    // Deletions return here before any lookup, so a DELETED change never produces a system event.
    if (wfEvent.kind() == WorkflowChangeEventKind.DELETED) {
      return;
    }
    Class<?> objectKind = wfEvent.workflowObjectClass();
    long workflowObjectId = wfEvent.workflowObjectId();
    Application app = null;
    SystemEvent<?> systemEvent = null;
    if (ITask.class.equals(objectKind)) {
      // The lookup runs through Sudo.get; a null result ends the method with no event sent.
      Task task = Sudo.get(() -> workflowManager.findTask(workflowObjectId));
      if (task == null) {
        return;
      }
      app = task.getApplication();
      // Only CREATED and CHANGED set an event; any other kind leaves systemEvent null, so nothing
      // is sent even though the application was found.
      switch (wfEvent.kind()) {
        case CREATED:
          systemEvent = WorkflowSystemEvent.taskCreated(workflowObjectId);
          break;
        case CHANGED:
          systemEvent = WorkflowSystemEvent.taskChanged(workflowObjectId);
          break;
        default:
          break;
      }
    }
    else if (ICase.class.equals(objectKind)) {
      Case caze = Sudo.get(() -> workflowManager.findCase(workflowObjectId));
      if (caze == null) {
        return;
      }
      app = caze.getApplication();
      switch (wfEvent.kind()) {
        case CREATED:
          systemEvent = WorkflowSystemEvent.caseCreated(workflowObjectId);
          break;
        case CHANGED:
          systemEvent = WorkflowSystemEvent.caseChanged(workflowObjectId);
          break;
        default:
          break;
      }
    }
    // Both values must be set: app stays null for object classes other than ITask and ICase, and
    // systemEvent stays null for unmapped kinds.
    if (app != null && systemEvent != null) {
      app.systemEventDispatcher().sendSystemEvent(systemEvent);
    }
  }

}
