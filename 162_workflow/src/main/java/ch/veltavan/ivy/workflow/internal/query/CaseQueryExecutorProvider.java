/*
 * Supplies the case query executor for injection: the one held by the current workflow context, or
 * the workflow manager's executor when no context exists.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.query.ICaseQueryExecutor;

import jakarta.inject.Singleton;

@Singleton
public class CaseQueryExecutorProvider extends QueryExecutorProvider<ICaseQueryExecutor>
{
  @Override
  protected ICaseQueryExecutor getQueryExecutorForContext(WorkflowManager globalContext)
  {
    return globalContext.getCaseQueryExecutor();
  }

  @Override
  protected ICaseQueryExecutor getQueryExecutorFromContext(WorkflowContext context)
  {
    return context.getCaseQueryExecutor();
  }
}
