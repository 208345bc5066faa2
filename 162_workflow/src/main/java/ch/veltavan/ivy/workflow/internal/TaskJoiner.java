/*
 * Decides, within one transaction, whether a task arriving at a join element completes the join.
 * It locks the case, collects the case's own active tasks already waiting at this element, puts
 * the arriving task into the waiting state, adds it to that list, and moves a newly created case
 * to running. The waiting tasks are grouped by task end. A join happens only when the number of
 * distinct ends equals the configured count and, for every end other than the arriving task's, a
 * task with a matching call stack is found. On a join the chosen tasks are set to joining and
 * their process data is cached; otherwise the arriving task's process data is dropped from the
 * session cache.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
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
   * Immutable shared marker for "no join"; getJoiningTasks detects it by identity, so the
   * evaluation methods must return this exact instance rather than any other empty list.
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

  /**
   * joinTaskElementKind is the only argument not checked for null; it is passed on to
   * updateOrCreateTaskElement.
   */
  public TaskJoiner(IPersistentTransaction tx, WorkflowSession workflowSession,
                    Case wfCase, Task arrivingTask, TaskElementKind joinTaskElementKind, WorkflowProcessElement element,
                    JoinTaskOptions options)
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

  /**
   * Gets the tasks that can be merged because the tasks arrive on the given task join machine element.
   * When there are no tasks that can be joined, an empty list is returned. Never <code>null</code>.
   */
  public List<ITask> getJoiningTasks()
  {
    // The case lock is taken before anything is read, so the search for waiting tasks and the
    // state changes below all run under it within tx.
    lockWorkflowCaseOnDatabase();

    // The query runs before the arriving task is switched to READY_FOR_JOIN, and the arriving task
    // is appended explicitly afterwards.
    List<ITask> readyForJoinTasks = getTasksOfCaseThatAreReadyForJoinOnTaskElement();
    setArrivingTaskToStateReadyForJoin();
    readyForJoinTasks.add(arrivingTask);
    setCaseStateToRunning();

    List<ITask> joiningTasks = evaluateJoiningTasks(readyForJoinTasks);

    // Identity check against the marker; without a join the arriving task stays in READY_FOR_JOIN
    // and waits for later arrivals.
    if (joiningTasks == NO_TASKS_TO_JOIN)
    {
      removeArrivingTaskProcessDataFromCache();
      return joiningTasks;
    }

    setTasksToStateJoining(joiningTasks);
    // Keeps the process data the comparator already read for the chosen tasks, so it is not read
    // again.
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
    // Registers or updates the join element with the expected task count before the task is put
    // into the waiting state on it.
    TaskElement taskElement = arrivingTask.getProcessModelVersion().updateOrCreateTaskElement(tx, element,
            joinTaskElementKind, options.numberOfTasksToJoin());
    arrivingTask.waitForJoin(tx, workflowSession, taskElement, options);
  }

  private void setCaseStateToRunning()
  {
    CaseData data = wfCase.getData();
    // Only a CREATED case changes state, and the event is published only when that change is
    // written.
    if (data.getState() == CaseState.CREATED)
    {
      data = CaseStateSetter.set(data, CaseState.RUNNING);
      wfCase.writeData(tx, data);
      IEventBus.getInstance().publish(new CaseStateChangingEvent(wfCase));
    }
  }

  private List<ITask> evaluateJoiningTasks(List<ITask> readyForJoinTasks)
  {
    Map<ITaskEnd, List<ITask>> candidateTasksPerTaskEnd = evaluateJoiningTaskCandidatesPerTaskEnd(readyForJoinTasks);
    // Example: with numberOfTasksToJoin 3 and waiting tasks on ends A, A and B, there are only 2
    // groups, so no join happens even though 3 tasks are waiting.
    if (candidateTasksPerTaskEnd.size() != options.numberOfTasksToJoin())
    {
      return NO_TASKS_TO_JOIN;
    }

    List<ITask> joiningTasks = filterTasksWithIncorrectCallStacks(candidateTasksPerTaskEnd);
    // The call stack filter returns the empty marker when any end lacks a match, so this size
    // check also catches that case.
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
      // Groups by ITaskEnd equality; tasks on the same end share one list in arrival order.
      List<ITask> candidates = joiningTaskCandidates.computeIfAbsent(taskEnd, end -> new ArrayList<ITask>());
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
      // The group that holds the arriving task contributes the arriving task itself; other tasks
      // on that end keep waiting.
      if (candidateTasks.contains(arrivingTask))
      {  //the arriving task itself is taken for its own task end
        joiningTasks.add(arrivingTask);
        continue;
      }

      // For every other end, the first candidate whose call stack matches the arriving task's is
      // chosen; one end without a match cancels the whole join.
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
   * Static so it can be called with only a transaction; each element is cast to Task, so the list
   * must hold Task instances.
   */
  static void setTasksToStateJoining(IPersistentTransaction tx, List<ITask> joiningTasks)
  {
    for (ITask joiningTask : joiningTasks)
    {
      ((Task)joiningTask).joining(tx);
    }
  }

  private boolean isReadyToJoinOnJoinTaskElement(Task task)
  {
    // A task counts only if it is in READY_FOR_JOIN and waits or joins on this element's raw pid.
    if ((task.getState() == TaskState.READY_FOR_JOIN) &&
        task.isWaitingOrJoiningOnTaskElement(tx, element.pid().getRawPid()))
    {
      return true;
    }
    return false;
  }
}
