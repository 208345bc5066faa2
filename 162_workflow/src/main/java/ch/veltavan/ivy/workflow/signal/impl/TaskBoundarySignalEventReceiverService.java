/*
 * Creates, finds and deletes the persistent boundary signal receivers and runs the queries about
 * them. create stores a receiver that links a task to the signal definition's code pattern and to
 * the task start of its event element. getMatchingSignals first narrows receivers in the database
 * by security system, code pattern and task state, then checks each pattern again in memory.
 * Further queries list receivers of waiting tasks, tasks whose receivers were triggered by one
 * signal event, and the process element ids of task starts still tied to unended tasks of a model
 * version.
 */
package ch.veltavan.ivy.workflow.signal.impl;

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
   * Task states in which a task still counts as waiting for a boundary signal;
   * TaskBoundarySignalEventReceiver.isWaitingForSignal and the static query filter below both use
   * it, so a change affects both. Arrays.asList gives a fixed-size list.
   */
  static final List<TaskState> SIGNAL_SCOPE_TASK_STATES = Arrays.asList(
          TaskState.SUSPENDED,
          TaskState.DELAYED,
          TaskState.RESUMED,
          TaskState.FAILED,
          TaskState.PARKED,
          TaskState.READY_FOR_JOIN,
          TaskState.JOINING,
          TaskState.JOIN_FAILED);

  /**
   * Built once when the class loads; it must stay declared after SIGNAL_SCOPE_TASK_STATES, because
   * static initializers run in textual order and the list would still be null before its own
   * declaration.
   */
  private static final PersistentFilter INTERRUPTABLE_TASK_QUERY_FILTER = createInterruptableTaskStateFilter();

  private final PersistentClientObjectChildren<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver, TaskBoundarySignalEventReceiver> taskSignals;
  private final PersistentClientObjectChildren<TaskData, ITask, Task> tasks;
  private final PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> startTasks;
  private final WorkflowContext workflowContext;

  TaskBoundarySignalEventReceiverService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    this.workflowContext = workflowContext;
    // Receivers are wrapped through the factory so each one gets the workflow manager for its own
    // lookups.
    this.taskSignals = new PersistentClientObjectChildren<>(TaskBoundarySignalEventReceiver.factory(workflowManager),
            workflowManager.getTaskBoundarySignalEventReceiverPersistencyService(), null);
    this.tasks = workflowManager.getTasks();
    this.startTasks = workflowManager.getTaskStarts();
  }

  /**
   * The task is made persistent before anything else because the new receiver stores its id. The
   * casts require the task to be a Task and its case a Case.
   */
  public TaskBoundarySignalEventReceiver create(IPersistentTransaction tx, ITask task, SignalDefinition signalDefinition)
  {
    ((Task) task).makePersistent(tx);
    // The task start is looked up for the event start element of the signal definition; its id is
    // stored as the task start of the signaled task.
    ITaskStart taskStart = ((Case) task.getCase()).getTaskStart(tx, (Task) task, signalDefinition.eventStartPid().getRawPid());

    // The first and last constructor arguments are left null here; the started signaled task id is
    // written later by signalReceived.
    TaskBoundarySignalEventReceiverData data = new TaskBoundarySignalEventReceiverData(
            null,
            task.getId(),
            signalDefinition.codePattern().getRawCode(),
            taskStart.getId(),
            null);
    return taskSignals.createChild(tx, data);
  }

  /**
   * The database filter on the code pattern is followed by matchesSignalCode on each row, so only
   * receivers whose stored pattern the code matches in memory are returned. The cast assumes every
   * result was built by this service's factory.
   */
  public List<ITaskBoundarySignalEventReceiver> getMatchingSignals(IPersistentTransaction tx, SignalCode signalCode)
  {
    PersistentQuery query = createPersistentQuery(signalCode);

    // Results are limited to tasks of the current security system that are in a waiting state,
    // through the joins and filters of createPersistentQuery.
    IQueryResult<ITaskBoundarySignalEventReceiver> queryResult = taskSignals.find(tx).withQuery(query).execute();

    return queryResult.getResultList()
            .stream()
            .map(it -> (TaskBoundarySignalEventReceiver) it)
            .filter(it -> it.matchesSignalCode(signalCode))
            .collect(Collectors.toList());
  }

  /**
   * Returns receivers of tasks in the current security system that are in a waiting state, with no
   * signal code check.
   */
  List<ITaskBoundarySignalEventReceiver> getAllWaitingTasks(IPersistentTransaction tx)
  {
    PersistentQuery query = createPersistentQueryForAllWaitingTasks();

    return taskSignals.find(tx).withQuery(query).execute().getResultList();
  }

  /**
   * Joins tasks to their receivers and each receiver to the signaled task it started, keeping
   * tasks whose started signaled task received this signal event; the workflow context's task
   * filter is added on top.
   */
  List<ITask> getAllDestroyedTask(IPersistentTransaction tx, ISignalEvent signalEvent)
  {
    PersistentQuery query = PersistentQuery.newBuilder()
            .innerJoin(DbTaskData.COLUMN_TASK_ID, DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID)
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID, DbSignaledTaskData.COLUMN_SIGNALED_TASK_ID)
            .equal(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, signalEvent.getId())
            .and()
            .filter(workflowContext.filterFactory().createForTask())
            .toQuery();

    return tasks.find(tx).withQuery(query).execute().getResultList();
  }

  private PersistentQuery createPersistentQueryForAllWaitingTasks()
  {
    return PersistentQuery.newBuilder()
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.PRIMARY_KEY_COLUMN)
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, workflowContext.getSecurityContext().getId())
            .and(INTERRUPTABLE_TASK_QUERY_FILTER)
            .toQuery();
  }

  /**
   * Loads every receiver whose waiting task id equals the task's id and deletes each one by key;
   * if there are none, nothing is deleted.
   */
  public void deleteAllOf(IPersistentTransaction tx, ITask task)
  {
    List<ITaskBoundarySignalEventReceiver> signalsOfTask = taskSignals.find(tx).withFilter(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, task.getId()).all();

    for (ITaskBoundarySignalEventReceiver signal : signalsOfTask)
    {
      taskSignals.deleteChild(tx, ((TaskBoundarySignalEventReceiver) signal).getKey());
    }
  }

  /**
   * The waiting task is joined so that the security system and the task state can be filtered; the
   * code pattern filter works on the receiver's stored pattern column.
   */
  private PersistentQuery createPersistentQuery(SignalCode signalCode)
  {
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.PRIMARY_KEY_COLUMN)
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, workflowContext.getSecurityContext().getId())
            .and(createSignalCodeFilter(signalCode))
            .and(INTERRUPTABLE_TASK_QUERY_FILTER);

    return queryBuilder.toQuery();
  }

  private static PersistentFilter createSignalCodeFilter(SignalCode signalCode)
  {
    return new EventCodePatternFilterFactory(signalCode, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN).toFilter();
  }

  private static PersistentFilter createInterruptableTaskStateFilter()
  {
    return TaskFilterFactory.stateFilter(SIGNAL_SCOPE_TASK_STATES);
  }

  /**
   * Concatenates the results of both queries without removing duplicates, so a pid found by both
   * appears twice.
   */
  public List<PID> getUsedBoundaryEventElementPids(IPersistentTransaction tx, IWorkflowProcessModelVersion pmv)
  {
    List<PID> pids = new ArrayList<>(getSignalStartElementPidWithNotEndedTasksOnSignalElement(tx, pmv));
    pids.addAll(getSignalStartElementPidWithNotEndedTasksOnUserTask(tx, pmv));
    return pids;
  }

  private List<PID> getSignalStartElementPidWithNotEndedTasksOnSignalElement(IPersistentTransaction tx, IWorkflowProcessModelVersion pmv)
  {
    // Task starts that receivers use as their signaled task start, in this model version, that
    // still have a task of their own outside the end states.
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID, DbTaskData.COLUMN_TASK_START_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID,DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, pmv.getId())
            .not(TaskFilterFactory.stateFilter(TaskState.END_STATES))
            .toQuery();
    List<PID> pids = new ArrayList<>();
    for (ITaskStart taskStart : startTasks.find(tx).withQuery(taskStartsWithNotEndedTasksOnSignalElement)
            .execute()
            .getResultList())
    {
      pids.add(((TaskStart) taskStart).getProcessElementId());
    }
    return pids;
  }

  private List<PID> getSignalStartElementPidWithNotEndedTasksOnUserTask(IPersistentTransaction tx, IWorkflowProcessModelVersion pmv)
  {
    // Task starts used by receivers as their signaled task start, in this model version, whose
    // receiver's waiting task is outside the end states; here the state filter applies to the
    // waiting task, not to tasks of the task start.
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID, DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.COLUMN_TASK_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, pmv.getId())
            .not(TaskFilterFactory.stateFilter(TaskState.END_STATES))
            .toQuery();

    List<PID> pids = new ArrayList<>();
    List<ITaskStart> resultList = startTasks.find(tx).withQuery(taskStartsWithNotEndedTasksOnSignalElement)
            .execute()
            .getResultList();

    for (ITaskStart taskStart : resultList)
    {
      pids.add(taskStart.getProcessElementId());
    }
    return pids;
  }
}
