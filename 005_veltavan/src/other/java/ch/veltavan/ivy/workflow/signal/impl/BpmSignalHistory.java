/*
 * Exposes the record of signals already sent: a query over stored signal events, a query over task
 * boundary receivers that have started a signaled task, and a lookup of the signaled task record
 * for one task. Both queries are bound to security-system executors built from the shared workflow
 * context. The lookup runs in a transaction of the persistence service.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.query.SignalEventQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskBoundarySignalEventReceiverQueryExecutor;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.signal.IBpmSignalHistory;

public class BpmSignalHistory implements IBpmSignalHistory {
  private final WorkflowContext workflowContext;
  private final SignaledTaskService signaledTaskService;

  public BpmSignalHistory(WorkflowContext workflowContext, SignaledTaskService signaledTaskService) {
    this.workflowContext = workflowContext;
    this.signaledTaskService = signaledTaskService;
  }

  @Override
  public SignalEventQuery createSignalEventQuery() {
    var executor =
        SignalEventQueryExecutor.createSecuritySystemExecutor(
            workflowContext.getWorkflowManager(), workflowContext.getSecurityContext());
    return SignalEventQuery.create(executor);
  }

  @Override
  public SignaledTask getSignaledTask(ITask task) {
    // Looks the record up by the task's id inside a transaction opened by execute below.
    return execute(tx -> signaledTaskService.get(tx, task.getId()));
  }

  private <T> T execute(ITransactionExecutable<T> executable) {
    return workflowContext.getWorkflowManager().getPersistencyService().tx().executeAndGet(executable);
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery() {
    TaskBoundarySignalEventReceiverQuery additionalFilter = TaskBoundarySignalEventReceiverQuery.create();
    // Keeps only receivers whose started signaled task id is set, that is, those that already
    // started a task. The filter is given to the executor as an extra condition, so it applies on
    // top of whatever the returned query adds.
    additionalFilter.where().startedSignaledTaskId().isNotNull();
    var executor =
        TaskBoundarySignalEventReceiverQueryExecutor.createSecuritySystemExecutor(
            workflowContext, additionalFilter);
    return TaskBoundarySignalEventReceiverQuery.create(executor);
  }
}
