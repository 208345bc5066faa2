/*
 * Describes one table column by combining two sources: result-set metadata at a column index, and
 * a metadata row carrying TYPE_NAME, DATA_TYPE, COLUMN_NAME, COLUMN_SIZE and COLUMN_DEF. During
 * initialization the database adapter normalizes the type id and name and resolves them to a type
 * object, which then decides how scale and the full type name are derived. Subclasses can override
 * how length and default value are read. The primary-key flag is only set from outside, through
 * setPrimaryKey.
 */
package ch.veltavan.ivy.db.internal.adapter;

import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.log.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Adapter to read Column meta data. IColumnInfo
 */
public class DefaultColumnInfo extends ColumnInfo
{

  private final static Logger LOGGER = Logger.getPackageLogger(DefaultColumnInfo.class);

  protected boolean isNullable;
  protected boolean isWritable;
  protected boolean isAutoIncrement;
  /**
   * Never read from the metadata; it stays false unless a caller sets it.
   */
  protected boolean isPrimaryKey = false;
  protected boolean isSigned;
  protected Object defaultValue;
  protected ITypeInfo type;
  protected String name;
  protected int scale;
  protected long length;
  protected String fullTypeName;
  protected String label;

  /**
   * Initialize the dataColumn from the resultset and the metaData.
   */
  @Override
  protected void initialize(DefaultDatabaseAdapter dbAdapter, int column, ResultSetMetaData tableMetaData, ResultSet columnResult) throws SQLException
  {
    label = tableMetaData.getColumnLabel(column);
    // Only columnNullable (1) counts as nullable; columnNullableUnknown (2) yields false.
    isNullable = (tableMetaData.isNullable(column) == 1);
    isWritable = tableMetaData.isWritable(column) || tableMetaData.isDefinitelyWritable(column);

    String typeName = columnResult.getString("TYPE_NAME").toUpperCase();
    String columnTypeName = tableMetaData.getColumnTypeName(column);

    int typeId = columnResult.getInt("DATA_TYPE");
    int columnTypeId = tableMetaData.getColumnType(column);

    LOGGER.debug("Type {0}/{1} type name {2}/{3}", typeId, columnTypeId, typeName, columnTypeName);

    // Let the database adapter normalize the type id and name
    typeId = dbAdapter.convertType(typeId, typeName);
    // Runs after convertType because it receives the already normalized id. The metadata-side id
    // and name read above only appear in the debug log.
    typeName = dbAdapter.convertTypeName(typeId, typeName);

    type = dbAdapter.getType(typeId, typeName);

    if (type.isNumeric())
    {
      if (type.isFixedPointNumber())
      {
        scale = tableMetaData.getScale(column);
      }
      else
      {
        scale = 0;
      }
      isSigned = tableMetaData.isSigned(column);
    }
    else
    {
      // Integer.MIN_VALUE marks non-numeric columns, telling them apart from floating-point and
      // integer types, which get 0.
      scale = Integer.MIN_VALUE;
      isSigned = false;
    }

    name = columnResult.getString("COLUMN_NAME");
    isAutoIncrement = tableMetaData.isAutoIncrement(column);

    // Subclasses may read the field length of a column differently
    length = readColumnLength(columnResult);
    // This check runs only when JVM assertions are enabled.
    assert length >= 0 : "Length must be greater or equal 0";

    defaultValue = readColumnDefaultValue(columnResult, typeId);
    // Must come last, because it reads the type, length and scale set above.
    fullTypeName = buildFullTypeName();

    LOGGER.debug("Analyze column ''{0}'' type ''{1}'' type name ''{2}'' length ''{3}'' scale ''{4}'' isNullable ''{5}''", name, typeId, typeName,
            length, scale, isNullable);
  }

  protected String buildFullTypeName()
  {
    StringBuilder fullName = new StringBuilder();
    fullName.append(type.getName());

    // Only types with a length or precision get brackets. For example, length 10 and scale 2 on a
    // fixed-point type give NAME(10,2), while a non-fixed-point type with length 255 gives
    // NAME(255).
    if (type.hasLengthOrPrecision())
    {
      fullName.append('(');
      fullName.append(length);
      
      if (type.isFixedPointNumber())
      {
        fullName.append(',');
        fullName.append(scale);
      }
      fullName.append(')');
    }

    return fullName.toString();
  }

  @Override
  public Object getDefaultValue()
  {
    return defaultValue;
  }

  @Override
  public long getLength()
  {
    return length;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public ITypeInfo getType()
  {
    return type;
  }

  @Override
  public boolean isAutoIncrement()
  {
    return isAutoIncrement;
  }

  @Override
  public boolean isNullable()
  {
    return isNullable;
  }

  @Override
  public boolean isPrimaryKey()
  {
    return isPrimaryKey;
  }

  @Override
  public boolean isWritable()
  {
    return isWritable;
  }

  @Override
  public String getFullTypeName()
  {
    return fullTypeName;
  }

  @Override
  public int getScale()
  {
    return scale;
  }

  @Override
  public boolean isSigned()
  {
    return isSigned;
  }

  @Override
  public String getLabel()
  {
    return label;
  }

  @Override
  public void setPrimaryKey(boolean primaryKey)
  {
    this.isPrimaryKey = primaryKey;
  }

  @Override
  public void setAutoIncrement(boolean _auto_increment)
  {
    this.isAutoIncrement = _auto_increment;
  }

  @Override
  protected long readColumnLength(ResultSet columnResult) throws SQLException
  {
    return columnResult.getLong("COLUMN_SIZE");
  }

  @Override
  protected String readColumnDefaultValue(ResultSet columnResult, int columnType) throws SQLException
  {
    // Returns the column's default as text exactly as the metadata row provides it, including null
    // for a SQL NULL.
    return columnResult.getString("COLUMN_DEF");
  }
}
