package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.exceptions.SearchException;

/**
 * This class contains the characteristics of a search.
 * The search is done and the result retrieved with {@link #execute()}.
 *
 * <b>Not thread-safe</b>
 *
 */
@SuppressWarnings("javadoc")
public interface IIndexedSearchQuery
{

  /**
   * Checks if the query is valid.
   *
   * @return true if this query is valid
   */
  public boolean validate();

  /**
   * Returns the search result.
   *
   * @return result
   * @throws SearchException if the search fails
   */
  public IIndexedSearchResult execute() throws SearchException;

  /**
   * @return the string representation of the full query
   */
  public String getFullQueryAsString();

  /**
   * Defines how many hits should be returned if calling execute method.
   *
   * @param returnAllHits
   */
  public void setReturnAllHits(int returnAllHits);

  /**
   * The engine this query runs against; SearchQueryBuilder checks each field against this engine's
   * search space before writing it.
   */
  public ISearchEngine getEngine();

}
