package ch.veltavan.ivy.search.restricted.indexed;

import ch.veltavan.ivy.search.restricted.ISearchableField;

/**
 * A field which is searchable in a {@link ch.veltavan.ivy.search.restricted.ISearchableSystem}.
 *
 */
@SuppressWarnings("javadoc")
public interface ISearchableIndexField extends ISearchableField
{
  public String getIndexFieldName();

  /**
   * SearchQueryBuilder writes this name, not getIndexFieldName, before the colon in the query
   * text.
   */
  public String getQueryIndexFieldName();
}
