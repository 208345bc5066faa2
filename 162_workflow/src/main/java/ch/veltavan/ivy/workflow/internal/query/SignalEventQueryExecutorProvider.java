/*
 * Builds a new signal event executor on each get(). Inside a workflow context it is scoped to that
 * context's security system; otherwise it is a global, unfiltered executor from the workflow
 * manager.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import jakarta.inject.Singleton;

@Singleton
public class SignalEventQueryExecutorProvider extends QueryExecutorProvider<SignalEventQueryExecutor>
{
  @Override
  protected SignalEventQueryExecutor getQueryExecutorFromContext(WorkflowContext context)
  {
    return SignalEventQueryExecutor.createSecuritySystemExecutor(context.getWorkflowManager(),
            context.getSecurityContext());
  }

  @Override
  protected SignalEventQueryExecutor getQueryExecutorForContext(WorkflowManager globalContext)
  {
    return SignalEventQueryExecutor.createGlobalExecutor(globalContext);
  }
}
