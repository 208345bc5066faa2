/*
 * Read-only view of past signals: a query over signal events, the signaled-task record of one
 * task, and a query over task boundary receivers that started a signaled task. Queries run through
 * security-system executors built from the workflow context, and the single lookup runs in its own
 * transaction.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.query.SignalEventQueryExecutor;
import ch.veltavan.ivy.workflow.internal.query.TaskBoundarySignalEventReceiverQueryExecutor;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.signal.IBpmSignalHistory;

public class BpmSignalHistory implements IBpmSignalHistory
{

  private WorkflowContext workflowContext;
  private SignaledTaskService signaledTaskService;

  public BpmSignalHistory(WorkflowContext workflowContext, SignaledTaskService signaledTaskService)
  {
    this.workflowContext = workflowContext;
    this.signaledTaskService = signaledTaskService;
  }

  @Override
  public SignalEventQuery createSignalEventQuery()
  {
    SignalEventQueryExecutor executor = SignalEventQueryExecutor.createSecuritySystemExecutor(workflowContext.getWorkflowManager(), workflowContext.getSecurityContext());
    return SignalEventQuery.create(executor);
  }

  @Override
  public SignaledTask getSignaledTask(ITask task)
  {
    // Looks up the record by task id inside a new transaction of the workflow manager's
    // persistency service.
    return execute(transaction -> signaledTaskService.get(transaction, task.getId()));
  }

  private <T> T execute(ITransactionExecutable<T> executable)
  {
    // Unchecked cast to the type the caller expects.
    return (T)workflowContext.getWorkflowManager().getPersistencyService().transaction().executeAndGet(executable);
  }

  @Override
  public TaskBoundarySignalEventReceiverQuery createTaskBoundaryQuery()
  {
    TaskBoundarySignalEventReceiverQuery additionalFilter = TaskBoundarySignalEventReceiverQuery.create();
    // The executor gets this as an extra condition, so the returned query only yields receivers
    // whose started signaled task id is set, whatever criteria the caller adds.
    additionalFilter.where().startedSignaledTaskId().isNotNull();

    TaskBoundarySignalEventReceiverQueryExecutor executor = TaskBoundarySignalEventReceiverQueryExecutor.createSecuritySystemExecutor(workflowContext, additionalFilter);
    return TaskBoundarySignalEventReceiverQuery.create(executor);
  }

}
