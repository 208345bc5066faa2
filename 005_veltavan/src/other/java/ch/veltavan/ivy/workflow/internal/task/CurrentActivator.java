/*
 * Current activator of a task, read as the first entry of the task's responsibles. Reads run the
 * id lookup inside the task transaction. Writes lock the task data, check its state against
 * DELAYED, SUSPENDED, PARKED and RESUMED, and change nothing when the new member equals the
 * present one.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.TaskResetter;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.responsible.Responsible;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.List;
import java.util.Objects;

public class CurrentActivator extends Activator
{
  public CurrentActivator(Task task)
  {
    super(task);
  }

  @Override
  ResponsibleKind kind()
  {
    return ResponsibleKind.CURRENT;
  }

  @Override
  public String getId()
  {
    return task.tx().executeAndGet(this::getId);
  }
  
  public String getId(IPersistentTransaction tx)
  {
    List<Responsible> activators = activators().all(tx);
    if (activators.isEmpty())
    {
      return null;
    }
    // Only the first responsible counts; an empty list, a null entry or an entry with no member
    // all give null.
    var activator = activators.get(0);
    if (activator == null || activator.get() == null)
    {
      return null;
    }
    return activator.get().getSecurityMemberId();
  }

  ResponsiblesImpl activators()
  {
    return task.responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember currentActivator)
  {
    TaskData data = task.getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS, TaskState.DELAYED,
            TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    // The present member is read before anything changes so unchanged assignments skip the reset
    // and the write.
    ISecurityMember oldActivator = get();
    if (!Objects.equals(currentActivator, oldActivator))
    {
      // A parked task whose worker does not belong to the new activator is reset first, and the
      // reset data is what gets written.
      data = resetParkedTaskIfWorkerIsNotMember(tx, currentActivator, data);
      activators().set(tx, currentActivator);
      task.writeData(tx, data);
    }
  }

  private TaskData resetParkedTaskIfWorkerIsNotMember(IPersistentTransaction tx, ISecurityMember currentActivator, TaskData data)
  {
    if (data.getState() == TaskState.PARKED)
    {
      IUser workerUser = task.getWorkerUser();
      // Membership is tested with the worker's user token, so moving a parked task to a role its
      // worker lacks triggers the reset.
      if (!currentActivator.isMember(workerUser.getUserToken()))
      {
        data = new TaskResetter(tx, task).reset();
      }
    }
    return data;
  }
}
