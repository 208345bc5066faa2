/*
 * Resolves a task's worker from its stored task data: a security member by the stored worker id
 * or, for CREATED and RESUMED tasks, the user of the worker's workflow session when that session
 * is found. The no-argument reads open the task transaction first and delegate to the overloads
 * that take it.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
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

  public String getUserName()
  {
    IUser workerUser = getUser();
    // Gives null when no worker user is resolved.
    return (workerUser!=null) ? workerUser.getName() : null;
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
    // In CREATED or RESUMED state the session user takes precedence; if no session is found, the
    // stored worker id is used.
    if (data.getState() == TaskState.CREATED || data.getState() == TaskState.RESUMED)
    {
      var session = task.getWorkflowContext().findWorkflowSession(data.getWorkerSessionId());
      if (session != null)
      {
        return session.getSessionUser();
      }
    }
    // The stored member is cast to IUser, so the worker id must refer to a user.
    return (IUser) get(data);
  }
  
  private ISecurityMember get(TaskData data)
  {
    String memberId = data.getWorkerId();
    // Without a worker id the repository is not queried and null is returned.
    if (memberId == null)
    {
      return null;
    }
    else
    {
      return task.getWorkflowManager().getSecurityManager().securityMembers().findById(memberId);
    }
  }

}
