/*
 * Loads tasks that are in state READY_FOR_JOIN, have failed at least once and belong to the
 * context's security system. It groups them into a tree of case, then task element, then task end.
 * It then walks cases and elements by ascending id and takes the first element where every join
 * path has a waiting task. From that element it picks one task per end whose call stack matches a
 * candidate from the lowest end. Only that one group is set to joining in the given transaction
 * and returned. caseJoinInfos is instance state that nothing clears, so a second call on the same
 * instance still sees the groups built by the first.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskElement;
import ch.veltavan.ivy.workflow.ITaskEnd;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets all failed tasks that are ready for join to state joining if all paths of a task element are ready to join
 */
public class TaskRetryJoiner {

  /**
   * Tasks waiting at one task end, ordered among siblings by task end id.
   */
  private static class TaskEndJoinInfo implements Comparable<TaskEndJoinInfo> {
    private final Long taskEndId;
    private final List<ITask> tasksToJoin = new ArrayList<>();

    private TaskEndJoinInfo(Long taskEndId) {
      this.taskEndId = taskEndId;
    }

    private void addTask(ITask task) {
      tasksToJoin.add(task);
    }

    /**
     * Sorts a copy, so the stored insertion order is kept, and lower task ids are tried first.
     */
    private List<ITask> getTasksToJoinOrderedByTaskId() {
      List<ITask> tasks = new ArrayList<>(tasksToJoin);
      Collections.sort(tasks, new TaskComparator());
      return tasks;
    }

    @Override
    public int compareTo(TaskEndJoinInfo o) {
      return taskEndId.compareTo(o.taskEndId);
    }

    @Override
    public String toString() {
      return "taskEndId="+taskEndId + " tasksToJoin="+tasksToJoin;
    }
  }

  /**
   * Per task element, the ends that already hold waiting tasks, keyed by ITaskEnd, so merging
   * relies on that type's equals and hashCode.
   */
  private static class TaskElementJoinInfo implements Comparable<TaskElementJoinInfo> {
    private final Map<ITaskEnd, TaskEndJoinInfo> taskEndJoinInfos = new HashMap<>();
    private final Long taskElementId;
    /**
     * Number of distinct task ends that must each hold a task before this element can join.
     */
    private final int joinPathes;

    private TaskElementJoinInfo(Long taskElementId, int joinPathes) {
      this.taskElementId = taskElementId;
      this.joinPathes = joinPathes;
    }

    private List<TaskEndJoinInfo> getTaskEndJoinInfosOrderedByTaskEndId() {
      List<TaskEndJoinInfo> taskEnds = new ArrayList<>(taskEndJoinInfos.values());
      Collections.sort(taskEnds);
      return taskEnds;
    }

    private TaskEndJoinInfo getTaskEndJoinInfo(ITaskEnd taskEnd) {
      return taskEndJoinInfos.computeIfAbsent(taskEnd,
              end -> new TaskEndJoinInfo(end.getId()));
    }

    /**
     * True only when the count of ends with tasks equals joinPathes. With joinPathes 3 and tasks
     * at two ends it is false. An element with more ends than paths is also false.
     */
    private boolean haveAllNeededTaskEndsAtLeastOneTask() {
      if (joinPathes == taskEndJoinInfos.size()) {
        return true;
      }
      return false;
    }

    @Override
    public int compareTo(TaskElementJoinInfo o) {
      return this.taskElementId.compareTo(o.taskElementId);
    }

  }

  /**
   * Ascending task id; Long.compare avoids the overflow that subtracting ids could cause.
   */
  private static class TaskComparator implements Comparator<ITask> {
    @Override
    public int compare(ITask o1, ITask o2) {
      return Long.compare(o1.getId(), o2.getId());
    }
  }

  /**
   * Per case, the task elements whose ends have waiting tasks, ordered among cases by case id.
   */
  private static class CaseJoinInfo implements Comparable<CaseJoinInfo> {
    private final Long caseId;
    private final Map<ITaskElement, TaskElementJoinInfo> taskElementJoinInfos = new HashMap<>();

    private CaseJoinInfo(Long caseId) {
      this.caseId = caseId;
    }

    private List<TaskElementJoinInfo> getTaskElementJoinInfoOrderedByTaskElementId() {
      List<TaskElementJoinInfo> taskElements = new ArrayList<>(taskElementJoinInfos.values());
      Collections.sort(taskElements);
      return taskElements;
    }

    private TaskElementJoinInfo getTaskElementJoinInfo(ITaskElement taskElement) {
      return taskElementJoinInfos.computeIfAbsent(taskElement,
              element -> new TaskElementJoinInfo(element.getId(), element.getJoinPathes()));
    }

    @Override
    public int compareTo(CaseJoinInfo o) {
      return caseId.compareTo(o.caseId);
    }

    @Override
    public String toString() {
      return "caseId="+caseId + " taskJoinElements="+taskElementJoinInfos;
    }
  }

  private final WorkflowContext workflowContext;
  /**
   * Root of the grouping tree, filled by buildJoinInfos.
   */
  private final Map<ICase, CaseJoinInfo> caseJoinInfos = new HashMap<>();
  private final TaskCallStackComparator callStackComparator;

  public TaskRetryJoiner(IWorkflowContext context, WorkflowSession workflowSession) {
    this.workflowContext = (WorkflowContext)context;
    this.callStackComparator = new TaskCallStackComparator(workflowSession);
  }

  /**
   * The order matters: query, group, choose one group, persist the joining state in tx, then cache
   * process data for the chosen tasks. With nothing to join, the NO_TASKS_TO_JOIN sentinel is
   * passed on and returned.
   */
  public List<ITask> setFailedTasksToJoining(IPersistentTransaction tx) {
    List<ITask> allTasksReadyForJoin = getFailedTasksInState(TaskState.READY_FOR_JOIN);
    buildJoinInfos(allTasksReadyForJoin);
    List<ITask> joiningTasksOnFirstFailedElement = getTasksToJoinOnSameCaseAndTaskEndElementAndStack();
    TaskJoiner.setTasksToStateJoining(tx, joiningTasksOnFirstFailedElement);
    callStackComparator.cacheAlreadyReadProcessDatas(joiningTasksOnFirstFailedElement);
    return joiningTasksOnFirstFailedElement;
  }

  private List<ITask> getFailedTasksInState(TaskState state) {
    // Three conditions are combined: state equals the given state, number of failures greater than
    // zero, and the security system id matches the workflow context.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
      .filter(TaskFilterFactory.stateFilter(state))
        .greaterThan(DbTaskData.COLUMN_NUMBER_OF_FAILURES, 0)
        .filter(workflowContext.filterFactory().createForTask());
    return workflowContext.getTasks().find().withQuery(queryBuilder.toQuery()).execute().getResultList();
  }

  /**
   * Places each task under its case, the task element of its end, and that end. Nodes are created
   * on first use, so every node created here holds at least one task.
   */
  void buildJoinInfos(List<ITask> tasksToJoin) {
    for (ITask task : tasksToJoin) {
      CaseJoinInfo caseJoinInfo = getCaseJoinInfo(task.getCase());
      TaskElementJoinInfo taskElementJoinInfo = caseJoinInfo.getTaskElementJoinInfo(task.getEnd().getTaskElement());
      TaskEndJoinInfo taskEndJoinInfo = taskElementJoinInfo.getTaskEndJoinInfo(task.getEnd());
      taskEndJoinInfo.addTask(task);
    }
  }

  private CaseJoinInfo getCaseJoinInfo(ICase caze) {
    return caseJoinInfos.computeIfAbsent(caze,
            (c) -> new CaseJoinInfo(c.getId()));
  }

  /**
   * The first case by id that yields a group wins, and later cases are not looked at in this run.
   */
  List<ITask> getTasksToJoinOnSameCaseAndTaskEndElementAndStack() {
    for (CaseJoinInfo caseJoinInfo : getCaseJoinInfosOrderedByCaseId()) {
      List<ITask> tasksToJoin = getTasksToJoinOnFirstTaskEndElementOfCase(caseJoinInfo);
      // This checks identity against the sentinel, so a freshly built empty list would count as a
      // result.
      if (tasksToJoin != TaskJoiner.NO_TASKS_TO_JOIN) {
        return tasksToJoin;
      }
    }
    return TaskJoiner.NO_TASKS_TO_JOIN;
  }

  private List<CaseJoinInfo> getCaseJoinInfosOrderedByCaseId() {
    List<CaseJoinInfo> cases = new ArrayList<>(caseJoinInfos.values());
    Collections.sort(cases);
    return cases;
  }

  private List<ITask> getTasksToJoinOnFirstTaskEndElementOfCase(CaseJoinInfo caseJoinInfo) {
    for (TaskElementJoinInfo taskElementJoinInfo : caseJoinInfo.getTaskElementJoinInfoOrderedByTaskElementId()) {
      List<ITask> tasksToJoin = getTasksToJoinOnTaskEndElement(taskElementJoinInfo);
      if (tasksToJoin != TaskJoiner.NO_TASKS_TO_JOIN) {
        return tasksToJoin;
      }
    }
    return TaskJoiner.NO_TASKS_TO_JOIN;
  }

  private List<ITask> getTasksToJoinOnTaskEndElement(TaskElementJoinInfo taskElementJoinInfo) {
    // Elements still waiting for some path are skipped here.
    if (!taskElementJoinInfo.haveAllNeededTaskEndsAtLeastOneTask()) {
      return TaskJoiner.NO_TASKS_TO_JOIN;
    }
    List<TaskEndJoinInfo> taskEndJoinInfos = taskElementJoinInfo.getTaskEndJoinInfosOrderedByTaskEndId();
    // With a single end, the task with the lowest id is returned alone and no call stack is
    // compared. The list is never empty because ends are only created when a task is added.
    if (taskEndJoinInfos.size() == 1) {
      return Arrays.asList(taskEndJoinInfos.get(0).getTasksToJoinOrderedByTaskId().get(0));
    }
    // The lowest end supplies the candidates. Removing it changes only the sorted copy, not the
    // map, and leaves the other ends to match against.
    TaskEndJoinInfo firstTaskEndJoinInfo = taskEndJoinInfos.remove(0);
    // For example, take ends 10 and 11 with tasks 5 and 7 at end 10. If task 5 has no matching
    // stack at end 11 but task 7 does, the result is task 7 plus that match.
    for (ITask joinCandidate : firstTaskEndJoinInfo.getTasksToJoinOrderedByTaskId()) {
      List<ITask> tasksToJoin = getTasksWithSameCallStack(joinCandidate, taskEndJoinInfos);
      if (tasksToJoin != TaskJoiner.NO_TASKS_TO_JOIN) {
        return tasksToJoin;
      }
    }
    return TaskJoiner.NO_TASKS_TO_JOIN;
  }

  /**
   * Builds the group with the candidate first, then one task per remaining end in end id order. A
   * null from the comparator at any end drops the whole candidate.
   */
  private List<ITask> getTasksWithSameCallStack(ITask joinCandidate, List<TaskEndJoinInfo> taskEndJoinInfos) {
    List<ITask> tasksToJoin = new ArrayList<>();
    tasksToJoin.add(joinCandidate);
    for (TaskEndJoinInfo taskEndJoinInfo : taskEndJoinInfos) {
      ITask taskWithSameCallstack = callStackComparator.getFirstTaskWithCorrectCallStack(
              joinCandidate, taskEndJoinInfo.getTasksToJoinOrderedByTaskId());
      if (taskWithSameCallstack == null) {
        return TaskJoiner.NO_TASKS_TO_JOIN;
      }
      tasksToJoin.add(taskWithSameCallstack);
    }
    return tasksToJoin;
  }
}
