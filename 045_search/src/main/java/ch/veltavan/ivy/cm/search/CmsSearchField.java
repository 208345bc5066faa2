/*
 * Defines the two searchable fields of the content management index, each wrapping a field object
 * built by SearchFactory and forwarding every interface method to it. NAME_AND_PATH has a separate
 * query field ("uri_ci") next to its stored field ("uri"). CONTENT uses the shorter constructor,
 * which passes no query field name to the factory. valueByName maps a display name back to its
 * constant.
 */
package ch.veltavan.ivy.cm.search;

import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

public enum CmsSearchField implements ISearchableIndexField
{
  NAME_AND_PATH("Name and Path", "uri", "uri_ci", "Enter a part of the name or the URI of the Content Object you are looking for."),
  CONTENT("Content", "content", "Enter keywords to search in the CMS content.");

  /**
   * Built once per constant in its constructor. All getters read from it, so the enum adds no
   * state of its own.
   */
  private final ISearchableIndexField field;

  CmsSearchField(String name, String indexFieldName, String description)
  {
    field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName);
  }

  CmsSearchField(String name, String indexFieldName, String queryIndexFieldName, String description)
  {
    field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName, queryIndexFieldName);
  }

  @Override
  public String getName()
  {
    return field.getName();
  }

  @Override
  public boolean useWildcards()
  {
    return field.useWildcards();
  }

  @Override
  public String getIndexFieldName()
  {
    return field.getIndexFieldName();
  }

  @Override
  public String getQueryIndexFieldName()
  {
    return field.getQueryIndexFieldName();
  }

  @Override
  public String getDescription()
  {
    return field.getDescription();
  }

  /**
   * Linear scan over both constants using exact, case-sensitive equals. "Name and Path" returns
   * NAME_AND_PATH, but "name and path" or an unknown name returns null, so callers must handle
   * null.
   */
  public static CmsSearchField valueByName(String name)
  {
    for (CmsSearchField field : values())
    {
      if (field.getName().equals(name))
      {
        return field;
      }
    }
    return null;
  }
}
