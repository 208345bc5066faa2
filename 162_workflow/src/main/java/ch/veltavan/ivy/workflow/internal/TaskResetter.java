/*
 * Undoes a task's current work within a transaction. It locks the task data and checks the state,
 * and when a session was supplied it also checks that this session owns the task. It then computes
 * a target state and writes cleared data. A CREATED task is destroyed. A RESUMED task goes back to
 * SUSPENDED or, with backToOriginalState, to its earlier SUSPENDED or PARKED state, taken from the
 * working session or the workflow events. Other allowed states become SUSPENDED. Afterwards it
 * records a redo or rollback event, removes the task from its worker session and drops its cached
 * process data. withSession and backToOriginalState must be called before reset.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;
import ch.veltavan.ivy.workflow.internal.task.TaskStateSetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskResetter
{
  private final IPersistentTransaction tx;
  private final Task task;
  /**
   * Session of the caller, used only for the permission checks; null means a reset without session
   * checks.
   */
  private WorkflowSession currentSession;
  /**
   * Session whose working task list and cache are cleaned; if withSession was not called, reset
   * looks up the task's worker session.
   */
  private WorkflowSession workingSession;
  private boolean backToOriginalState;

  public TaskResetter(IPersistentTransaction tx, Task task)
  {
    API.checkParameterNotNull(tx, "tx");
    API.checkParameterNotNull(task, "task");

    this.tx = tx;
    this.task = task;
  }

  public TaskResetter withSession(WorkflowSession session)
  {
    API.checkParameterNotNull(session, "session");

    currentSession = session;
    workingSession = session;
    return this;
  }

  public TaskResetter backToOriginalState()
  {
    backToOriginalState = true;
    return this;
  }

  public TaskData reset()
  {
    // Locks the task row first, so the state checks and the writes act on data no concurrent
    // change can alter.
    TaskData dataBefore = task.getAndLockData(tx);
    checkTaskState(dataBefore);
    checkCurrentSessionAllowedToResetTask(dataBefore);

    evaluateWorkingSession();
    TaskData dataAfter = updateTaskData(dataBefore);

    if (dataAfter != null)
    {  //the task could be automatically removed by the task update
      addWorkflowEvent(dataBefore, dataAfter);
    }

    // Uses the state before the update, because the written data no longer shows CREATED or
    // RESUMED.
    removeWorkingTaskFromWorkingSession(dataBefore);

    removeProcessDataFromCache();

    return dataAfter;
  }

  private void checkTaskState(TaskData dataBefore)
  {
    // With a session only RESUMED, CREATED and PARKED tasks can be reset; without one,
    // READY_FOR_JOIN and FAILED are allowed as well.
    if (currentSession != null)
    {
      API.checkObjectState(dataBefore.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
              TaskState.RESUMED, TaskState.CREATED, TaskState.PARKED);
    }
    else
    {
      API.checkObjectState(dataBefore.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
              TaskState.RESUMED, TaskState.CREATED, TaskState.PARKED, TaskState.READY_FOR_JOIN, TaskState.FAILED);
    }
  }

  private void checkCurrentSessionAllowedToResetTask(TaskData dataBefore)
  {
    if (currentSession == null)
    {
      return;
    }

    // A parked task belongs to a user, so the session user must be its worker; a created or
    // resumed task belongs to a session, so the session ids must match.
    if (dataBefore.getState() == TaskState.PARKED)
    {
      API.checkParameterNotNull(currentSession.getSessionUser(), "session.getSessionUser");
      API.checkValue(dataBefore.getWorkerId(), "Task.getWorkerSecurityMemberId()",
              currentSession.getSessionUser().getSecurityMemberId());
    }
    else if ((dataBefore.getState() == TaskState.CREATED) || (dataBefore.getState() == TaskState.RESUMED))
    {
      API.checkValue(dataBefore.getWorkerSessionId(), "Task.getWorkerSessionId()", currentSession.getIdentifier());
    }
  }

  private void evaluateWorkingSession()
  {
    if (workingSession == null)
    {
      // Can remain null when the task has no worker session; later steps then skip the session
      // cleanup.
      workingSession = task.getWorkerSession(tx);
    }
  }

  private void removeWorkingTaskFromWorkingSession(TaskData dataBefore)
  {
    // Only CREATED and RESUMED tasks are checked against the worker session, so only they are
    // removed from its working task list.
    if ((dataBefore.getState() != TaskState.CREATED) && (dataBefore.getState() != TaskState.RESUMED))
    {
      return;
    }

    if (workingSession == null)
    {
      return;
    }

    workingSession.removeWorkingTask(tx, task);
  }

  private TaskData updateTaskData(TaskData data)
  {
    TaskState resetTaskToState = evaluateTaskState(data);

    // The task is deleted from the manager's tasks and the case is notified; a persistent task
    // then returns null, so reset writes no data and records no event.
    if (resetTaskToState == TaskState.DESTROYED)
    {
      Case caze = task.getCase(tx);
      WorkflowManager workflowManager = (WorkflowManager) IWorkflowManager.instance();
      workflowManager.getTasks().deleteChild(data.getTaskId());
      caze.childIsDeleted(tx);

      if (task.isPersistent())
      {
        return null;
      }
    }

    data = TaskStateSetter.set(data, resetTaskToState);
    data = data.setWorkerSessionId(null);
    // A PARKED task keeps its worker id so that it stays with that user; every other target state
    // clears it.
    if (resetTaskToState != TaskState.PARKED)
    {
      data = data.setWorkerId(null);
    }
    data = data.setEndTimestamp(null);
    data = data.setTaskEndId(null);
    Long workingTime = data.getWorkingTime();
    // Example: a recorded working time of 120 reduces the case's working time by 120 before the
    // task's own value is cleared.
    if (workingTime != null)
    {//substract this working time from the working time of the case
      task.updateWorkingTimeOfCase(tx, -workingTime);
    }

    data = data.setWorkingTime(null);
    data = data.setBusinessRuntime(null);
    task.writeData(tx, data);

    // Runs after the DESTROYED state is written, so the case reevaluates its state with the
    // destroyed task included.
    if (resetTaskToState == TaskState.DESTROYED)
    {
      Case caze = task.getCase(tx);
      caze.changeStateAfterChildIsDestroyed(tx);
    }

    return data;
  }

  private void addWorkflowEvent(TaskData dataBefore, TaskData dataAfter)
  {
    if (task.isPersistent(tx))
    {
      task.workflowEvents().create(tx, dataAfter, evaluateWorkflowEventKind(dataBefore));
    }
  }

  private void removeProcessDataFromCache()
  {
    if (workingSession == null)
    {
      return;
    }

    SessionProcessDataCache.get(workingSession).ifPresent(cache -> cache.removeProcessDataFromCache(tx, task));
  }

  private TaskState evaluateTaskState(TaskData dataBefore)
  {
    if (dataBefore.getState() == TaskState.CREATED)
    {
      return TaskState.DESTROYED;
    }
    if (dataBefore.getState() != TaskState.RESUMED)
    {
      return TaskState.SUSPENDED;
    }

    if (!backToOriginalState)
    {
      return TaskState.SUSPENDED;
    }

    // The state saved when the task was started is used only if it is SUSPENDED or PARKED; a
    // missing entry or any other state gives SUSPENDED.
    if (workingSession != null)
    {
      TaskState originalState = workingSession.getWorkingTaskInfo(dataBefore.getTaskId())
              .map(WorkflowSession.WorkingTaskInfo::originalState)
              .orElse(TaskState.SUSPENDED);
      if ((originalState == TaskState.SUSPENDED) || (originalState == TaskState.PARKED))
      {
        return originalState;
      }
      return TaskState.SUSPENDED;
    }

    // Without a working session, the earlier state is taken from the task's event history.
    return evaluateOriginalStateFromWorkflowEvents();
  }

  /**
   * reversed applies to the whole chain, so events sort newest first and events with the same
   * timestamp sort by descending id.
   */
  private static final Comparator<IWorkflowEvent> YOUNGER_EVENTS_FIRST =
          Comparator.comparing(IWorkflowEvent::getEventTimestamp)
          .thenComparing(IWorkflowEvent::getId)
          .reversed();

  private TaskState evaluateOriginalStateFromWorkflowEvents()
  {
    // Sorts a new list so the task's own event list keeps its order.
    List<IWorkflowEvent> workflowEvents = new ArrayList<>(task.getWorkflowEvents());
    Collections.sort(workflowEvents, YOUNGER_EVENTS_FIRST);

    // Example: events newest first with states RESUMED, PARKED, SUSPENDED give PARKED; without any
    // SUSPENDED or PARKED event the result is SUSPENDED.
    return workflowEvents.stream()
    .map(IWorkflowEvent::getTaskState)
    .filter(state -> (state == TaskState.SUSPENDED) || (state == TaskState.PARKED))
    .findFirst()
    .orElse(TaskState.SUSPENDED);
  }

  private WorkflowEventKind evaluateWorkflowEventKind(TaskData dataBefore)
  {
    // Resetting a task that waits for a join is logged as a redo; every other reset is logged as a
    // rollback.
    if (dataBefore.getState() == TaskState.READY_FOR_JOIN)
    {
      return WorkflowEventKind.EVENT_REDO_TASK;
    }

    return WorkflowEventKind.EVENT_ROLLBACK_TASK;
  }
}
