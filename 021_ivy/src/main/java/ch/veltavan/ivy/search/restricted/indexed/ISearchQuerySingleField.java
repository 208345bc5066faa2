package ch.veltavan.ivy.search.restricted.indexed;

/**
 * A query for searching in a {@link ISearchableIndexField}.
 *
 */
@SuppressWarnings("javadoc")
public interface ISearchQuerySingleField extends IIndexedSearchQuery
{
  public ISearchableIndexField getSearchableField();

  /**
   * The query text, matched only against the field from getSearchableField.
   */
  public String getQueryString();
}
