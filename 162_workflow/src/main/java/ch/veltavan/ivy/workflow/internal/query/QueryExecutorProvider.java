/*
 * Base for the injection providers of query executors. get() prefers the current workflow context
 * and falls back to the injected workflow manager. Subclasses say how each source yields an
 * executor.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

public abstract class QueryExecutorProvider<P> implements Provider<P>
{
  @Inject
  private IWorkflowManager workflowManager;

  public QueryExecutorProvider()
  {
    // Fills workflowManager from the global injector at construction, so the fallback in get() has
    // a value.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public P get()
  {
    IWorkflowContext context = IWorkflowContext.current();
    if (context != null)
    {
      // Both casts expect the internal implementations; any other implementation fails with
      // ClassCastException.
      return getQueryExecutorFromContext((WorkflowContext) context);
    }

    return getQueryExecutorForContext((WorkflowManager) workflowManager);
  }

  @Deprecated(since = "13.1.0", forRemoval = true)
  protected abstract P getQueryExecutorForContext(WorkflowManager globalContext);

  protected abstract P getQueryExecutorFromContext(WorkflowContext context);
}
