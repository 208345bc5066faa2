/*
 * Hands out StartSignalEventElementExecutor instances: one scoped to the context's application
 * when a workflow context exists, or an unscoped global one when only a workflow manager is given.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

public class StartSignalEventElementQueryExecutorProvider
        extends
        QueryExecutorProvider<StartSignalEventElementExecutor>
{
  public StartSignalEventElementQueryExecutorProvider()
  {
  }
  
  @Override
  protected StartSignalEventElementExecutor getQueryExecutorFromContext(
          WorkflowContext context)
  {
    // If the context returns no application, the executor falls back to the inherited secure
    // filter.
    return StartSignalEventElementExecutor.createApplicationExecutor(
            context.getWorkflowManager(), context.getApplication());
  }

  @Override
  protected StartSignalEventElementExecutor getQueryExecutorForContext(
          WorkflowManager globalContext)
  {    
    return StartSignalEventElementExecutor.createGlobalExecutor(
            globalContext);
  }
  
}
