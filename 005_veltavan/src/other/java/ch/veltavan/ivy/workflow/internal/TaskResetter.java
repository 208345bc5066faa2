/*
 * Resets a task inside a transaction. It locks the task data, validates the state, clears the data
 * back to a resting state, records a workflow event and tidies the worker session and its
 * process-data cache. With withSession, only RESUMED, CREATED or PARKED tasks can be reset, and
 * only by the owning session or user. Without a session, READY_FOR_JOIN and FAILED tasks are also
 * accepted, and the worker session is looked up from the task. CREATED tasks are destroyed. Other
 * tasks become SUSPENDED, or, when backToOriginalState is set on a RESUMED task, return to the
 * SUSPENDED or PARKED state they had before. The builder methods must be called before reset.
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
  /**
   * Orders events by timestamp, then id, and reverses the whole order, so the newest event comes
   * first and equal timestamps put the higher id first. For example, (t1,5), (t2,3), (t2,7) sorts
   * to (t2,7), (t2,3), (t1,5).
   */
  private static final Comparator<IWorkflowEvent> YOUNGER_EVENTS_FIRST = Comparator.comparing(IWorkflowEvent::getEventTimestamp).thenComparing(IWorkflowEvent::getId).reversed();
  private final IPersistentTransaction tx;
  private final Task task;
  /**
   * The caller's session, used only for permission checks. workingSession starts equal to it, or
   * is later filled from the task's worker session.
   */
  private WorkflowSession currentSession;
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

  /**
   * @return the {@link TaskData} of the task after the reset operation or <code>null</code> if the task was already destroyed during the operation
   */
  public TaskData reset()
  {
    // Locking before any check makes the state and ownership checks read the current stored data.
    TaskData dataBefore = task.getAndLockData(tx);
    checkTaskState(dataBefore);
    checkCurrentSessionAllowedToResetTask(dataBefore);
    evaluateWorkingSession();
    TaskData dataAfter = updateTaskData(dataBefore);
    if (dataAfter != null)
    {
      addWorkflowEvent(dataBefore, dataAfter);
    }
    removeWorkingTaskFromWorkingSession(dataBefore);
    removeProcessDataFromCache();
    return dataAfter;
  }

  private void checkTaskState(TaskData dataBefore)
  {
    if (currentSession != null)
    {
      // A session-driven reset is stricter: READY_FOR_JOIN and FAILED are accepted only when no
      // session was given.
      API.checkObjectState(dataBefore.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
              TaskState.RESUMED,
              TaskState.CREATED,
              TaskState.PARKED);
    }
    else
    {

      API.checkObjectState(dataBefore.getState(), "Task", Task.WRONG_TASK_STATE_HINTS,
              TaskState.RESUMED,
              TaskState.CREATED,
              TaskState.PARKED,
              TaskState.READY_FOR_JOIN,
              TaskState.FAILED);
    }
  }

  private void checkCurrentSessionAllowedToResetTask(TaskData dataBefore)
  {
    if (currentSession == null)
    {
      return;
    }
    if (dataBefore.getState() == TaskState.PARKED)
    {
      // A PARKED task belongs to a user, so the session user must match the worker id. CREATED and
      // RESUMED tasks are bound to a session, so the session id must match.
      API.checkParameterNotNull(currentSession.getSessionUser(), "session.getSessionUser");
      API.checkValue(dataBefore.getWorkerId(),
              "Task.getWorkerSecurityMemberId()",
              currentSession.getSessionUser().getSecurityMemberId());
    }
    else if ((dataBefore.getState() == TaskState.CREATED) || (dataBefore.getState() == TaskState.RESUMED))
    {
      API.checkValue(dataBefore.getWorkerSessionId(),
              "Task.getWorkerSessionId()",
              currentSession.getIdentifier());
    }
  }

  private void evaluateWorkingSession()
  {
    if (workingSession == null)
    {
      // Stays null when the task has no worker session. The later steps then skip session cleanup,
      // and original-state lookup falls back to the event history.
      workingSession = task.getWorkerSession(tx);
    }
  }

  private void removeWorkingTaskFromWorkingSession(TaskData dataBefore)
  {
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
    if (resetTaskToState == TaskState.DESTROYED)
    {
      // For a destroyed task, the child is removed and the case is notified before anything is
      // written. A persistent task returns null here, so reset skips event creation.
      Case caze = task.getCase(tx);
      ((WorkflowManager)IWorkflowManager.instance()).getTasks().deleteChild(data.getTaskId());
      caze.childIsDeleted(tx);
      if (task.isPersistent())
      {
        return null; // task was destroyed already in persistent layer
      }
    }
    data = TaskStateSetter.set(data,resetTaskToState);
    data = data.setWorkerSessionId(null);
    // A task reset to PARKED keeps its worker id so it stays with its user.
    if (resetTaskToState != TaskState.PARKED)
    {
      data = data.setWorkerId(null);
    }
    data = data.setEndTimestamp(null);
    data = data.setTaskEndId(null);
    Long workingTime = data.getWorkingTime();
    if (workingTime != null)
    {
      // The task's recorded working time is subtracted from the case total, so a task that
      // recorded 120 lowers the case's working time by 120.
      task.updateWorkingTimeOfCase(tx, -workingTime);
    }
    data = data.setWorkingTime(null);
    data = data.setBusinessRuntime(null);
    // Persist all changes
    task.writeData(tx, data);
    if (resetTaskToState == TaskState.DESTROYED)
    {
      // Runs after the write so the case can re-evaluate its state with the destroyed child
      // already stored.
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
      // PARKED, READY_FOR_JOIN and FAILED all end up SUSPENDED. A RESUMED task without
      // backToOriginalState does too.
      return TaskState.SUSPENDED; // also task state READY_FOR_JOIN = Redo Task
    }
    if (!backToOriginalState)
    {
      return TaskState.SUSPENDED;
    }

    if (workingSession != null)
    {
      // Uses the state remembered by the session when the task was taken. Missing info, or any
      // state other than SUSPENDED or PARKED, gives SUSPENDED.
      TaskState originalState = workingSession.getWorkingTaskInfo(dataBefore.getTaskId())
              .map(WorkflowSession.WorkingTaskInfo::originalState)
              .orElse(TaskState.SUSPENDED);
      if (originalState == TaskState.SUSPENDED || originalState == TaskState.PARKED)
      {
        return originalState;
      }
      return TaskState.SUSPENDED;
    }
    // Reached only when no working session exists. The newest SUSPENDED or PARKED event wins, and
    // SUSPENDED is used if there is none.
    return evaluateOriginalStateFromWorkflowEvents();
  }

  private TaskState evaluateOriginalStateFromWorkflowEvents()
  {
    List<IWorkflowEvent> workflowEvents = new ArrayList<>(task.getWorkflowEvents());
    Collections.sort(workflowEvents, YOUNGER_EVENTS_FIRST);
    return workflowEvents.stream()
            .map(IWorkflowEvent::getTaskState)
            .filter(state -> state == TaskState.SUSPENDED || state == TaskState.PARKED)
            .findFirst().orElse(TaskState.SUSPENDED);
  }

  private WorkflowEventKind evaluateWorkflowEventKind(TaskData dataBefore)
  {
    if (dataBefore.getState() == TaskState.READY_FOR_JOIN)
    {
      // A reset from READY_FOR_JOIN is recorded as a redo. Every other reset is recorded as a
      // rollback.
      return WorkflowEventKind.EVENT_REDO_TASK;
    }
    return WorkflowEventKind.EVENT_ROLLBACK_TASK;
  }
}
