/*
 * Describes one table column: its name, SQL type and flags given as Option values at construction.
 * The flags become booleans once, in the constructor. The derived checks combine type and flags: a
 * column is long character or long binary only if it is a CLOB or BLOB and also flagged
 * LARGE_OBJECT. Such columns, like the primary key, are not updatable. All fields are final.
 */
package ch.veltavan.ivy.persistence.restricted.db.meta;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds information about a table column
 *
 */
public final class TableColumn
{
  private final ColumnName name;
  private final Type type;
  private final boolean isPrimaryKey;
  private final boolean isParentKey;
  private final boolean isLargeObject;
  private final boolean useForOptimisticLocking;
  private final boolean convertEmptyStringToNull;


  public enum Type
  {
    VARCHAR,
    CHAR,
    BIGINT,
    INTEGER,
    DECIMAL,
    DATETIME,
    BIT,
    CLOB,
    BLOB
  }

  /**
   * Flags a column can be created with; each maps to one boolean field.
   */
  public enum Option
  {
    PRIMARY_KEY,
    PARENT_KEY,
    LARGE_OBJECT,
    USE_FOR_OPTIMISTICAL_LOCKING,
    CONVERT_EMPTY_STRING_TO_NULL
  }

  /**
   * Omitted or null options leave every flag false, because hasOption treats an empty or null
   * array as having none.
   */
  public TableColumn(ColumnName name, Type type, Option... options)
  {
    this.name = name;
    this.type = type;
    this.isPrimaryKey = hasOption(options, Option.PRIMARY_KEY);
    this.isParentKey = hasOption(options, Option.PARENT_KEY);
    this.isLargeObject = hasOption(options, Option.LARGE_OBJECT);
    this.useForOptimisticLocking = hasOption(options, Option.USE_FOR_OPTIMISTICAL_LOCKING);
    this.convertEmptyStringToNull = hasOption(options, Option.CONVERT_EMPTY_STRING_TO_NULL);
  }

  public ColumnName getName()
  {
    return name;
  }

  public Type getType()
  {
    return type;
  }

  public boolean isPrimaryKey()
  {
    return isPrimaryKey;
  }
  
  public boolean isParentForeignKey()
  {
    return isParentKey;
  }

  /**
   * A CLOB without the LARGE_OBJECT flag is not long character.
   */
  public boolean isLongCharacter()
  {
    if (type == Type.CLOB && isLargeObject)
    {
      return true;
    }
    return false;
  }

  public boolean isLongBinary()
  {
    if (type == Type.BLOB && isLargeObject)
    {
      return true;
    }
    return false;
  }

  /**
   * e.g. a BLOB flagged LARGE_OBJECT is not updatable while a plain BLOB is; parent key and
   * optimistic locking columns stay updatable.
   */
  public boolean isUpdatable()
  {
    if (isPrimaryKey()|| isLongBinary()|| isLongCharacter())
    {
      return false;
    }
    return true;
  }

  public boolean useForOptimisticLocking()
  {
    return useForOptimisticLocking;
  }

  public boolean convertEmptyStringToNull()
  {
    return convertEmptyStringToNull;
  }

  /**
   * Ignores case, so "ID" matches a column named id; a null argument gives false.
   */
  public boolean hasName(String columnName)
  {
    return this.name.getName().equalsIgnoreCase(columnName);
  }

  /**
   * Duplicate options are harmless; only presence counts.
   */
  private static boolean hasOption(Option[] options, Option option)
  {
    if (!ArrayUtils.isEmpty(options) && Arrays.asList(options).contains(option))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    // Prints the name and type, then each set flag separated by a space.
    StringBuilder builder = new StringBuilder();
    builder.append(this.name);
    builder.append(' ');
    builder.append(this.type);
    if (this.isPrimaryKey)
    {
      builder.append(' ');
      builder.append(Option.PRIMARY_KEY);
    }
    if (this.isParentKey)
    {
      builder.append(' ');
      builder.append(Option.PARENT_KEY);
    }
    if (this.isLargeObject)
    {
      builder.append(' ');
      builder.append(Option.LARGE_OBJECT);
    }
    if (this.useForOptimisticLocking)
    {
      builder.append(' ');
      builder.append(Option.USE_FOR_OPTIMISTICAL_LOCKING);
    }
    return builder.toString();
  }
}
