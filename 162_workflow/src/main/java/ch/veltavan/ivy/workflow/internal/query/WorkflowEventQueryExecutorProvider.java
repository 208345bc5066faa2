/*
 * Supplies the workflow event query executor of the current workflow context. Without a context
 * the inherited get() calls getQueryExecutorForContext, which throws
 * UnsupportedOperationException, so injection needs an active workflow context.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;

import jakarta.inject.Singleton;

@Singleton
public class WorkflowEventQueryExecutorProvider extends QueryExecutorProvider<IWorkflowEventQueryExecutor>
{
  @Override
  protected IWorkflowEventQueryExecutor getQueryExecutorFromContext(WorkflowContext context)
  {
    return context.getWorkflowEventQueryExecutor();
  }

  @Override
  protected IWorkflowEventQueryExecutor getQueryExecutorForContext(WorkflowManager context)
  {
    throw new UnsupportedOperationException("Workflow event queries for global context is not supported");
  }
}
