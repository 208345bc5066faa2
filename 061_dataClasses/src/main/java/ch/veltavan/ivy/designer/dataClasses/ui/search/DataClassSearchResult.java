/*
 * Search result type for data class searches that passes the query and the indexed search result
 * unchanged to the shared search result base.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.search;

import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResult;
import ch.veltavan.ivy.designer.search.ui.shared.IvySearchQuery;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

/**
 * Data class search result.
 */
public class DataClassSearchResult extends AbstractIvySearchResult<ISearchableIndexField, IIndexedObject>
{
  public DataClassSearchResult(IvySearchQuery query,
          SearchResult<ISearchableIndexField, IIndexedObject> result)
  {
    super(query, result);
  }

}
