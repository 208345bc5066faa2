/*
 * Resolves who works on a task from its TaskData. For a CREATED or RESUMED task, that is the user
 * of the worker's workflow session when that session can still be found. Otherwise it is the
 * security member stored under the worker id. Methods without a transaction argument open one
 * through task.tx() and call the overloads that take TaskData.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.data.TaskData;

public class Worker
{
  private final Task task;

  public Worker(Task task)
  {
    this.task = task;
  }

  public ISecurityMember get()
  {
    return task.tx().executeAndGet(this::get);
  }

  public IUser getUser()
  {
    return task.tx().executeAndGet(this::getUser);
  }

  /**
   * Gives null when no worker user is resolved, so callers need not check for it themselves.
   */
  public String getUserName()
  {
    IUser workerUser = getUser();
    if (workerUser != null)
    {
      return workerUser.getName();
    }
    else
    {
      return null;
    }
  }

  public IUser getUser(IPersistentTransaction tx)
  {
    TaskData data = task.getData(tx);
    return getUser(data);
  }

  private ISecurityMember get(IPersistentTransaction tx)
  {
    TaskData data = task.getData(tx);
    return get(data);
  }

  public IUser getUser(TaskData data)
  {
    // In these two states the live session user takes precedence. If the session id has no
    // session, the stored worker id is used as in any other state.
    if (data.getState() == TaskState.CREATED || data.getState() == TaskState.RESUMED)
    {
      WorkflowSession session = task.getWorkflowContext().findWorkflowSession(data.getWorkerSessionId());
      if (session != null)
      {
        return session.getSessionUser();
      }
    }
    // Falls back to the stored member and casts it to IUser; the result is null when no worker id
    // is set.
    return (IUser) get(data);
  }

  private ISecurityMember get(TaskData data)
  {
    String memberId = data.getWorkerId();
    // A task without a worker id resolves to null without a security lookup.
    if (memberId == null)
    {
      return null;
    }
    return task.getWorkflowManager().getSecurityManager().securityMembers().findById(memberId);
  }

}
