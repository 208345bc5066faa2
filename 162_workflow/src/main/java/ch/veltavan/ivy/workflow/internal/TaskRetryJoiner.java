/*
 * Picks one group of failed tasks that can be joined again at a join element and sets them to
 * joining. setFailedTasksToJoining loads the failed READY_FOR_JOIN tasks and groups them by case,
 * then by the task element of their end, then by task end. The search walks cases, elements and
 * ends in ascending id order and returns the first complete set. A set is complete when every join
 * path of the element has a task and the tasks match in call stack, as judged by
 * TaskCallStackComparator. The grouping maps are instance state that nothing clears, so repeated
 * buildJoinInfos calls accumulate into them.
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

public class TaskRetryJoiner {
  private final WorkflowContext workflowContext;

  /**
   * Holds the ready tasks that reached one task end; ordering by task end id decides which end
   * supplies the join candidates.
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
     * Sorts a copy, so the collected list keeps insertion order; the lowest task id comes first,
     * which makes the pick deterministic.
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
      return "taskEndId=" + taskEndId + " tasksToJoin=" + tasksToJoin;
    }

  }

  /**
   * Holds, for one join element within one case, the task ends that have at least one ready task;
   * joinPathes is the number of paths the element needs.
   */
  private static class TaskElementJoinInfo implements Comparable<TaskElementJoinInfo> {
    private final Map<ITaskEnd, TaskEndJoinInfo> taskEndJoinInfos = new HashMap<>();
    private final Long taskElementId;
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
      // Creates the holder when the first task for this end arrives; HashMap keys compare by
      // ITaskEnd equals and hashCode.
      return taskEndJoinInfos.computeIfAbsent(taskEnd, (end) -> new TaskEndJoinInfo(end.getId()));
    }

    private boolean haveAllNeededTaskEndsAtLeastOneTask() {
      // Counts distinct ends seen, not tasks: with joinPathes 2 and tasks only at one end, 1 is
      // not 2, so the element is skipped.
      if (joinPathes == taskEndJoinInfos.size()) {
        return true;
      }
      return false;
    }

    @Override
    public int compareTo(TaskElementJoinInfo o) {
      return taskElementId.compareTo(o.taskElementId);
    }

  }

  /**
   * Ascending by numeric task id.
   */
  private static class TaskComparator implements Comparator<ITask> {
    @Override
    public int compare(ITask o1, ITask o2) {
      return Long.compare(o1.getId(), o2.getId());
    }
  }

  /**
   * Groups the join elements reached by ready tasks of one case.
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
          (element) -> new TaskElementJoinInfo(element.getId(), element.getJoinPathes()));
    }

    @Override
    public int compareTo(CaseJoinInfo o) {
      return caseId.compareTo(o.caseId);
    }

    @Override
    public String toString() {
      return "caseId=" + caseId + " taskJoinElements=" + taskElementJoinInfos;
    }
  }

  /**
   * Filled by buildJoinInfos and read by the search.
   */
  private final Map<ICase, CaseJoinInfo> caseJoinInfos = new HashMap<>();
  private final TaskCallStackComparator callStackComparator;

  public TaskRetryJoiner(IWorkflowContext context, WorkflowSession workflowSession) {
    workflowContext = (WorkflowContext) context;
    callStackComparator = new TaskCallStackComparator(workflowSession);
  }

  /**
   * Query, group, pick, then set the picked tasks to joining in tx, and only after that cache
   * their process data in the comparator; returns NO_TASKS_TO_JOIN when no complete set exists.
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
    // Keeps tasks in the given state with more than zero failures that belong to this context's
    // security system.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .filter(TaskFilterFactory.stateFilter(state))
            .greaterThan(DbTaskData.COLUMN_NUMBER_OF_FAILURES, 0)
            .filter(workflowContext.filterFactory().createForTask());
    return workflowContext.getTasks()
            .find()
            .withQuery(queryBuilder.toQuery())
            .execute()
            .getResultList();
  }

  /**
   * Each task is filed under its case, the element owning its end, and that end.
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
    return caseJoinInfos.computeIfAbsent(caze, (c) -> new CaseJoinInfo(c.getId()));
  }

  /**
   * Only the first case yielding a complete set contributes; later cases are left for another
   * call.
   */
  List<ITask> getTasksToJoinOnSameCaseAndTaskEndElementAndStack() {
    for (CaseJoinInfo caseJoinInfo : getCaseJoinInfosOrderedByCaseId()) {
      List<ITask> tasksToJoin = getTasksToJoinOnFirstTaskEndElementOfCase(caseJoinInfo);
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
    if (!taskElementJoinInfo.haveAllNeededTaskEndsAtLeastOneTask()) {
      return TaskJoiner.NO_TASKS_TO_JOIN;
    }
    List<TaskEndJoinInfo> taskEndJoinInfos = taskElementJoinInfo.getTaskEndJoinInfosOrderedByTaskEndId();
    // A single-path element needs no call-stack match: only the lowest-id task is returned, e.g.
    // tasks 7 and 4 at the one end give [4].
    if (taskEndJoinInfos.size() == 1) {
      return Arrays.asList(taskEndJoinInfos.get(0).getTasksToJoinOrderedByTaskId().get(0));
    }
    // The lowest-id end supplies candidates and is removed so only the other ends get matched.
    // Example: end 10 with tasks 3 and 5, end 11 with task 6; candidate 3 is tried against end 11
    // first, and if no call stack matches, candidate 5 is tried.
    TaskEndJoinInfo firstTaskEndJoinInfo = taskEndJoinInfos.remove(0);
    for (ITask joinCandidate : firstTaskEndJoinInfo.getTasksToJoinOrderedByTaskId()) {
      List<ITask> tasksToJoin = getTasksWithSameCallStack(joinCandidate, taskEndJoinInfos);
      if (tasksToJoin != TaskJoiner.NO_TASKS_TO_JOIN) {
        return tasksToJoin;
      }
    }
    return TaskJoiner.NO_TASKS_TO_JOIN;
  }

  /**
   * Candidate first, then one task per remaining end in end-id order; if any end has no match, the
   * whole candidate is dropped.
   */
  private List<ITask> getTasksWithSameCallStack(ITask joinCandidate, List<TaskEndJoinInfo> taskEndJoinInfos) {
    List<ITask> tasksToJoin = new ArrayList<>();
    tasksToJoin.add(joinCandidate);
    for (TaskEndJoinInfo taskEndJoinInfo : taskEndJoinInfos) {
      ITask taskWithSameCallstack = callStackComparator.getFirstTaskWithCorrectCallStack(joinCandidate,
              taskEndJoinInfo.getTasksToJoinOrderedByTaskId());
      if (taskWithSameCallstack == null) {
        return TaskJoiner.NO_TASKS_TO_JOIN;
      }
      tasksToJoin.add(taskWithSameCallstack);
    }
    return tasksToJoin;
  }

}
