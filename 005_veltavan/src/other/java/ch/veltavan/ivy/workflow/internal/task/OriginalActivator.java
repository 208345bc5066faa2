/*
 * Original activator of a task, read as the first responsible of the task's original settings.
 * Setting it locks the task data, checks its state against DELAYED, SUSPENDED, PARKED and RESUMED,
 * and checks the expired flag against false. It writes only when the member differs from the
 * present one.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.responsible.Responsible;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.List;
import java.util.Objects;

public class OriginalActivator extends Activator
{
  public OriginalActivator(Task task)
  {
    super(task);
  }

  @Override
  ResponsibleKind kind()
  {
    return ResponsibleKind.ORIGINAL;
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
    List<Responsible> activators = activators().all(tx);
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

  ResponsiblesImpl activators()
  {
    return task.original().responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember originalActivator)
  {
    TaskData data = task.getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS, TaskState.DELAYED,
            TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    // The expired flag is checked against false before any member is compared or written.
    API.checkValue(data.getIsExpired(), "Task.getIsExpired", false);
    ISecurityMember oldActivator = get();
    if (!Objects.equals(originalActivator, oldActivator))
    {
      // For a task that has not expired, the new member also becomes the current activator, and
      // the data is read again in this transaction so the write below keeps that change.
      if (!data.getIsExpired())
      {
        task.activator().set(originalActivator);
        data = task.getData(tx);
      }
      activators().set(tx, originalActivator);
      task.writeData(tx, data);
    }
  }
}
