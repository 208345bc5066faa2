/*
 * Describes one database table column: its name, its SQL type and a set of flags taken from the
 * Option values passed to the constructor. The derived checks combine type and flags; for example,
 * a column counts as long character data only when it is CLOB and flagged LARGE_OBJECT. It is
 * updatable only when it is neither a primary key nor such a large object.
 */
package ch.veltavan.ivy.persistence.restricted.db.meta;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public final class TableColumn {

  private final ColumnName name;
  private final Type type;
  private final boolean isPrimaryKey;
  private final boolean isParentKey;
  private final boolean isLargeObject;
  private final boolean useForOptimisticLocking;
  private final boolean convertEmptyStringToNull;

  public enum Type {
    VARCHAR,
    CHAR,
    BIGINT,
    INTEGER,
    DECIMAL,
    DATETIME,
    BIT,
    CLOB,
    BLOB;
  }

  public enum Option {
    PRIMARY_KEY,
    PARENT_KEY,
    LARGE_OBJECT,
    USE_FOR_OPTIMISTICAL_LOCKING,
    CONVERT_EMPTY_STRING_TO_NULL;
  }

  /**
   * Options may be omitted or repeated; each flag is true when its Option appears at least once,
   * so TableColumn(n, VARCHAR, PRIMARY_KEY, PRIMARY_KEY) just sets isPrimaryKey.
   */
  public TableColumn(ColumnName name, Type type, Option ... options) {
    this.name = name;
    this.type = type;
    this.isPrimaryKey = hasOption(options, Option.PRIMARY_KEY);
    this.isParentKey = hasOption(options, Option.PARENT_KEY);
    this.isLargeObject = hasOption(options, Option.LARGE_OBJECT);
    this.useForOptimisticLocking = hasOption(options, Option.USE_FOR_OPTIMISTICAL_LOCKING);
    this.convertEmptyStringToNull = hasOption(options, Option.CONVERT_EMPTY_STRING_TO_NULL);
  }


  public ColumnName getName() {
    return name;
  }
  public Type getType() {
    return type;
  }

  public boolean isPrimaryKey() {
    return isPrimaryKey;
  }

  public boolean isParentForeignKey() {
    return isParentKey;
  }

  public boolean isLongCharacter() {
    if (type == Type.CLOB && isLargeObject) {
      return true;
    }
    return false;
  }

  public boolean isLongBinary() {
    if (type == Type.BLOB && isLargeObject) {
      return true;
    }
    return false;
  }

  /**
   * A BLOB without LARGE_OBJECT still counts as updatable, since only the combination of type and
   * flag excludes it.
   */
  public boolean isUpdatable() {
    if (!isPrimaryKey() && !isLongBinary() && !isLongCharacter()) {
      return true;
    }
    return false;
  }

  public boolean useForOptimisticLocking() {
    return useForOptimisticLocking;
  }

  public boolean convertEmptyStringToNull() {
    return convertEmptyStringToNull;
  }

  /**
   * Compares case-insensitively, so "ID" matches a column named id.
   */
  public boolean hasName(String columnName) {
    return name.getName().equalsIgnoreCase(columnName);
  }

  private static boolean hasOption(Option[] options, Option option) {
    if ((!ArrayUtils.isEmpty(options) && Arrays.asList(options).contains(option))) {
      return true;
    }
    return false;
  }

  /**
   * Renders the name, the type and the set flags separated by spaces; CONVERT_EMPTY_STRING_TO_NULL
   * is not included.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(name);
    builder.append(' ');
    builder.append(type);
    if (isPrimaryKey) {
      builder.append(' ');
      builder.append(Option.PRIMARY_KEY);
    }
    if (isParentKey) {
      builder.append(' ');
      builder.append(Option.PARENT_KEY);
    }
    if (isLargeObject) {
      builder.append(' ');
      builder.append(Option.LARGE_OBJECT);
    }
    if (useForOptimisticLocking) {
      builder.append(' ');
      builder.append(Option.USE_FOR_OPTIMISTICAL_LOCKING);
    }
    return builder.toString();
  }

}
