/*
 * Supplies the intermediate event query executor of the current workflow context. Outside a
 * context the inherited get() reaches getQueryExecutorForContext, which throws
 * UnsupportedOperationException, so injection works only where a workflow context exists.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;

import jakarta.inject.Singleton;

@Singleton
public class IntermediateEventQueryExecutorProvider extends QueryExecutorProvider<IIntermediateEventQueryExecutor>
{
  @Override
  protected IIntermediateEventQueryExecutor getQueryExecutorFromContext(WorkflowContext context)
  {
    return context.getIntermediateEventQueryExecutor();
  }

  @Override
  protected IIntermediateEventQueryExecutor getQueryExecutorForContext(WorkflowManager context)
  {
    throw new UnsupportedOperationException("Intermediate event queries for global context is not supported");
  }
}
