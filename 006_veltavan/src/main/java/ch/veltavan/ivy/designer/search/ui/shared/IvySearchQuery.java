/*
 * Adapts a query of the search engine to the Eclipse search framework. It holds the engine query,
 * a scope string and the searchable system. The constructor builds the UI result object once
 * through UiResultFactory, from the engine query's own result. The framework calls run, which
 * executes the engine query with its progress monitor, and reads matches through getSearchResult.
 */
package ch.veltavan.ivy.designer.search.ui.shared;

import ch.veltavan.ivy.designer.search.UiResultFactory;
import ch.veltavan.ivy.search.restricted.ISearchableField;
import ch.veltavan.ivy.search.restricted.ISearchableSystem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

public class IvySearchQuery implements ISearchQuery
{
  private final ch.veltavan.ivy.search.restricted.ISearchQuery<? extends ISearchableField, ?> query;
  private final String scope;
  private final ISearchableSystem<?, ?> searchableSystem;
  private final AbstractIvySearchResult<?, ?> result;

  public <T extends ISearchableField, D> IvySearchQuery(ISearchableSystem<T, D> searchableSystem,
          ch.veltavan.ivy.search.restricted.ISearchQuery<T, ?> query, String scope)
  {
    this.searchableSystem = searchableSystem;
    this.query = query;
    this.scope = scope;
    // The result is created once here and is final, so every rerun of this query feeds the same
    // result object.
    this.result = UiResultFactory.create(searchableSystem, this, query.getResult());
  }

  public boolean canRerun()
  {
    return true;
  }

  public boolean canRunInBackground()
  {
    return true;
  }

  @Override
  public String getLabel()
  {
    // The label is the engine's displayable query string in single quotes, for example foo becomes
    // 'foo'.
    return "'"+query.getDisplayableQueryString()+"'";
  }

  public String getScope()
  {
    return scope;
  }

  public ISearchResult getSearchResult()
  {
    return result;
  }

  public IStatus run(IProgressMonitor monitor) throws OperationCanceledException
  {
    // Any exception thrown by execute propagates to the caller; otherwise the run always reports
    // OK.
    query.execute(monitor);
    return Status.OK_STATUS;
  }

  public ISearchableSystem<?, ?> getSearchableSystem()
  {
    return searchableSystem;
  }

}
