/*
 * Pairs a query text with the field it targets, storing both as given without checks, so nulls are
 * returned unchanged by the getters.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.indexed.ISearchQueryTerm;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

/**
 * Describes a search term
 */
public class SearchQueryTerm implements ISearchQueryTerm {

  private String queryString;
  /**
   * Public, so callers can replace the field directly; getSearchableField then returns the new
   * value.
   */
  public ISearchableIndexField searchableField;

  public SearchQueryTerm(String queryString, ISearchableIndexField searchableField) {
    this.queryString = queryString;
    this.searchableField = searchableField;
  }

  @Override
  public String getQueryString() {
    return queryString;
  }

  @Override
  public ISearchableIndexField getSearchableField() {
    return searchableField;
  }
}
