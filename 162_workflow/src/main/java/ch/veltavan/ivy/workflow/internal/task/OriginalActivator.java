/*
 * Reads and writes the task's original responsible. It is kept in the task's original
 * responsibles, and the first entry's member id serves as the activator id. Setting it is meant
 * for tasks that are not expired, and it moves the current activator to the same member before the
 * new original is stored.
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

/**
 * Helper class for {@link Task} to provide the functionality related to the original activator.
 */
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
    // Only the first original responsible counts; an empty list, or an entry without a member,
    // gives null.
    Responsible activator = activators.get(0);
    if (activator != null && activator.get() != null)
    {
      return activator.get().getSecurityMemberId();
    }
    return null;
  }

  ResponsiblesImpl activators()
  {
    return task.original().responsibles();
  }

  @Override
  void setActivator(IPersistentTransaction tx, ISecurityMember originalActivator)
  {
    TaskData data = task.getAndLockData(tx);
    API.checkObjectState(data.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
            TaskState.DELAYED, TaskState.SUSPENDED, TaskState.PARKED, TaskState.RESUMED);
    // The expired flag is checked against false before any change is made.
    API.checkValue(data.getIsExpired(), "Task.getIsExpired", false);
    ISecurityMember oldActivator = get();
    if (!Objects.equals(originalActivator, oldActivator))
    {
      if (!data.getIsExpired())
      {
        task.activator().set(originalActivator);
        // The data is read again in the same transaction after the current activator changed, so
        // writeData below does not overwrite that change with the locked copy read earlier.
        data = task.getData(tx);
      }
      activators().set(tx, originalActivator);
      task.writeData(tx, data);
    }
  }
}
