/*
 * An enum of the five searchable data-class fields. Each constant wraps a field built by
 * SearchFactory with the wildcard flag set to true, and every interface getter forwards to that
 * wrapped field. Only NAME supplies a separate query index field name, so queries on NAME can
 * target a different index field than the one it indexes under.
 */
package ch.veltavan.ivy.scripting.dataclass.search;

import ch.veltavan.ivy.search.restricted.SearchFactory;
import ch.veltavan.ivy.search.restricted.indexed.ISearchableIndexField;

public enum DataClassSearchField implements ISearchableIndexField
{
  NAME("Name and Path", "name", "uri_ci", "Enter the (qualified) name or parts of it to search for the corresponding Data Class."),
  DESCRIPTION("Description", "description", "Enter keywords to search in the description of the Data Class"),
  FIELD_NAME("Field Name", "fieldname", "Enter keywords to search for the names of this Data Classes fields"),
  FIELD_DESCRIPTION("Field Description", "fielddescription", "Enter keywords to search in the descriptions of this Data Classes fields"),
  FIELD_TYPE("Field Type", "fieldtype", "Enter keywords to search in the fully qualified data types of this Data Classes fields");
  
  /**
   * Built once per constant in its constructor. It is the sole source of every value the getters
   * return.
   */
  private final ISearchableIndexField field;

  /**
   * Used by four constants. It passes no separate query index field name.
   */
  private DataClassSearchField(String name, String indexFieldName, String description)
  {
    field = SearchFactory.createSearchableIndexField(name, description, true, indexFieldName);
  }

  /**
   * Used only by NAME. Its extra argument becomes the name of the field that NAME queries are run
   * against.
   */
  private DataClassSearchField(String name, String indexFieldName, String queryIndexFieldName, String description)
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
}
