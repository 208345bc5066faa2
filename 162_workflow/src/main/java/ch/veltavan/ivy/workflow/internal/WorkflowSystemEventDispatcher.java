/*
 * Listens for workflow change events and forwards task and case creations and changes as system
 * events to the application that owns the object. The object is loaded again by its id to find
 * that application; when it cannot be found, nothing is sent. Any other object class or event kind
 * leaves app or systemEvent null, and the final guard then sends nothing.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowListener;
import ch.veltavan.ivy.workflow.WorkflowChangeEvent;
import ch.veltavan.ivy.workflow.WorkflowChangeEventKind;
import ch.veltavan.ivy.workflow.WorkflowSystemEvent;
import ch.veltavan.ivy.workflow.internal.caze.Case;

public class WorkflowSystemEventDispatcher implements IWorkflowListener
{
  private final WorkflowManager workflowManager;

  WorkflowSystemEventDispatcher(WorkflowManager workflowManager)
  {
    this.workflowManager = workflowManager;
  }

  @Override
  public void workflowChanged(WorkflowChangeEvent wfEvent)
  {
    // DELETED never yields a system event; returning here also skips the lookups below.
    if (wfEvent.kind() == WorkflowChangeEventKind.DELETED)
    {
      return;
    }

    Class<?> objectKind = wfEvent.workflowObjectClass();
    long workflowObjectId = wfEvent.workflowObjectId();
    IApplication app = null;
    SystemEvent<?> systemEvent = null;

    if (ITask.class.equals(objectKind))
    {
      Task task = workflowManager.findTask(workflowObjectId);
      if (task == null)
      {
        return;
      }
      app = task.getApplication();
      switch (wfEvent.kind())
      {
        case CREATED:
          systemEvent = WorkflowSystemEvent.taskCreated(workflowObjectId);
          break;
        case CHANGED:
          systemEvent = WorkflowSystemEvent.taskChanged(workflowObjectId);
          break;
        // Any other kind leaves systemEvent null, so the guard below drops it.
        default:
      }
    }
    else if (ICase.class.equals(objectKind))
    {
      Case caze = workflowManager.findCase(workflowObjectId);
      if (caze == null)
      {
        return;
      }
      app = caze.getApplication();
      switch (wfEvent.kind())
      {
        case CREATED:
          systemEvent = WorkflowSystemEvent.caseCreated(workflowObjectId);
          break;
        case CHANGED:
          systemEvent = WorkflowSystemEvent.caseChanged(workflowObjectId);
          break;
        default:
      }
    }

    // Both must be set: an unknown object class leaves app null, and an unhandled kind leaves
    // systemEvent null.
    if ((app != null) && (systemEvent != null))
    {
      app.sendSystemEvent(systemEvent);
    }
  }

}
