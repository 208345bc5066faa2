/*
 * Reads and writes the responsible a task gets on expiry. It is stored as the task's expiry
 * responsibles, and the first entry's member id serves as the activator id. Setting it on a task
 * that has already expired also makes the new member the current activator at once.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsible;
import ch.veltavan.ivy.workflow.task.expiry.responsible.impl.ExpiryResponsiblesImpl;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.util.List;
import java.util.Objects;

/**
 * Helper class for {@link Task} to provide the functionality related to the expiry activator.
 */
public class ExpiryActivator extends Activator
{

  public ExpiryActivator(Task task)
  {
    super(task);
  }

  @Override
  ResponsibleKind kind()
  {
    return ResponsibleKind.EXPIRY;
  }

  @Override
  public String getId()
  {
    // Without a transaction argument, the lookup opens one through the task and delegates to
    // getId(tx).
    return task.tx().executeAndGet(this::getId);
  }

  public String getId(IPersistentTransaction tx)
  {
    List<ExpiryResponsible> activators = activators().all(tx);
    if (activators.isEmpty())
    {
      return null;
    }
    // Only the first expiry responsible counts; an empty list, or an entry without a member, gives
    // null.
    ExpiryResponsible activator = activators.get(0);
    if (activator != null && activator.get() != null)
    {
      return activator.get().getSecurityMemberId();
    }
    return null;
  }

  ExpiryResponsiblesImpl activators()
  {
    return task.expiry().responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember expiryActivator)
  {
    TaskData data = task.getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
            TaskState.DELAYED, TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    ISecurityMember oldActivator = get();
    if (!Objects.equals(expiryActivator, oldActivator))
    {
      // For an expired task, the current activator is set to the same member through its own set
      // call. The task data is then read again so that the write below carries that change.
      if(data.getIsExpired())
      {
        task.activator().set(expiryActivator);
        data = task.getData();
      }      
      // The expiry responsibles are replaced only after the current activator step, in the
      // caller's transaction.
      activators().set(tx, expiryActivator);
      task.writeData(tx, data);
    }
  }
}
