/*
 * Maps SystemPropertyData to the table IWA_SystemProperty, which has a VARCHAR primary key
 * PropertyName and a CLOB column PropertyValue. The superclass receives the table definition. This
 * class supplies the row mapping: it builds objects from result set rows and binds fields to
 * update and insert statements by parameter index.
 */
package ch.veltavan.ivy.persistence.db.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.db.data.SystemPropertyData;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbSystemPropertyData extends DatabaseTableClassPersistencyService<SystemPropertyData>
{
  public static final String TABLENAME = "IWA_SystemProperty";
  
  /**
   * The primary-key name and the property-name column name are the same string, so
   * PRIMARY_KEY_COLUMN and COLUMN_PROPERTY_NAME name one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "PropertyName";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_PROPERTY_NAME = "PropertyName";
  public static final ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_NAME);
  private static final String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";
  public static final ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_VALUE);
  
  public DbSystemPropertyData(DatabasePersistencyService database)
  {
    // The key type is STRING because the property name itself is the primary key.
    super(database, SystemPropertyData.class, 
            new Table(TABLENAME, KeyType.STRING,
                    Arrays.asList(
                      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, TableColumn.Option.PRIMARY_KEY),
                      new TableColumn(COLUMN_PROPERTY_VALUE, TableColumn.Type.CLOB)
                    )
            ));
  }

  @Override
  protected SystemPropertyData createObjectFromResultSet(ResultSet rs)
          throws PersistencyException, SQLException
  {
    // Reads the property name as a string and the value as a CLOB by column name, and builds a new
    // SystemPropertyData from them.
    return new SystemPropertyData(database.getString(rs, COLUMN_NAME_PROPERTY_NAME, false, false), 
            database.getClob(rs, COLUMN_NAME_PROPERTY_VALUE, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(SystemPropertyData data, PreparedStatement pstm)
  {
    // Binds the value at index 1 and the name at index 2, the reverse of insert; these indexes
    // must match the placeholder order of the update statement.
    database.setClob(pstm, 1, data.getPropertyValue(), false, false, COLUMN_PROPERTY_VALUE);
    database.setString(pstm, 2, data.getPropertyName(), false, false, false, 200, PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(SystemPropertyData data, PreparedStatement pstm)
  {
    // Binds the name first and the value second, the same order as the columns in the table
    // definition.
    database.setString(pstm, 1, data.getPropertyName(), false, false, false, 200, PRIMARY_KEY_COLUMN);
    database.setClob(pstm, 2, data.getPropertyValue(), false, false, COLUMN_PROPERTY_VALUE);
  }
}
