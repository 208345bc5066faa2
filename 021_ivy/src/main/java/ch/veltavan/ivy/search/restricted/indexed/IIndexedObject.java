package ch.veltavan.ivy.search.restricted.indexed;

import java.util.List;

/**
 * A hit object of a search.
 * An indexed object is the information provided by a {@link IIndexedSearchQuery}.
 *
 */
@SuppressWarnings("javadoc")
public interface IIndexedObject
{
  public void setId(String id);

  public String getId();

  public void setName(String name);

  public String getName();

  public void addIndexField(IIndexField indexField);

  public List<IIndexField> getIndexFields();

  public IIndexField getIndexField(String fieldName);

  public IIndexField getIndexField(ISearchableIndexField searchableField);

  /**
   * Field names can repeat on one object, so this returns every field with the name, whereas
   * getIndexField returns a single one.
   */
  public List<IIndexField> getIndexFields(String fieldName);

  public String getNamespace();

  public void setNamespace(String namespace);

  public String getPathToResource();

  public void setPathToResource(String pathToResource);

  public ISearchSpace getSearchSpace();
}
