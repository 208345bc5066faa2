package ch.veltavan.ivy.persistence;

import ch.veltavan.db.sql.ColumnName;

/**
 * A field (column) name with the value it must have, used as a filter when reading objects.
 */
public class FieldValuePair
{
  private final String field;
  private final Object value;

  public FieldValuePair(String field, Object value)
  {
    this.field = field;
    this.value = value;
  }

  public FieldValuePair(ColumnName column, Object value)
  {
    this(column.getName(), value);
  }

  public String getField()
  {
    return field;
  }

  public Object getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return field + "=" + value;
  }
}
