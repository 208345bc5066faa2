/*
 * Declares a query spanning several searchable fields, holding a list of terms plus an operator
 * that callers can read or replace.
 */
package ch.veltavan.ivy.search.restricted.indexed;

import java.util.List;

/**
 * <p>Query for searching multiple {@link ISearchableIndexField}s.</p>
 *
 */
@SuppressWarnings("javadoc")
public interface ISearchQueryMultipleField extends IIndexedSearchQuery
{
  public List<ISearchQueryTerm> getQueryTerms();

  public void setOperator(SearchOperator operator);

  public SearchOperator getOperator();

}
