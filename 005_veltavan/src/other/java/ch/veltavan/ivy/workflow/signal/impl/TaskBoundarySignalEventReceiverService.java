/*
 * Stores and looks up boundary signal event receivers, the records that tie a waiting task to a
 * signal code pattern and to the task start that a matching signal should trigger. Receivers are
 * created inside a transaction for a persisted task, then found by signal code or by waiting
 * state, and deleted per task. Every lookup for a code or for waiting tasks joins the receiver to
 * its waiting task, restricts it to the current security system, and keeps only tasks in an
 * interruptable state. Other queries report which process elements still have unfinished
 * signal-related tasks for a project.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.ITaskStart;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;
import ch.veltavan.ivy.workflow.internal.db.DbSignaledTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.internal.query.filter.TaskFilterFactory;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TaskBoundarySignalEventReceiverService
{
  /**
   * Task states in which a waiting task can still be interrupted by a boundary signal; a receiver
   * whose waiting task is in any other state is not returned by the code or waiting-task lookups.
   */
  static final List<TaskState> SIGNAL_SCOPE_TASK_STATES = Arrays.asList(TaskState.SUSPENDED,
          TaskState.DELAYED,
          TaskState.RESUMED,
          TaskState.FAILED,
          TaskState.PARKED,
          TaskState.READY_FOR_JOIN,
          TaskState.JOINING,
          TaskState.JOIN_FAILED);
  /**
   * Built here with the receiver factory and persistency service, so the objects it returns are
   * TaskBoundarySignalEventReceiver instances, which the casts below depend on.
   */
  private final PersistentClientObjectChildren<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver, TaskBoundarySignalEventReceiver> taskSignals;
  private final PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  private final PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> startTasks;
  private final WorkflowContext workflowContext;
  /**
   * Built once from SIGNAL_SCOPE_TASK_STATES and reused by every waiting-task query.
   */
  private static final PersistentFilter INTERRUPTABLE_TASK_QUERY_FILTER = createInterruptableTaskStateFilter();

  TaskBoundarySignalEventReceiverService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    this.workflowContext = workflowContext;
    // Receivers get their own child collection, while tasks and task starts are the workflow
    // manager's shared collections.
    taskSignals = new PersistentClientObjectChildren<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver, TaskBoundarySignalEventReceiver>(
            TaskBoundarySignalEventReceiver.factory(workflowManager), workflowManager.getTaskBoundarySignalEventReceiverPersistencyService(), null);
    tasks = workflowManager.getTasks();
    startTasks = workflowManager.getTaskStarts();
  }

  /**
   * Creates and stores a receiver for the task: it makes the task persistent, resolves the task
   * start for the signal's event start element, and saves the raw code pattern together with the
   * task id and task start id.
   */
  public TaskBoundarySignalEventReceiver create(IPersistentTransaction tx, ITask task, SignalDefinition signalDefinition)
  {
    ((Task) task).makePersistent(tx);
    // The case supplies the task start that belongs to the signal definition's event start
    // element, identified by its raw PID.
    ITaskStart taskStart = ((Case) task.getCase()).getTaskStart(tx, (Task) task, signalDefinition.eventStartPid().getRawPid());
    TaskBoundarySignalEventReceiverData data = new TaskBoundarySignalEventReceiverData(null, task.getId(),
            signalDefinition.codePattern().getRawCode(), taskStart.getId(), null);
    return taskSignals.createChild(tx, data);
  }

  /**
   * The database query narrows candidates by code pattern, waiting task state and security system;
   * each candidate is then checked again in memory with matchesSignalCode, and only receivers that
   * pass are returned.
   */
  public List<ITaskBoundarySignalEventReceiver> getMatchingSignals(IPersistentTransaction tx, SignalCode signalCode)
  {
    PersistentQuery query = createPersistentQuery(signalCode);
    IQueryResult<ITaskBoundarySignalEventReceiver> queryResult = taskSignals.find(tx).withQuery(query).execute();
    return queryResult.getResultList().stream().map(it -> (TaskBoundarySignalEventReceiver) it)
            .filter(it -> it.matchesSignalCode(signalCode)).collect(Collectors.toList());
  }

  /**
   * Returns every receiver of the current security system whose waiting task is in one of
   * SIGNAL_SCOPE_TASK_STATES, whatever its code pattern.
   */
  List<ITaskBoundarySignalEventReceiver> getAllWaitingTasks(IPersistentTransaction tx)
  {
    PersistentQuery query = createPersistentQueryForAllWaitingTasks();
    return taskSignals.find(tx).withQuery(query).execute().getResultList();
  }

  /**
   * Finds the waiting tasks whose receivers started a signaled task for the given signal event:
   * tasks join receivers by waiting task id, receivers join signaled-task rows, and the rows must
   * carry this event's id; the workflow context's task filter is added as well.
   */
  List<ITask> getAllDestroyedTask(IPersistentTransaction tx, ISignalEvent signalEvent)
  {
    PersistentQuery query = PersistentQuery.newBuilder() //
            .innerJoin(DbTaskData.COLUMN_TASK_ID, DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID) //
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID,
                    DbSignaledTaskData.COLUMN_SIGNALED_TASK_ID) //
            .equal(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, Long.valueOf(signalEvent.getId())) //
            .and().filter(workflowContext.filterFactory().createForTask()) //
            .toQuery();
    return tasks.find(tx).withQuery(query).execute().getResultList();
  }

  private PersistentQuery createPersistentQueryForAllWaitingTasks()
  {
    return PersistentQuery.newBuilder() //
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.PRIMARY_KEY_COLUMN) //
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, Long.valueOf(workflowContext.getSecurityContext().getId())) //
            .and(INTERRUPTABLE_TASK_QUERY_FILTER) //
            .toQuery();
  }

  /**
   * Loads every receiver whose waiting task id equals the task's id and deletes each by key; a
   * task without receivers leaves the store unchanged.
   */
  public void deleteAllOf(IPersistentTransaction tx, ITask task)
  {
    List<ITaskBoundarySignalEventReceiver> signalsOfTask = taskSignals.find(tx)
            .withFilter(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, task.getId())
            .all();
    for (ITaskBoundarySignalEventReceiver signal : signalsOfTask)
    {
      taskSignals.deleteChild(tx, ((TaskBoundarySignalEventReceiver) signal).getKey());
    }
  }

  /**
   * Same join and state filter as the waiting-task query, plus the code pattern filter on the
   * receiver's pattern column, so only receivers whose stored pattern fits the code are fetched.
   */
  private PersistentQuery createPersistentQuery(SignalCode signalCode)
  {
    @SuppressWarnings("cast")
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder() //
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID,
                    DbTaskData.PRIMARY_KEY_COLUMN) //
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, Long.valueOf(workflowContext.getSecurityContext().getId())) //
            .and(createSignalCodeFilter(signalCode)) //
            .and(INTERRUPTABLE_TASK_QUERY_FILTER);
    return queryBuilder.toQuery();
  }

  private static PersistentFilter createSignalCodeFilter(SignalCode signalCode)
  {
    return new EventCodePatternFilterFactory(signalCode, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN)
            .toFilter();
  }

  private static PersistentFilter createInterruptableTaskStateFilter()
  {
    return TaskFilterFactory.stateFilter(SIGNAL_SCOPE_TASK_STATES);
  }

  /**
   * Both result lists are appended in order, so a PID found by both queries appears twice in the
   * result.
   */
  public List<PID> getUsedBoundaryEventElementPids(IPersistentTransaction tx, IWorkflowProcessModelVersion pmv)
  {
    List<PID> pids = new ArrayList<>();
    pids.addAll(getSignalStartElementPidWithNotEndedTasksOnSignalElement(tx, pmv.project()));
    pids.addAll(getSignalStartElementPidWithNotEndedTasksOnUserTask(tx, pmv.project()));
    return pids;
  }

  /**
   * Finds task starts of the project that are the signaled task start of some receiver and that
   * have at least one task of their own not in an end state, and returns each start's process
   * element PID.
   */
  private List<PID> getSignalStartElementPidWithNotEndedTasksOnSignalElement(IPersistentTransaction tx, Project project)
  {
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID, DbTaskData.COLUMN_TASK_START_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID,
                    DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .equal(DbTaskElementData.COLUMN_PROJECT_ID, Long.valueOf(project.id()))
            .not(TaskFilterFactory.stateFilter(TaskState.END_STATES)).toQuery();
    List<PID> pids = new ArrayList<>();
    for (ITaskStart taskStart : startTasks.find(tx).withQuery(taskStartsWithNotEndedTasksOnSignalElement).execute()
            .getResultList())
    {
      pids.add(((TaskStart) taskStart).getProcessElementId());
    }

    return pids;
  }

  @SuppressWarnings("unchecked")
  private List<PID> getSignalStartElementPidWithNotEndedTasksOnUserTask(IPersistentTransaction tx, Project pmv)
  {
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID,
                    DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.COLUMN_TASK_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .equal(DbTaskElementData.COLUMN_PROJECT_ID, Long.valueOf(pmv.id()))
            .not(TaskFilterFactory.stateFilter(TaskState.END_STATES)).toQuery();
    List<PID> pids = new ArrayList<>();
    List resultList = startTasks.find(tx).withQuery(taskStartsWithNotEndedTasksOnSignalElement).execute()
            .getResultList();
    for (Object object : resultList)
    {
      ITaskStart taskStart = (ITaskStart) object;
      pids.add(taskStart.getProcessElementId());
    }

    return pids;
  }
}
