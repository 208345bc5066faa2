package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import ch.veltavan.ivy.cm.search.CmsSearchField;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

public enum CmsSearchFieldExtension implements ISearchableIndexField
{
  /**
   * Search by both {@link CmsSearchField#CONTENT} and {@link CmsSearchField#NAME_AND_PATH}
   */
  ALL("All", true, "Search by both Content and Uri (Name and Path)");
  
  private final String name;
  private final boolean wildcards;
  private final String description;

  private CmsSearchFieldExtension(String name, boolean wildcards, String description)
  {
    this.name = name;
    this.wildcards = wildcards;
    this.description = description; 
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean useWildcards()
  {
    return wildcards;
  }
  
  @Override
  public String getIndexFieldName()
  {
    // ALL has no single index field of its own. Callers must expand it into one query per
    // CmsSearchField, as FilterChangeJob does, before this is reached.
    throw new UnsupportedOperationException("Don't call this method. Your tasks should be handled in higher levels.");
  }

  @Override
  public String getQueryIndexFieldName()
  {
    throw new UnsupportedOperationException("Don't call this method. Your tasks should be handled in higher levels.");
  }

  @Override
  public String getDescription()
  {
    return description; 
  }
  
  /**
   * @return the search field with given name; if not found in enum {@link CmsSearchFieldExtension},
   * the search field will go on looking for {@link CmsSearchField#values()};
   */
  public static ISearchableIndexField valueByName(String name)
  {
    // Extension entries are checked first, so a name also used by a CmsSearchField resolves to the
    // extension. Any other name is passed on unchanged.
    for (CmsSearchFieldExtension field : values())
    {
      if (field.getName().equals(name))
      {
        return field;
      }
    }
    
    return CmsSearchField.valueByName(name);
  }

}
