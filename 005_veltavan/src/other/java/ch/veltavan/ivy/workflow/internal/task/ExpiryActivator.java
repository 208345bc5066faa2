/*
 * Expiry activator of a task, read as the first responsible of the task's expiry settings. Setting
 * it locks the task data, checks the state against DELAYED, SUSPENDED, PARKED and RESUMED, and
 * writes only when the member differs from the present one.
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
    return task.tx().executeAndGet(this::getId);
  }
  
  public String getId(IPersistentTransaction tx)
  {
    // Only the first entry counts; an empty list, a null entry or an entry with no member give
    // null.
    List<ExpiryResponsible> activators =  activators().all(tx);
    if (activators.isEmpty())
    {
      return null;
    }
    var activator = activators.get(0);
    if (activator == null || activator.get() == null)
    {
      return null;
    }
    return activator.get().getSecurityMemberId();
  }

  ExpiryResponsiblesImpl activators()
  {
    return task.expiry().responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember expiryActivator)
  {
    TaskData data = task.getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS, TaskState.DELAYED,
            TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    ISecurityMember oldActivator = get();
    if (!Objects.equals(expiryActivator, oldActivator))
    {
      // When the task has already expired, the new member also becomes the current activator, and
      // the task data is read again so the write below carries that change instead of the earlier
      // snapshot.
      if (data.getIsExpired())
      {
        task.activator().set(expiryActivator);
        data = task.getData();
      }
      // The expiry responsible is replaced after the current activator, in both the expired and
      // not-yet-expired case.
      activators().set(tx, expiryActivator);
      task.writeData(tx, data);
    }
  }
}
