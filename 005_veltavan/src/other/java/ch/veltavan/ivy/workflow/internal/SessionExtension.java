/*
 * Forwards session creation, destruction and logout to the workflow context of the session's
 * security context. On logout, a missing task id is replaced by the current task's id, and all
 * session attributes except the workflow session are dropped.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.workflow.ITask;

public class SessionExtension implements ISessionExtension
{
  private final WorkflowManager workflowManager;

  public SessionExtension(WorkflowManager manager)
  {
    workflowManager = manager;
  }

  @Override
  public void destroySession(ISession session, IPersistentTransaction tx)
  {
    context(session).destroySession(session, tx);
  }

  @Override
  public void createSession(ISession session, IPersistentTransaction tx)
  {
    // The transaction is not passed on when a session is created.
    context(session).createSession(session);
  }

  private WorkflowContext context(ISession session)
  {
    return workflowManager.getWorkflowContext(session.getSecurityContext());
  }

  @Override
  public void logoutSession(ISession session, IPersistentTransaction tx, long currentTaskId)
  {
    // A negative id means the caller did not know the task, so the task currently running is used,
    // or -1 if there is none.
    if (currentTaskId < 0)
    {
      currentTaskId = getCurrentRunningTaskId();
    }
    context(session).logoutSession(session, tx, currentTaskId);
    removeCustomSessionAttributes(session);
  }

  private void removeCustomSessionAttributes(ISession session)
  {
    // The workflow session object is saved before all attributes are cleared and then put back, so
    // only custom user data is lost.
    Object wfSession = session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession");
    session.clearAttributes(); // remove potential custom user data
    session.setAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession", wfSession);
  }

  private long getCurrentRunningTaskId()
  {
    ITask currentTask = workflowManager.getCurrentTask();
    if (currentTask == null)
    {
      return -1;
    }
    return currentTask.getId();
  }
}
