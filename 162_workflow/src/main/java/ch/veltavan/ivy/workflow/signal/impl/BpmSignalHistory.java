/*
 * Implements the signal history view for one workflow context. Both queries run through
 * security-system executors bound to that context. Signaled-task lookup calls the shared
 * SignaledTaskService inside a persistence transaction run by executeAndGet.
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
    return SignalEventQuery.create(
        SignalEventQueryExecutor.createSecuritySystemExecutor(
            workflowContext.getWorkflowManager(),
            workflowContext.getSecurityContext()));
  }

  @Override
  public SignaledTask getSignaledTask(ITask task) {
    // Looks up the signaled-task record by the task's id inside a transaction. The task must be
    // non-null because getId is called on it directly.
    return execute(tx -> signaledTaskService.get(tx, task.getId()));
  }

  private <T> T execute(ITransactionExecutable<T> executable) {
    return workflowContext.getWorkflowManager().getPersistencyService().tx().executeAndGet(executable);
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery() {
    TaskBoundarySignalEventReceiverQuery additionalFilter = TaskBoundarySignalEventReceiverQuery.create();
    // Keeps only receivers whose started signaled task id is set, so the history lists boundary
    // receivers that have already started a signaled task. The receivers view in
    // BpmSignalReceivers filters on waiting task states instead.
    additionalFilter.where().startedSignaledTaskId().isNotNull();
    return TaskBoundarySignalEventReceiverQuery.create(
        TaskBoundarySignalEventReceiverQueryExecutor.createSecuritySystemExecutor(workflowContext, additionalFilter));
  }
}
