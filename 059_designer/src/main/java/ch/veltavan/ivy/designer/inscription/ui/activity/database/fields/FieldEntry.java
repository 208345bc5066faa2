/*
 * A mutable row for DbFieldsTable holding a column name, a script value, a read flag and an
 * optional DbColumn. The table displays that column's type and uses it as the expression's
 * expected return type. Equality and hash code cover name, value and select but not the column, so
 * two rows that differ only in DbColumn are equal.
 */
package ch.veltavan.ivy.designer.inscription.ui.activity.database.fields;

import ch.veltavan.ivy.db.adapter.DbColumn;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FieldEntry
{
  public String name;
  public String value;
  private boolean select;
  private DbColumn column;

  public FieldEntry()
  {
    // Empty strings, not nulls, which is what DbFieldsTable uses for newly added rows.
    this("", "");
  }

  public FieldEntry(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /**
   * Stores the whole DbColumn and returns this, so the call can be chained after the constructor.
   */
  public FieldEntry setColumnType(DbColumn column)
  {
    this.column = column;
    return this;
  }

  public String getColumnType()
  {
    return getColumn()
      .map(c -> c.type().name())
      .orElse(null);
  }

  public Optional<DbColumn> getColumn()
  {
    return Optional.ofNullable(column);
  }

  public void setSelect(boolean select)
  {
    this.select = select;
  }

  public boolean getSelect()
  {
    return select;
  }

  public boolean isEmpty()
  {
    // Only the value is checked: a row with a name but a null, empty or whitespace-only value
    // counts as empty.
    return StringUtils.isBlank(value);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    // The classes are compared exactly, so an instance of a subclass never equals a FieldEntry.
    if (FieldEntry.class != obj.getClass())
    {
      return false;
    }

    FieldEntry other = (FieldEntry) obj;
    return new EqualsBuilder()
      .append(this.name, other.name)
      .append(this.value, other.value)
      .append(this.select, other.select)
      .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.name)
            .append(this.value)
            .append(this.select)
            .toHashCode();
  }
}
