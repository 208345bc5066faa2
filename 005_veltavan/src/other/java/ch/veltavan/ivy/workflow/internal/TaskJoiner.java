/*
 * Decides, inside one transaction, whether a task arriving at a join element completes that join.
 * getJoiningTasks locks the case data and collects the case's own active tasks that are already
 * READY_FOR_JOIN on the same element. It then puts the arriving task into that state and moves a
 * CREATED case to RUNNING. Candidates are grouped by task end. A join happens only when there is
 * one group per task to join and a task with a matching call stack can be picked from every group.
 * On success the chosen tasks go to JOINING and their process data is cached. Otherwise the
 * arriving task's process data is dropped from the session cache and the shared empty sentinel is
 * returned.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.bus.EventBus;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.JoinTaskOptions;
import ch.veltavan.ivy.workflow.TaskElementKind;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseStateSetter;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.element.TaskElement;
import ch.veltavan.ivy.workflow.internal.process.data.cache.SessionProcessDataCache;
import ch.veltavan.ivy.workflow.restricted.event.CaseStateChangingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskJoiner
{
  
  /**
   * Sentinel compared by identity (==) in getJoiningTasks. It is an immutable empty list, so
   * callers cannot add to it.
   */
  static final List<ITask> NO_TASKS_TO_JOIN = Collections.emptyList();

  private final IPersistentTransaction tx;
  private final WorkflowSession workflowSession;
  private final Case wfCase;
  private final Task arrivingTask;
  private final WorkflowProcessElement element;
  private final TaskElementKind joinTaskElementKind;
  private final JoinTaskOptions options;
  private final TaskCallStackComparator callStackComparator;

  public TaskJoiner(IPersistentTransaction tx, WorkflowSession workflowSession, Case wfCase, Task arrivingTask, TaskElementKind joinTaskElementKind,
          WorkflowProcessElement element, JoinTaskOptions options)
  {
    API.checkParameterNotNull(tx, "tx");
    API.checkParameterNotNull(workflowSession, "workflowSession");
    API.checkParameterNotNull(arrivingTask, "arrivingTask");
    API.checkParameterNotNull(wfCase, "wfCase");
    API.checkParameterNotNull(element, "element");
    API.checkParameterNotNull(options, "options");
    this.tx = tx;
    this.workflowSession = workflowSession;
    this.wfCase = wfCase;
    this.arrivingTask = arrivingTask;
    this.joinTaskElementKind = joinTaskElementKind;
    this.element = element;
    this.options = options;
    this.callStackComparator = new TaskCallStackComparator(workflowSession);
  }

  public List<ITask> getJoiningTasks()
  {
    // Lock is taken before sibling tasks are read, so that read happens under the case lock.
    lockWorkflowCaseOnDatabase();
    // Read before the arriving task changes state, so the arriving task is not among the results
    // and is appended explicitly two lines later.
    List<ITask> readyForJoinTasks = getTasksOfCaseThatAreReadyForJoinOnTaskElement();

    setArrivingTaskToStateReadyForJoin();
    readyForJoinTasks.add(arrivingTask);
    setCaseStateToRunning();
    List<ITask> joiningTasks = evaluateJoiningTasks(readyForJoinTasks);
    if (joiningTasks == NO_TASKS_TO_JOIN)
    {
      removeArrivingTaskProcessDataFromCache();
      return joiningTasks;
    }
    setTasksToStateJoining(joiningTasks);
    callStackComparator.cacheAlreadyReadProcessDatas(joiningTasks);
    return joiningTasks;
  }

  private void lockWorkflowCaseOnDatabase()
  {
    wfCase.getAndLockData(tx);
  }

  private List<ITask> getTasksOfCaseThatAreReadyForJoinOnTaskElement()
  {
    return wfCase.tasks().ownActive(tx).stream()
            .map(Task.class::cast)
            .filter(this::isReadyToJoinOnJoinTaskElement)
            .collect(Collectors.toList());
  }

  private void setArrivingTaskToStateReadyForJoin()
  {
    // Creates or updates the element's join record with the expected task count before the
    // arriving task starts waiting on it.
    TaskElement taskElement = arrivingTask.getProcessModelVersion().updateOrCreateTaskElement(tx, element, joinTaskElementKind, options.numberOfTasksToJoin());
    arrivingTask.waitForJoin(tx, workflowSession, taskElement, options);
  }

  private void setCaseStateToRunning()
  {
    CaseData data = wfCase.getData();
    // Only a CREATED case is switched, and only then is the state-changing event published. Cases
    // in any other state are left untouched.
    if (data.getState() == CaseState.CREATED)
    {
      data = CaseStateSetter.set(data, CaseState.RUNNING);
      wfCase.writeData(tx, data);
      EventBus.instance().publish(new CaseStateChangingEvent(wfCase));
    }
  }

  /**
   * With numberOfTasksToJoin 3, tasks from ends A, A and B give 2 groups, so there is no join.
   * Ends A, B and C give 3 groups, and one task per group must then survive the call-stack check.
   */
  private List<ITask> evaluateJoiningTasks(List<ITask> readyForJoinTasks)
  {
    Map<ITaskEnd, List<ITask>> candidateTasksPerTaskEnd = evaluateJoiningTaskCandidatesPerTaskEnd(readyForJoinTasks);
    if (candidateTasksPerTaskEnd.size() != options.numberOfTasksToJoin())
    {
      return NO_TASKS_TO_JOIN;
    }
    List<ITask> joiningTasks = filterTasksWithIncorrectCallStacks(candidateTasksPerTaskEnd);
    if (joiningTasks.size() != options.numberOfTasksToJoin())
    {
      return NO_TASKS_TO_JOIN;
    }
    return joiningTasks;
  }

  private Map<ITaskEnd, List<ITask>> evaluateJoiningTaskCandidatesPerTaskEnd(List<ITask> tasksReadyForJoining)
  {
    Map<ITaskEnd, List<ITask>> joiningTaskCandidates = new HashMap<>();
    for (ITask task : tasksReadyForJoining)
    {
      ITaskEnd taskEnd = task.getEnd();
      // Grouping relies on ITaskEnd equality, so several tasks that arrived through the same end
      // share one list.
      List<ITask> candidates = joiningTaskCandidates.computeIfAbsent(taskEnd, end -> new ArrayList<>());
      candidates.add(task);
    }
    return joiningTaskCandidates;
  }

  private void removeArrivingTaskProcessDataFromCache()
  {
    SessionProcessDataCache.get(workflowSession).ifPresent(cache -> cache.removeProcessDataFromCache(tx, arrivingTask));
  }

  private List<ITask> filterTasksWithIncorrectCallStacks(Map<ITaskEnd, List<ITask>> candidateTasksPerTaskEnd)
  {
    ArrayList<ITask> joiningTasks = new ArrayList<>();
    for (List<ITask> candidateTasks : candidateTasksPerTaskEnd.values())
    {
      // The arriving task's own group always contributes the arriving task, even when other tasks
      // from that end are also waiting.
      if (candidateTasks.contains(arrivingTask))
      {
        joiningTasks.add(arrivingTask);
        continue;
      }
      // A null result means no task in this group matches the arriving task's call stack, and the
      // whole join is abandoned.
      ITask task = callStackComparator.getFirstTaskWithCorrectCallStack(arrivingTask, candidateTasks);
      if (task == null)
      {
        return NO_TASKS_TO_JOIN;
      }
      joiningTasks.add(task);
    }
    return joiningTasks;
  }

  private void setTasksToStateJoining(List<ITask> joiningTasks)
  {
    setTasksToStateJoining(tx, joiningTasks);
  }
  
  /**
   * Static so the state change can be applied with just a transaction, without a TaskJoiner
   * instance.
   */
  static void setTasksToStateJoining(IPersistentTransaction tx, List<ITask> joiningTasks)
  {
    for (ITask joiningTask : joiningTasks)
    {
      ((Task) joiningTask).joining(tx);
    }
    
  }

  private boolean isReadyToJoinOnJoinTaskElement(Task task)
  {
    // A task qualifies only if it is READY_FOR_JOIN and is waiting or joining on this element's
    // raw pid.
    if (task.getState() == TaskState.READY_FOR_JOIN
        && task.isWaitingOrJoiningOnTaskElement(tx, element.pid().getRawPid()))
    {
      return true;
    }
    return false;
  }
}
