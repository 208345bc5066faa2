/*
 * Binds the shared search result type to process search fields and BaseElement objects, passing
 * the query and raw result to the base unchanged.
 */
package ch.veltavan.ivy.designer.process.ui.editor.search.simple;

import ch.veltavan.ivy.designer.search.ui.shared.AbstractIvySearchResult;
import ch.veltavan.ivy.designer.search.ui.shared.IvySearchQuery;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.search.ProcessSearchField;
import ch.veltavan.ivy.search.restricted.SearchResult;

public class ProcessUiResult extends AbstractIvySearchResult<ProcessSearchField, BaseElement> {

  public ProcessUiResult(IvySearchQuery query, SearchResult<ProcessSearchField, BaseElement> result) {
    super(query, result);
  }

}
