/*
 * Maps ExternalDatabaseConfigurationData objects to rows of the IWA_ExternalDatabase table. Each
 * row records a connection setup for an application: the parent external database and environment
 * ids, a display name, connection URL, driver, user name, password, access flags, connection limit
 * and auto-commit flag. The constructor passes the twelve-column layout to the
 * DatabaseTableClassPersistencyService base. The base calls the overrides here to read rows and to
 * bind insert and update statements. The password is the one field that passes through the
 * database service's encode on write and decode on read, and both steps take the current
 * transaction.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbExternalDatabaseConfigurationData extends
        DatabaseTableClassPersistencyService<ExternalDatabaseConfigurationData>
{
  public final static String TABLENAME = "IWA_ExternalDatabase";
  public final static String QUERY_TABLENAME = TABLENAME;
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "ExternalDatabaseId";
  /**
   * Same column as COLUMN_EXTERNAL_DATABASE_ID. PARENT_FOREIGN_KEY_COLUMN also equals
   * COLUMN_APPLICATION_ID, so the parent relation here is the application and not
   * ParentExternalDatabaseId.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);;
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);;

  private final static String COLUMN_NAME_EXTERNAL_DATABASE_ID = "ExternalDatabaseId";
  public final static ColumnName COLUMN_EXTERNAL_DATABASE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_EXTERNAL_DATABASE_ID);;
  /**
   * The ParentExternalDatabaseId column is an ordinary data column here. The base class is given
   * ApplicationId as the parent key instead.
   */
  private final static String COLUMN_NAME_PARENT_EXTERNAL_DATABASE_ID = "ParentExternalDatabaseId";
  public final static ColumnName COLUMN_PARENT_EXTERNAL_DATABASE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_PARENT_EXTERNAL_DATABASE_ID);;
  private final static String COLUMN_NAME_ENVIRONMENT_ID = "EnvironmentId";
  public final static ColumnName COLUMN_ENVIRONMENT_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_ENVIRONMENT_ID);;
  private final static String COLUMN_NAME_USER_FRIENDLY_NAME = "UserFriendlyName";
  public final static ColumnName COLUMN_USER_FRIENDLY_NAME = new ColumnName(TABLENAME,
          COLUMN_NAME_USER_FRIENDLY_NAME);;
  private final static String COLUMN_NAME_CONNECTION_URL = "ConnectionUrl";
  public final static ColumnName COLUMN_CONNECTION_URL = new ColumnName(TABLENAME,
          COLUMN_NAME_CONNECTION_URL);;
  private final static String COLUMN_NAME_DRIVER_NAME = "DriverName";
  public final static ColumnName COLUMN_DRIVER_NAME = new ColumnName(TABLENAME,
          COLUMN_NAME_DRIVER_NAME);;
  private final static String COLUMN_NAME_USER_NAME = "UserName";
  public final static ColumnName COLUMN_USER_NAME = new ColumnName(TABLENAME,
          COLUMN_NAME_USER_NAME);;
  private final static String COLUMN_NAME_USER_PASSWORD = "UserPassword";
  public final static ColumnName COLUMN_USER_PASSWORD = new ColumnName(TABLENAME,
          COLUMN_NAME_USER_PASSWORD);;
  private final static String COLUMN_NAME_ACCESS_FLAGS = "AccessFlags";
  public final static ColumnName COLUMN_ACCESS_FLAGS = new ColumnName(TABLENAME,
          COLUMN_NAME_ACCESS_FLAGS);;
  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  
  /**
   * COLUMN_NAME_APPLICATION_ID is declared after the other columns, but it sits second in the
   * constructor's column array, and that array order is what decides its position 2.
   */
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);;
  private final static String COLUMN_NAME_MAX_NUMBER_OF_CONNECTIONS = "MaxNumberOfConnections";
  public final static ColumnName COLUMN_MAX_NUMBER_OF_CONNECTIONS = new ColumnName(TABLENAME,
          COLUMN_NAME_MAX_NUMBER_OF_CONNECTIONS);;
  private final static String COLUMN_NAME_AUTO_COMMIT_ENABLED = "AutoCommitEnabled";
  public final static ColumnName COLUMN_AUTO_COMMIT_ENABLED = new ColumnName(TABLENAME,
          COLUMN_NAME_AUTO_COMMIT_ENABLED);;

  public DbExternalDatabaseConfigurationData(DatabasePersistencyService database)
  {
    // The array order is key, application id, parent id, environment id, display name, URL,
    // driver, user name, password, access flags, max connections, auto-commit. Positions 1 to 12
    // in createObjectFromResultSet and in the insert binding follow it one to one.
    super(database, ExternalDatabaseConfigurationData.class, PREFIX_TABLENAME, TABLENAME,
            QUERY_TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[] { COLUMN_NAME_EXTERNAL_DATABASE_ID, COLUMN_NAME_APPLICATION_ID,
                    COLUMN_NAME_PARENT_EXTERNAL_DATABASE_ID,
                    COLUMN_NAME_ENVIRONMENT_ID, COLUMN_NAME_USER_FRIENDLY_NAME,
                    COLUMN_NAME_CONNECTION_URL, COLUMN_NAME_DRIVER_NAME, COLUMN_NAME_USER_NAME,
                    COLUMN_NAME_USER_PASSWORD, COLUMN_NAME_ACCESS_FLAGS,
                    COLUMN_NAME_MAX_NUMBER_OF_CONNECTIONS, COLUMN_NAME_AUTO_COMMIT_ENABLED },
            new String[] {}, new String[] {}, null, null, null);
  }

  @Override
  protected ExternalDatabaseConfigurationData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Reads positions 1 to 12 in array order: four longs, four strings, the password string, two
    // ints and a native boolean. The password at 9 is decoded with the given transaction before
    // reaching the object, and in the transaction-free overload that transaction is null.
    return new ExternalDatabaseConfigurationData(database.getLong(result, 1),
            database.getLong(result, 2), database.getLong(result, 3), database.getLong(result,
                    4), database.getString(result, 5, false, true), database.getString(result, 6,
                    false, true),
            database.getString(result, 7, false, true), database.getString(result, 8, true, false),
            database.decode(transaction, database.getString(result, 9, true, false)), database.getInt(result,
                    10),
            database.getInt(result, 11), database.getNativeBoolean(result, 12));
  }

  /**
   * The update fills the eleven non-key columns at positions 1 to 11 and binds the
   * ExternalDatabaseId key last at 12. Every other column therefore sits one position lower than
   * in the insert.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ExternalDatabaseConfigurationData data,
          PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "."
            + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 2, data.getParentExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_PARENT_EXTERNAL_DATABASE_ID);
    database.setLong(stmt, 3, data.getEnvironmentId(), TABLENAME + "."
            + COLUMN_NAME_ENVIRONMENT_ID);
    // The first two boolean arguments of each setString match the two passed to getString for the
    // same column when reading. For example, UserFriendlyName uses false,true in both places. Keep
    // them in step.
    database.setString(stmt, 4, data.getUserFriendlyName(), false, true, false, 40, TABLENAME + "."
            + COLUMN_NAME_USER_FRIENDLY_NAME);
    database.setString(stmt, 5, data.getConnectionUrl(), false, true, false, 2000, TABLENAME + "."
            + COLUMN_NAME_CONNECTION_URL);
    database.setString(stmt, 6, data.getDriverName(), false, true, false, 200, TABLENAME + "."
            + COLUMN_NAME_DRIVER_NAME);
    // The number after the boolean arguments differs per column: 40 for the display name and user
    // name, 2000 for the URL and 200 for the driver. The insert passes the same values.
    database.setString(stmt, 7, data.getUserName(), true, false, false, 40, TABLENAME + "."
            + COLUMN_NAME_USER_NAME);
    // The password is passed through encode with the transaction and 200 before binding, and the
    // same 200 is given to setString. Change both numbers together, and also the insert binding.
    database.setString(stmt, 8, database.encode(transaction, data.getUserPassword(), 200), true, false, false,
            200, TABLENAME + "." + COLUMN_NAME_USER_PASSWORD);
    database.setInt(stmt, 9, data.getAccessFlags(), TABLENAME + "." + COLUMN_NAME_ACCESS_FLAGS);
    database.setInt(stmt, 10, data.getMaxNumberOfConnections(), TABLENAME + "."
            + COLUMN_NAME_MAX_NUMBER_OF_CONNECTIONS);
    // AutoCommitEnabled uses setNativeBoolean, which pairs with getNativeBoolean at position 12
    // when reading.
    database.setNativeBoolean(stmt, 11, data.getAutoCommitEnabled(), TABLENAME + "."
            + COLUMN_NAME_AUTO_COMMIT_ENABLED);
    // The key comes last, after all data columns.
    database.setLong(stmt, 12, data.getExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ExternalDatabaseConfigurationData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds the key first and the remaining columns in constructor order. The key value
    // is taken from the object.
    database.setLong(stmt, 1, data.getExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_EXTERNAL_DATABASE_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "."
            + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 3, data.getParentExternalDatabaseId(), TABLENAME + "."
            + COLUMN_NAME_PARENT_EXTERNAL_DATABASE_ID);
    database.setLong(stmt, 4, data.getEnvironmentId(), TABLENAME + "."
            + COLUMN_NAME_ENVIRONMENT_ID);
    database.setString(stmt, 5, data.getUserFriendlyName(), false, true, false, 40, TABLENAME + "."
            + COLUMN_NAME_USER_FRIENDLY_NAME);
    database.setString(stmt, 6, data.getConnectionUrl(), false, true, false, 2000, TABLENAME + "."
            + COLUMN_NAME_CONNECTION_URL);
    database.setString(stmt, 7, data.getDriverName(), false, true, false, 200, TABLENAME + "."
            + COLUMN_NAME_DRIVER_NAME);
    database.setString(stmt, 8, data.getUserName(), true, false, false, 40, TABLENAME + "."
            + COLUMN_NAME_USER_NAME);
    // Encoded exactly as in the update, so rows written by either path decode the same way when
    // read.
    database.setString(stmt, 9, database.encode(transaction, data.getUserPassword(), 200), true, false, false,
            200, TABLENAME + "." + COLUMN_NAME_USER_PASSWORD);
    database.setInt(stmt, 10, data.getAccessFlags(), TABLENAME + "." + COLUMN_NAME_ACCESS_FLAGS);
    database.setInt(stmt, 11, data.getMaxNumberOfConnections(), TABLENAME + "."
            + COLUMN_NAME_MAX_NUMBER_OF_CONNECTIONS);
    database.setNativeBoolean(stmt, 12, data.getAutoCommitEnabled(), TABLENAME + "."
            + COLUMN_NAME_AUTO_COMMIT_ENABLED);
  }

  @Override
  protected ExternalDatabaseConfigurationData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Passes null as the transaction. The delegate hands it to decode for the password, so the
    // password is decoded without a transaction here.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(ExternalDatabaseConfigurationData data, PreparedStatement stmt)
  {
    // Delegates with a null transaction, which reaches encode for the password column.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(ExternalDatabaseConfigurationData data, PreparedStatement stmt)
  {
    // Delegates inserts with a null transaction, which also reaches encode for the password.
    writeDataToInsertStatement(null, data, stmt);
  }
}
