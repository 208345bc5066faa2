/*
 * Maps ExternalDatabaseConfigurationPropertyData objects to rows of the
 * IWA_ExternalDatabaseProperty table. Each row holds a long key, the id of its external database,
 * a property name and a CLOB value. The constructor tells the DatabaseTableClassPersistencyService
 * base that ExternalDatabaseId is the parent key, so these rows hang under external database
 * configurations, not directly under an application. The base calls the overrides here to read
 * rows and to bind insert and update statements. Their positions follow the constructor's column
 * array.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationPropertyData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbExternalDatabaseConfigurationPropertyData extends
        DatabaseTableClassPersistencyService<ExternalDatabaseConfigurationPropertyData>
{
  public final static String TABLENAME = "IWA_ExternalDatabaseProperty";
  public final static String QUERY_TABLENAME = TABLENAME;
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "ExternalDatabasePropertyId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);;
  /**
   * The parent key is ExternalDatabaseId, the key column of IWA_ExternalDatabase, unlike the other
   * property table, which uses ApplicationId.
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ExternalDatabaseId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);;

  /**
   * The constants declare the parent id before the property id. The constructor array reverses
   * that, and only the array order sets the read and insert positions.
   */
  private final static String COLUMN_NAME_EXTERNAL_DATABASE_ID = "ExternalDatabaseId";
  public final static ColumnName COLUMN_EXTERNAL_DATABASE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_EXTERNAL_DATABASE_ID);;
  private final static String COLUMN_NAME_EXTERNAL_DATABASE_PROPERTY_ID = "ExternalDatabasePropertyId";
  public final static ColumnName COLUMN_EXTERNAL_DATABASE_PROPERTY_ID = new ColumnName(
          TABLENAME, COLUMN_NAME_EXTERNAL_DATABASE_PROPERTY_ID);;
  private final static String COLUMN_NAME_PROPERTY_NAME = "PropertyName";
  public final static ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME,
          COLUMN_NAME_PROPERTY_NAME);;
  private final static String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";
  public final static ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME,
          COLUMN_NAME_PROPERTY_VALUE);;

  public DbExternalDatabaseConfigurationPropertyData(DatabasePersistencyService database)
  {
    // The array order is property id, external database id, name, value, giving positions 1 to 4.
    super(database, ExternalDatabaseConfigurationPropertyData.class, PREFIX_TABLENAME, TABLENAME,
            QUERY_TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[] { COLUMN_NAME_EXTERNAL_DATABASE_PROPERTY_ID, COLUMN_NAME_EXTERNAL_DATABASE_ID,
                    COLUMN_NAME_PROPERTY_NAME, COLUMN_NAME_PROPERTY_VALUE }, new String[] {},
            new String[] {}, null, null, null);
  }

  @Override
  protected ExternalDatabaseConfigurationPropertyData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Position 1 is the property id and 2 the external database id, following the constructor
    // array. The value at 4 is read as a CLOB.
    return new ExternalDatabaseConfigurationPropertyData(database.getLong(result, 1),
            database.getLong(result, 2), database.getString(result, 3, false, false),
            database.getClob(result, 4, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ExternalDatabaseConfigurationPropertyData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The update binds the parent id, name and value at 1 to 3 and puts the property key last at
    // 4.
    database.setLong(stmt, 1, data.getExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_ID);
    // The 255 given for PropertyName is larger than the 50 used for the same column name in
    // IWA_ApplicationProperty. Keep it equal to the insert binding here.
    database.setString(stmt, 2, data.getPropertyName(), false, false, false, 255, TABLENAME + "."
            + COLUMN_NAME_PROPERTY_NAME);
    database.setClob(stmt, 3,  data.getPropertyValue(), false, false, TABLENAME + "."
            + COLUMN_NAME_PROPERTY_VALUE);
    database.setLong(stmt, 4, data.getExternalDatabasePropertyId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_PROPERTY_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ExternalDatabaseConfigurationPropertyData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds the property key first, then the parent id, name and value, in constructor
    // order.
    database.setLong(stmt, 1, data.getExternalDatabasePropertyId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_PROPERTY_ID);
    database.setLong(stmt, 2, data.getExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_ID);
    database.setString(stmt, 3, data.getPropertyName(), false, false, false, 255, TABLENAME + "."
            + COLUMN_NAME_PROPERTY_NAME);
    database.setClob(stmt, 4, data.getPropertyValue(), false, false, TABLENAME + "."
            + COLUMN_NAME_PROPERTY_VALUE);
  }

  @Override
  protected ExternalDatabaseConfigurationPropertyData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Transaction-free read that passes null. The delegate never uses the transaction.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(ExternalDatabaseConfigurationPropertyData data, PreparedStatement stmt)
  {
    // Delegates with a null transaction, giving the same bindings as the transactional update.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(ExternalDatabaseConfigurationPropertyData data, PreparedStatement stmt)
  {
    // Delegates inserts with a null transaction, which none of the setter calls read.
    writeDataToInsertStatement(null, data, stmt);
  }
}
