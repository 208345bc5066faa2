/*
 * Runs queries for task boundary signal event receivers, with the persistence service and receiver
 * factory both coming from the workflow manager. The global variant has no filter. The security
 * system variant keeps receivers whose waiting tasks belong to the context's security system,
 * optionally narrowed by an extra receiver query. getSecureFilter returns that combined filter.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.query.TaskBoundarySignalEventReceiverQuery;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;
import ch.veltavan.ivy.workflow.signal.impl.TaskBoundarySignalEventReceiver;

public class TaskBoundarySignalEventReceiverQueryExecutor
        extends QueryExecutor<TaskBoundarySignalEventReceiverData, ITaskBoundarySignalEventReceiver>
        implements IQueryExecutor<ITaskBoundarySignalEventReceiver>
{
  /**
   * Null for global executors; otherwise the security system condition, possibly AND-ed with the
   * extra filter.
   */
  private final TaskBoundarySignalEventReceiverQuery filter;

  public static TaskBoundarySignalEventReceiverQueryExecutor createGlobalExecutor(WorkflowManager wfManager)
  {
    return new TaskBoundarySignalEventReceiverQueryExecutor(wfManager, null);
  }

  public static TaskBoundarySignalEventReceiverQueryExecutor createSecuritySystemExecutor(WorkflowContext workflowContext, TaskBoundarySignalEventReceiverQuery additionalFilter)
  {
    // Security is filtered through the tasks, not the receivers: this task query selects tasks of
    // the context's security system, and the receiver filter below keeps receivers waiting on such
    // tasks.
    var securitySystemFilter = TaskQuery.create().where().securitySystemId()
            .isEqual(workflowContext.getSecurityContext().getId());
    var filter = TaskBoundarySignalEventReceiverQuery.create().where()
            .waitingTasks(securitySystemFilter);
    // A null additional filter leaves only the security system condition; otherwise both
    // conditions must hold.
    if(additionalFilter != null) {
      filter = filter.and(additionalFilter);
    }
    return new TaskBoundarySignalEventReceiverQueryExecutor(workflowContext.getWorkflowManager(), filter);
  }

  private TaskBoundarySignalEventReceiverQueryExecutor(WorkflowManager wfManager, TaskBoundarySignalEventReceiverQuery filter)
  {
    super(wfManager.getTaskBoundarySignalEventReceiverPersistencyService(), TaskBoundarySignalEventReceiver.factory(wfManager));
    this.filter = filter;
  }

  @Override
  protected Query<ITaskBoundarySignalEventReceiver> getSecureFilter() {
    return filter;
  }
}
