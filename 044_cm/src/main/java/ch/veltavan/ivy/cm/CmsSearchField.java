package ch.veltavan.ivy.cm;

import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

/**
 * All search fields that can be used when searching for Content Objects.
 * 
 */
public enum CmsSearchField implements ISearchableIndexField
{
  /**
   * Unlike CONTENT, this constant names two index fields: the index is written under "uri" but
   * queries go to "uri_ci".
   */
  NAME_AND_PATH("Name and Path", "uri", "uri_ci", "Enter a part of the name or the URI of the Content Object you are looking for."),
  /**
   * Passes a single field name, so the three-argument constructor below is used.
   */
  CONTENT("Content", "content", "Enter keywords to search in the CMS content.");
  

  private ISearchableIndexField field;
  
  private CmsSearchField(String name, String indexFieldName, String queryIndexFieldName, String description)
  {
    // Both constructors pass true for the same factory flag, so the two constants share that
    // setting.
    field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName, queryIndexFieldName);
  }
  
  private CmsSearchField(String name, String fieldName, String description)
  {
    field = SearchFactory.createSearchableIndexField(name, description, true, fieldName);
  }
  
  /**
   * @return the name of the field
   */
  @Override
  public String getName()
  {
    return field.getName();
  }

  /**
   * @return true if the wildcard character should be used automatically (prepended and appended to each word);
   *         false if not.
   */
  @Override
  public boolean useWildcards()
  {
    return field.useWildcards();
  }

  /**
   * @return the name of the field in the index
   */
  @Override
  public String getIndexFieldName()
  {
    return field.getIndexFieldName();
  }
  
  /**
   * @return the name of the field in the index that is used for queries
   */
  @Override
  public String getQueryIndexFieldName()
  {
    return field.getQueryIndexFieldName();
  }

  /**
   * @return the description of the field
   */
  @Override
  public String getDescription()
  {
    return field.getDescription();
  }
  
  /**
   * Gets the search field with the given name.
   * 
   * @param name name to search for
   * 
   * @return search field or null if no search field was found
   */
  public static CmsSearchField valueByName(String name)
  {
    for (CmsSearchField field : CmsSearchField.values())
    {
      // The match is exact and case-sensitive, so "Content" finds CONTENT but "content" does not.
      // A null name matches nothing and yields null.
      if (field.getName().equals(name))
      {
        return field;
      }
    }
    return null;
  }
}
