/*
 * Supplies the task query executor for injection: the one held by the current workflow context, or
 * the workflow manager's executor when no context exists.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;

import jakarta.inject.Singleton;

@Singleton
public class TaskQueryExecutorProvider extends QueryExecutorProvider<ITaskQueryExecutor>
{
  @Override
  protected ITaskQueryExecutor getQueryExecutorFromContext(WorkflowContext context)
  {
    return context.getTaskQueryExecutor();
  }

  @Override
  protected ITaskQueryExecutor getQueryExecutorForContext(WorkflowManager globalContext)
  {
    return globalContext.getTaskQueryExecutor();
  }
}
