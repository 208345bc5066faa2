/*
 * Creates, finds and deletes task boundary signal receivers, and answers queries about them and
 * their task starts. Receivers live in a persistent children collection built from the receiver
 * factory. Tasks and task starts come from the workflow manager. Lookups join each receiver to its
 * waiting task and restrict results to the current security context and to interruptable task
 * states. getMatchingSignals then refines the database pattern filter in memory. Every operation
 * uses a transaction supplied by the caller.
 */
package ch.veltavan.ivy.workflow.internal.signal;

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
import ch.veltavan.ivy.workflow.internal.cases.Case;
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
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;
import ch.veltavan.ivy.workflow.signal.SignalDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TaskBoundarySignalEventReceiverService
{
  /**
   * Task states in which a waiting task can still be interrupted by a boundary signal. The same
   * list drives both the static query filter below and
   * TaskBoundarySignalEventReceiver.isWaitingForSignal, so editing it changes database and
   * in-memory checks together.
   */
  final static List<TaskState> SIGNAL_SCOPE_TASK_STATES = Arrays.asList(TaskState.SUSPENDED, TaskState.DELAYED,
          TaskState.RESUMED, TaskState.FAILED, TaskState.PARKED, TaskState.READY_FOR_JOIN, TaskState.JOINING,
          TaskState.JOIN_FAILED);

  /**
   * Built once at class initialisation from the list above. It must stay declared after
   * SIGNAL_SCOPE_TASK_STATES, or the static initialiser would read that list while it is still
   * null.
   */
  private static final PersistentFilter INTERRUPTABLE_TASK_QUERY_FILTER = createInterruptableTaskStateFilter();

  private final PersistentClientObjectChildren<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver, TaskBoundarySignalEventReceiver> taskSignals;

  private PersistentClientObjectChildren<TaskData, ITask, Task> tasks;

  private PersistentClientObjectChildren<TaskStartData, ITaskStart, TaskStart> startTasks;

  private final WorkflowContext workflowContext;

  TaskBoundarySignalEventReceiverService(WorkflowContext workflowContext)
  {
    WorkflowManager workflowManager = workflowContext.getWorkflowManager();
    this.workflowContext = workflowContext;
    taskSignals = new PersistentClientObjectChildren<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver, TaskBoundarySignalEventReceiver>(
            TaskBoundarySignalEventReceiver.factory(workflowManager),
            workflowManager.getTaskBoundarySignalEventReceiverPersistencyService(), null);
    tasks = workflowManager.getTasks();
    startTasks = workflowManager.getTaskStarts();
  }

  /**
   * The task is made persistent first so it has an id to store as the waiting task id. That id is
   * also used to look up the case's task start for the definition's event start PID. The new
   * record keeps the raw code pattern and that task start's id. Its key and last field are passed
   * as null.
   */
  TaskBoundarySignalEventReceiver create(IPersistentTransaction transaction, ITask task,
          SignalDefinition signalDefinition)
  {
    ((Task) task).makePersistent(transaction);
    ITaskStart taskStart = ((Case) task.getCase()).getTaskStart(transaction, (Task) task, signalDefinition.getEventStartPid().getRawPid());

    TaskBoundarySignalEventReceiverData data = new TaskBoundarySignalEventReceiverData(null, task.getId(),
            signalDefinition.getCodePattern().getRawCode(), taskStart.getId(), null);
    return taskSignals.createChild(transaction, data);
  }

  /**
   * Matching happens in two stages. The database filter from EventCodePatternFilterFactory narrows
   * the candidates, then each one is checked again with matchesSignalCode. Only receivers passing
   * both are returned. The cast holds because the collection's factory only creates
   * TaskBoundarySignalEventReceiver objects.
   */
  List<ITaskBoundarySignalEventReceiver> getMatchingSignals(IPersistentTransaction transaction, SignalCode signalCode)
  {
    PersistentQuery query = createPersistentQuery(signalCode);
    IQueryResult<ITaskBoundarySignalEventReceiver> queryResult = taskSignals.find(transaction).withQuery(query)
            .execute();

    List<ITaskBoundarySignalEventReceiver> resultList = queryResult.getResultList();
    return resultList.stream().map(it -> (TaskBoundarySignalEventReceiver) it)
            .filter(it -> it.matchesSignalCode(signalCode)).collect(Collectors.toList());
  }

  /**
   * Like getMatchingSignals but without any code pattern filter. It returns every receiver in this
   * security context whose waiting task is in an interruptable state.
   */
  List<ITaskBoundarySignalEventReceiver> getAllWaitingTasks(IPersistentTransaction transaction)
  {
    PersistentQuery query = createPersistentQueryForAllWaitingTasks();
    IQueryResult<ITaskBoundarySignalEventReceiver> queryResult = taskSignals.find(transaction).withQuery(query)
            .execute();
    return queryResult.getResultList();
  }

  /**
   * Finds the waiting tasks whose receivers started a signaled task for this signal event, that
   * is, tasks replaced by it. The task filter from the workflow context's filter factory narrows
   * the result further.
   */
  List<ITask> getAllDestroyedTask(IPersistentTransaction transaction, ISignalEvent signalEvent)
  {
    PersistentQuery query = PersistentQuery.newBuilder()
            .innerJoin(DbTaskData.COLUMN_TASK_ID, DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID)
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_STARTED_SIGNALED_TASK_ID,
                    DbSignaledTaskData.COLUMN_SIGNALED_TASK_ID)
            .equal(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, signalEvent.getId()).and()
            .filter(workflowContext.filterFactory().createForTask()).toQuery();
    return tasks.find(transaction).withQuery(query).execute().getResultList();
  }

  private PersistentQuery createPersistentQueryForAllWaitingTasks()
  {
    return PersistentQuery.newBuilder()
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.PRIMARY_KEY_COLUMN)
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, workflowContext.getSecurityContext().getId())
            .and(INTERRUPTABLE_TASK_QUERY_FILTER).toQuery();
  }

  /**
   * Looks receivers up by waiting task id and deletes each by key. A task with no receivers leaves
   * the collection unchanged.
   */
  void deleteAllOf(IPersistentTransaction transaction, ITask task)
  {
    List<ITaskBoundarySignalEventReceiver> signalsOfTask = taskSignals.find(transaction)
            .withFilter(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, task.getId()).all();
    for (ITaskBoundarySignalEventReceiver signal : signalsOfTask)
    {
      taskSignals.deleteChild(transaction, ((TaskBoundarySignalEventReceiver) signal).getKey());
    }
  }

  private PersistentQuery createPersistentQuery(SignalCode signalCode)
  {
    // The security system id restricts results to the current security context. The pattern filter
    // and the interruptable state filter are both ANDed onto the join with the waiting task.
    PersistentQuery.Builder queryBuilder = PersistentQuery.newBuilder()
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.PRIMARY_KEY_COLUMN)
            .equal(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, workflowContext.getSecurityContext().getId())
            .and(createSignalCodeFilter(signalCode)).and(INTERRUPTABLE_TASK_QUERY_FILTER);

    PersistentQuery query = queryBuilder.toQuery();
    return query;
  }

  private static PersistentFilter createSignalCodeFilter(SignalCode signalCode)
  {
    // The filter compares the given concrete code against the stored pattern column.
    // matchesSignalCode rechecks its candidates afterwards.
    return new EventCodePatternFilterFactory(signalCode,
            DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNAL_CODE_PATTERN).toFilter();
  }

  private static PersistentFilter createInterruptableTaskStateFilter()
  {
    return TaskFilterFactory.createStateFilter(TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES);
  }

  /**
   * Concatenates the results of two queries, signal element results first. Nothing removes
   * duplicates, so the same PID can appear more than once.
   */
  public List<PID> getUsedBoundaryEventElementPids(IPersistentTransaction transaction, IWorkflowProcessModelVersion pmv)
  {
    List<PID> pids = new ArrayList<>();
    pids.addAll(getSignalStartElementPidWithNotEndedTasksOnSignalElement(transaction, pmv));
    pids.addAll(getSignalStartElementPidWithNotEndedTasksOnUserTask(transaction, pmv));
    return pids;
  }


  /**
   * Task starts in this process model version that some receiver names as its signaled task start
   * and that have a joined task not in an end state. Each row contributes its process element PID.
   */
  private List<PID> getSignalStartElementPidWithNotEndedTasksOnSignalElement(IPersistentTransaction transaction,
          IWorkflowProcessModelVersion pmv)
  {
    // The task table is joined through the task start id, so the state filter applies to tasks
    // created from that start.
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID, DbTaskData.COLUMN_TASK_START_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID,
                    DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, pmv.getId())
            .not(TaskFilterFactory.createStateFilter(TaskState.END_STATES))
            .toQuery();

    List<PID> pids = new ArrayList<>();
    for (ITaskStart taskStart : startTasks.find(transaction).withQuery(taskStartsWithNotEndedTasksOnSignalElement)
            .execute().getResultList())
    {
      pids.add(((TaskStart) taskStart).getProcessElementId());
    }
    return pids;
  }

  private List<PID> getSignalStartElementPidWithNotEndedTasksOnUserTask(IPersistentTransaction transaction,
          IWorkflowProcessModelVersion pmv)
  {
    // Same shape as the previous query, except the task table is joined through the receiver's
    // waiting task id. The end state filter therefore looks at the waiting user task rather than
    // at tasks created from the signaled start.
    PersistentQuery taskStartsWithNotEndedTasksOnSignalElement = PersistentQuery.newBuilder()
            .innerJoin(DbTaskStartData.COLUMN_TASK_START_ID,
                    DbTaskBoundarySignalEventReceiverData.COLUMN_SIGNALED_TASK_TASK_START_ID)
            .innerJoin(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.COLUMN_TASK_ID)
            .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
            .equal(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, pmv.getId())
            .not(TaskFilterFactory.createStateFilter(TaskState.END_STATES))
            .toQuery();

    List<PID> pids = new ArrayList<>();
    List<ITaskStart> resultList = startTasks.find(transaction).withQuery(taskStartsWithNotEndedTasksOnSignalElement)
            .execute().getResultList();
    for (ITaskStart taskStart : resultList)
    {
      pids.add(taskStart.getProcessElementId());
    }
    return pids;
  }
}
