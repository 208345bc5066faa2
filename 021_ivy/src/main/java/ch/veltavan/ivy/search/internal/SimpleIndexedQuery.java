/*
 * Runs a list of indexed search queries in order and gathers all their hits into one shared
 * result, each wrapped as a match of the single field passed at construction. Each execute clears
 * the result first, builds a missing search index before querying, and releases each query's index
 * reader after reading its hits. Progress gives one unit to each query, and checked search
 * failures surface as IvyRuntimeException.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.api.API;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.search.restricted.ISearchQuery;
import ch.veltavan.ivy.search.restricted.SearchMatch;
import ch.veltavan.ivy.search.restricted.exceptions.IndexException;
import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchQuery;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchResult;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;
import ch.veltavan.util.IvyRuntimeException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleIndexedQuery<T extends ISearchableIndexField>
  implements ISearchQuery<T, IIndexedObject>
{
  private List<IIndexedSearchQuery> queries;
  private ch.veltavan.ivy.search.restricted.SearchResult<T, IIndexedObject> result = new ch.veltavan.ivy.search.restricted.SearchResult<>();
  private T fieldToSearchFor;

  public SimpleIndexedQuery(T fieldToSearchFor, List<IIndexedSearchQuery> queries)
  {
    this.fieldToSearchFor = fieldToSearchFor;
    this.queries = queries;
    API.checkParameterNotNull(queries, "queries");
  }

  @Override
  public ch.veltavan.ivy.search.restricted.SearchResult<T, IIndexedObject> getResult()
  {
    return result;
  }

  @Override
  public String getDisplayableQueryString()
  {
     if (queries.isEmpty()) {
      return "<invalid query>";
    }
    // Only the first query is shown, even when several are run.
    return queries.get(0).getFullQueryAsString();
  }

  @Override
  public void execute(IProgressMonitor monitor)
  {
    monitor = MonitorUtil.begin(monitor, getDisplayableQueryString(), queries.size());
    // Clearing here means results of a previous execute are replaced, not accumulated.
    result.clear();
    try
    {
      for (IIndexedSearchQuery query : queries) {
        executeQuery(MonitorUtil.newSub(monitor, 1), query);
      }
    } catch (SearchException ex) {
      throw new IvyRuntimeException(ex);
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }

  private void executeQuery(IProgressMonitor monitor, IIndexedSearchQuery query)
          throws SearchException, IndexException {
    monitor = MonitorUtil.begin(monitor, query.getFullQueryAsString(), 2);
    try {
      MonitorUtil.checkCanceled(monitor);
      ISearchEngine engine = query.getEngine();
      // The index is created only when the engine reports it is not ready, using one of the two
      // progress units begun above.
      if (!engine.isReadyForSearch()) {
        engine.getSearchSpace().createSearchIndex(MonitorUtil.newSub(monitor, 1));
      }
      IIndexedSearchResult queryResult = query.execute();
      try {
        for (IIndexedObject indexedObject : queryResult.getHitsOrderedByNamespace())
        {
          MonitorUtil.checkCanceled(monitor);
          result.add( new SearchMatch<>(indexedObject, fieldToSearchFor, "?"));
        }
      } finally {
        // Runs even when reading hits fails or is cancelled, so the result's index reader is
        // always closed.
        queryResult.close();
      }
    } finally {
      MonitorUtil.ensureDone(monitor);
    }
  }
}
