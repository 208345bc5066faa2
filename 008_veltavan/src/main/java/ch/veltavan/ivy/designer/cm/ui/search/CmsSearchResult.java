/*
 * Binds the shared search-result type to CMS search fields and indexed objects, adding nothing of
 * its own.
 */
package ch.veltavan.ivy.designer.cm.ui.search;

import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResult;
import ch.veltavan.ivy.designer.search.ui.shared.IvySearchQuery;
import ch.veltavan.ivy.search.restricted.SearchResult;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;

/**
 * The result of a search
 */
public class CmsSearchResult extends AbstractIvySearchResult<CmsSearchField, IIndexedObject>
{

  /**
   * Query and raw result pass straight to the base class, which holds them.
   */
  public CmsSearchResult(IvySearchQuery query, SearchResult<CmsSearchField, IIndexedObject> result)
  {
    super(query, result);
  }
  
}
