/*
 * Reads and writes the task's current responsible. Its id is the security member id of the first
 * entry in the task's responsibles list. Setting it replaces that list inside the caller's
 * transaction. On a parked task, the change also resets the task when the parked worker is not a
 * member of the new responsible.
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

/**
 * Helper class for {@link Task} to provide the functionality related to the current activator.
 */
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
    // Without a transaction argument, the lookup opens one through the task and delegates to
    // getId(tx).
    return task.tx().executeAndGet(this::getId);
  }

  public String getId(IPersistentTransaction tx)
  {
    List<Responsible> activators = activators().all(tx);
    if (activators.isEmpty())
    {
      return null;
    }
    // Only the first responsible counts; an empty list, or an entry without a member, gives null.
    Responsible activator = activators.get(0);
    if (activator != null && activator.get() != null)
    {
      return activator.get().getSecurityMemberId();
    }
    return null;
  }

  ResponsiblesImpl activators()
  {
    return task.responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember currentActivator)
  {
    TaskData data = task.getAndLockData(tx);
    // The task data is locked in this transaction before its state is checked against the listed
    // states.
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
            TaskState.DELAYED, TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    ISecurityMember oldActivator = get();
    // Setting the same member again writes nothing.
    if (!Objects.equals(currentActivator, oldActivator))
    {
      // The reset has to run before the new responsible is stored. Its returned data replaces the
      // locked copy, so the final write keeps the reset.
      data = resetParkedTaskIfWorkerIsNotMember(tx, currentActivator, data);
      activators().set(tx, currentActivator);
      task.writeData(tx, data);
    }
  }

  private TaskData resetParkedTaskIfWorkerIsNotMember(IPersistentTransaction tx, ISecurityMember currentActivator,
          TaskData data)
  {
    if (data.getState() == TaskState.PARKED)
    {
      IUser workerUser = task.getWorkerUser();
      // A parked task keeps its worker only if the worker's token is a member of the new
      // responsible; for example, moving from a role the worker holds to a role the worker lacks
      // resets the task.
      if (!currentActivator.isMember(workerUser.getUserToken()))
      {
        data = new TaskResetter(tx, task).reset();
      }
    }
    return data;
  }
}
