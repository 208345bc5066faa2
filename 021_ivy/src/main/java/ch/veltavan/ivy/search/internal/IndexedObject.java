/*
 * Holds one indexed document as named index fields plus id, namespace, resource path, name and its
 * owning search space. Fields are grouped by name, and several fields may share a name. Each name
 * keeps its own list in the order the fields were added. Single-field lookups return the first
 * field added under a name, while getIndexFields() flattens all the groups into a new list.
 */
package ch.veltavan.ivy.search.internal;

import ch.veltavan.ivy.search.restricted.indexed.IIndexField;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedObject;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IndexedObject implements IIndexedObject
{

  /**
   * Maps each field name to every field added under it. A list is created only when its first
   * field arrives, which the size assertion in getIndexField relies on.
   */
  private HashMap<String, List<IIndexField>> indexFields = new HashMap<String, List<IIndexField>>();

  private String id;

  private String namespace;

  private String pathToResource;

  private String name;

  private ISearchSpace searchSpace;

  public IndexedObject(ISearchSpace searchSpace)
  {
    // Delegates with an empty list, so the object starts with no fields.
    this(searchSpace, Collections.<IIndexField>emptyList());
  }

  public IndexedObject(ISearchSpace searchSpace, List<IIndexField> indexFields)
  {
    this.searchSpace = searchSpace;

    // Each field goes through addIndexField, so fields sharing a name are grouped just like later
    // additions. The passed list itself is not kept.
    for(IIndexField indexField : indexFields)
    {
      addIndexField(indexField);
    }
  }

  @Override
  public void addIndexField(IIndexField indexField)
  {
    // With assertions disabled, a null field fails with a NullPointerException at getName instead.
    assert indexField != null : "index field must not be null";
    List<IIndexField> indexFieldsPerField = indexFields.get(indexField
            .getName());
    if (indexFieldsPerField == null)
    {
            indexFieldsPerField = new ArrayList<IIndexField>();
            indexFields.put(indexField.getName(), indexFieldsPerField);
    }
    indexFieldsPerField.add(indexField);
  }

  @Override
  public IIndexField getIndexField(String fieldName)
  {
    // An unknown name gives null rather than an exception. When several fields share a name, for
    // example two tag fields added as A then B, A is returned.
    if (indexFields.get(fieldName) == null)
    {
      return null;
    }
    assert indexFields.get(fieldName).size() > 0;
    return indexFields.get(fieldName).get(0);
  }

  @Override
  public IIndexField getIndexField(ISearchableIndexField field)
  {
    return getIndexField(field.getIndexFieldName());
  }

  @Override
  public List<IIndexField> getIndexFields(String fieldName)
  {
    // Returns the stored list itself, not a copy, or null for an unknown name. Changes made
    // through the returned list alter this object.
    return indexFields.get(fieldName);
  }

  @Override
  public List<IIndexField> getIndexFields()
  {
    // Builds a new list on each call. Groups follow HashMap order, so only fields that share a
    // name keep their insertion order relative to each other.
    List<IIndexField> returnIndexFields = new ArrayList<IIndexField>();
    for(List<IIndexField> indexFieldList : indexFields.values())
    {
      returnIndexFields.addAll(indexFieldList);
    }
    
    return returnIndexFields;
  }
  

  /**
   * @return the id
   */
  @Override
  public String getId()
  {
    return id;
  }

  /**
   * @param id
   *          the id to set
   */
  @Override
  public void setId(String id)
  {
    this.id = id;
  }

  @Override
  public String getNamespace()
  {
    return namespace;
  }

  @Override
  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }

  @Override
  public String getPathToResource()
  {
    return pathToResource;
  }

  @Override
  public void setPathToResource(String pathToResource)
  {
    this.pathToResource = pathToResource;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    // Returns null when no name has been set.
    return getName();
  }

  @Override
  public ISearchSpace getSearchSpace()
  {
    return searchSpace;
  }
}
