/*
 * Builds a Lucene query for one field of the engine's searchable system, appending a trailing
 * wildcard to the user's text, and checks the query before use. Query creation overwrites the
 * stored query string, so after validate or execution the getters report the wildcarded form.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.exceptions.SearchException;
import ch.veltavan.ivy.search.restricted.indexed.ISearchEngine;
import ch.veltavan.ivy.search.restricted.indexed.ISearchQuerySingleField;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import org.apache.lucene.search.Query;

/**
 * Search query for exactly one specific field
 */
public class SearchQuerySingleField extends AbstractSearchQuery
  implements ISearchQuerySingleField {

  private String queryString;
  private ISearchableIndexField searchableField;

  public SearchQuerySingleField(String queryString,
          ISearchableIndexField searchableField, ISearchEngine engine) {
    super(engine);
    this.queryString = queryString;
    this.searchableField = searchableField;
  }

  @Override
  protected Query createLuceneQuery() throws SearchException {
    assert searchableField != null : "searchable field must not be null";
    // Reassigns the field, so later getQueryString and getFullQueryAsString calls see the
    // wildcarded text; repeating is harmless because "abc" becomes "abc*" once and then already
    // ends with a wildcard.
    queryString = SearchQueryUtil.addWildcardIfAbsent(queryString);
    return createLuceneQuery(queryString, searchableField.getQueryIndexFieldName());
  }

  @Override
  public String getQueryString() {
    return queryString;
  }

  @Override
  public ISearchableIndexField getSearchableField() {
    return searchableField;
  }

  @Override
  public boolean validate() {
    // Membership relies on the field's equals; for SearchableField that compares names only.
    if (!getEngine().getSearchSpace().getSearchableSystem().getSearchableFields().contains(searchableField)) {
      return false;
    }
    try {
      createLuceneQuery();
    } catch (SearchException ex) {
      return false;
    }
    return true;
  }

  @Override
  public String getFullQueryAsString() {
    return new StringBuilder().append(getEngine().getSearchSpace().getSearchableSystem().getSystemName()).append(".")
            .append(searchableField.getName()).append(" = ").append(queryString).toString();
  }
}
