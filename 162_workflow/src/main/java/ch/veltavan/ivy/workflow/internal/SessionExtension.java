/*
 * Forwards session creation, destruction and logout to the workflow context that belongs to the
 * session's security context. On logout, a negative task id is replaced by the id of the currently
 * running task. Afterwards, all session attributes except the workflow session entry are cleared.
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
    this.workflowManager = manager;
  }

  public void destroySession(ISession session, IPersistentTransaction tx)
  {
    context(session).destroySession(session, tx);
  }

  public void createSession(ISession session, IPersistentTransaction tx)
  {
    // Unlike destroySession, this call does not pass the transaction on to the context.
    context(session).createSession(session);
  }

  private WorkflowContext context(ISession session)
  {
    return workflowManager.getWorkflowContext(session.getSecurityContext());
  }

  public void logoutSession(ISession session, IPersistentTransaction tx, long currentTaskId)
  {
    // A negative id means the caller gave none. getCurrentRunningTaskId itself returns -1 when
    // there is no current task, so the context can still receive -1.
    if (currentTaskId < 0)
    {
      currentTaskId = getCurrentRunningTaskId();
    }
    context(session).logoutSession(session, tx, currentTaskId);
    removeCustomSessionAttributes(session);
  }

  private void removeCustomSessionAttributes(ISession session)
  {
    // clear all attributes but keep the workflow session
    Object wfSession = session.getAttribute("ch.veltavan.ivy.workflow.internal.WorkflowSession");
    session.clearAttributes();
    // The value read before clearing, possibly null, is put back under the same key.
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
