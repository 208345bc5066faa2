package ch.veltavan.ivy.search.restricted.indexed;

/**
 * A search term of a query on a {@link ISearchableIndexField}.
 *
 */
@SuppressWarnings("javadoc")
public interface ISearchQueryTerm
{
  /**
   * Each term pairs this query text with the one field it searches.
   */
  public String getQueryString();

  public ISearchableIndexField getSearchableField();

}
