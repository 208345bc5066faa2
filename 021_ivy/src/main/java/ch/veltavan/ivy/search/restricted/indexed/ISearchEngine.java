/*
 * Declares a search engine contract whose factory methods create queries, either one query string
 * against one field or a list of terms joined by an operator.
 */
package ch.veltavan.ivy.search.restricted.indexed;

import java.util.List;

/**
 * The search engine of a search space.
 *
 */
@SuppressWarnings("javadoc")
public interface ISearchEngine
{

  public ISearchIndex getIndex();

  public boolean isReadyForSearch();

  public ISearchQuerySingleField createSingleFieldQuery(String queryAsString, ISearchableIndexField searchableField);

  /**
   * Each term pairs its own query string with one searchable field.
   */
  public ISearchQueryMultipleField createQuery(List<ISearchQueryTerm> searchParameter, SearchOperator searchOperator);

  public SearchQueryBuilder.Field createSearchQueryBuilder();

  public ISearchSpace getSearchSpace();
}
