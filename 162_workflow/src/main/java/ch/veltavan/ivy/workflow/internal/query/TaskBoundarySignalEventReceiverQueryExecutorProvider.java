/*
 * Builds a new receiver executor on each get(). Inside a workflow context it is limited to that
 * context's security system with no extra filter, since null is passed. Otherwise it is the
 * unfiltered global executor.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import jakarta.inject.Singleton;

@Singleton
public class TaskBoundarySignalEventReceiverQueryExecutorProvider
        extends QueryExecutorProvider<TaskBoundarySignalEventReceiverQueryExecutor>
{
  @Override
  protected TaskBoundarySignalEventReceiverQueryExecutor
          getQueryExecutorFromContext(WorkflowContext context)
  {
    return TaskBoundarySignalEventReceiverQueryExecutor
            .createSecuritySystemExecutor(context, null);
  }

  @Override
  protected TaskBoundarySignalEventReceiverQueryExecutor
          getQueryExecutorForContext(WorkflowManager globalContext)
  {
    return TaskBoundarySignalEventReceiverQueryExecutor.createGlobalExecutor(globalContext);
  }
}
