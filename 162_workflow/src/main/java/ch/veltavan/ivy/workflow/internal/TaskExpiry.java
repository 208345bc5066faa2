/*
 * Applies the expiry of one task inside a given persistent transaction: it locks the task's data,
 * checks that the task is due, then destroys it, suspends it or keeps it parked, depending on its
 * state and its expiry responsibles. The helper that is chosen also sets the workflow event kind,
 * which expire writes as a single event after storing the data. A destroyed task can also change
 * the state of its case.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.task.TaskStateSetter;
import ch.veltavan.ivy.workflow.internal.task.Worker;
import ch.veltavan.ivy.workflow.task.expiry.responsible.ExpiryResponsible;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsiblesImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class TaskExpiry
{
  private final IPersistentTransaction tx;
  private final Task task;
  private WorkflowEventKind workflowEventKind;

  TaskExpiry(IPersistentTransaction tx, Task task)
  {
    this.tx = tx;
    this.task = task;
  }

  void expire()
  {
    // Because the data is locked and then checked again, a task already flagged expired or not yet
    // due is left untouched, so calling expire again changes nothing.
    var data = task.getAndLockData(tx);
    if (data.getIsExpired() || !isPastDate(data.getExpiryTimestamp()))
    {
      return;
    }

    if (data.getState() == TaskState.SUSPENDED)
    {
      data = expireSuspendedTask(data);
    }
    else if (data.getState() == TaskState.PARKED)
    {
      data = expireParkedTask(data);
    }
    else
    {
      return;
    }

    // In every expiring branch, the task's priority is replaced by its expiry priority.
    data = data.setIsExpired(true);
    data = data.setPriority(data.getExpiryPriority());

    if (data.getExpiryTaskStartElementPid() != null)
    {
      task.getCase(tx).startExpiryTask(tx, task, data.getExpiryTaskStartElementPid());
    }

    task.writeData(tx, data);
    task.workflowEvents().create(tx, data, workflowEventKind);

    // The case is asked to change state only when the destroyed task was the last active task of
    // its own case.
    if (data.getState() == TaskState.DESTROYED && task.getCase(tx).tasks().ownActive(tx).isEmpty())
    {
      task.getCase(tx).changeStateAfterChildIsDestroyed(tx);
    }
  }

  private TaskData expireSuspendedTask(TaskData data)
  {
    var expiryResponsibles = expiryResponsibles();

    if (expiryResponsibles.isEmpty())
    {
      return destroy(data);
    }
    return suspend(data, expiryResponsibles);
  }

  private TaskData expireParkedTask(TaskData data)
  {
    var expiryResponsibles = expiryResponsibles();
    if (expiryResponsibles.isEmpty())
    {
      return destroy(data);
    }
    var workerUser = new Worker(task).getUser(tx);
    // A parked task moves back to suspended when every expiry responsible is disabled, or when the
    // current worker belongs to none of them; otherwise it stays parked and keeps its worker.
    if (expiryResponsibles.stream().allMatch(Predicate.not(ISecurityMember::isEnabled)))
    {
      return suspend(data, expiryResponsibles);
    }
    if (expiryResponsibles.stream().allMatch(m -> !m.isMember(workerUser.getUserToken())))
    {
      return suspend(data, expiryResponsibles);
    }
    return park(data, expiryResponsibles);
  }

  private List<ISecurityMember> expiryResponsibles()
  {
    return task.expiry().responsibles().all(tx).stream()
            .map(ExpiryResponsible::get)
            .toList();
  }

  /**
   * Clears the worker and replaces all responsibles with the expiry responsibles. The responsibles
   * are written without their own events because expire records one event afterwards.
   */
  private TaskData suspend(TaskData data, List<ISecurityMember> expiryResponsibles)
  {
    data = TaskStateSetter.set(data, TaskState.SUSPENDED);
    data = data.setWorkerId(null);
    task.responsibles().set(tx, null, ResponsiblesImpl.WriteEvent.NO);
    for (ISecurityMember expiryResponsible : expiryResponsibles)
    {
      task.responsibles().add(tx, expiryResponsible.getSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);
    }
    workflowEventKind = WorkflowEventKind.EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT;
    return data;
  }

  private TaskData park(TaskData data, List<ISecurityMember> expiryResponsibles)
  {
    data = TaskStateSetter.set(data, TaskState.PARKED);
    task.responsibles().set(tx, null, ResponsiblesImpl.WriteEvent.NO);
    for (ISecurityMember expiryResponsible : expiryResponsibles)
    {
      task.responsibles().add(tx, expiryResponsible.getSecurityMemberId(), ResponsiblesImpl.WriteEvent.NO);
    }
    workflowEventKind = WorkflowEventKind.EVENT_CHANGE_TASK_ACTIVATOR_BY_TIMEOUT;
    return data;
  }

  private TaskData destroy(TaskData data)
  {
    data = TaskStateSetter.set(data, TaskState.DESTROYED);
    task.responsibles().set(tx, null, ResponsiblesImpl.WriteEvent.NO);
    workflowEventKind = WorkflowEventKind.EVENT_DESTROY_TASK_BY_TIMEOUT;
    return data;
  }

  static boolean isPastDate(Date date)
  {
    if (date == null)
    {
      return false;
    }
    // Now is rounded up to the next full second, so a date up to one second ahead counts as past:
    // at 10:00:00.400, now becomes 10:00:01.000, and a date of 10:00:00.900 is past. A null date
    // is never past.
    Date now = nowMillisRoundedUp();
    if (date.compareTo(now) <= 0)
    {
      return true;
    }
    return false;
  }

  /**
   * The current time with the milliseconds cut off and rounded up to the next full second.
   */
  private static Date nowMillisRoundedUp()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.MILLISECOND, 0);
    calendar.add(Calendar.SECOND, 1);
    return calendar.getTime();
  }
}
