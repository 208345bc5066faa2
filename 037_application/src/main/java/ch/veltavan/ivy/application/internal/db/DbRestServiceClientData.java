/*
 * Maps RestServiceClientData objects to rows of the IWA_RestServiceClient table and back, on top
 * of the generic table persistency service it extends. The constructor gives the superclass the
 * table name, the key names and an ordered column list. createObjectFromResultSet rebuilds an
 * object from one result row by column position. The two write methods bind an object's fields to
 * a prepared insert or update statement. The column list, the read indexes and the insert bind
 * indexes share one order, and the update order moves the key to the end, so adding or moving a
 * column means editing all four places together.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.RestServiceClientData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The persistency service for objects of type RestServiceClientData class.
 */
@SuppressWarnings( "nls" )
public class DbRestServiceClientData extends DatabaseTableClassPersistencyService<RestServiceClientData>
{
  /**
   * TABLENAME and QUERY_TABLENAME hold the same value, and PREFIX_TABLENAME is its leading part;
   * the superclass receives all three as separate arguments.
   */
  public static final String TABLENAME = "IWA_RestServiceClient";
  public static final String QUERY_TABLENAME = "IWA_RestServiceClient";
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * The primary key has the same name as the RestClientId column, and the parent foreign key has
   * the same name as ApplicationId, so the column array lists each of them once, as its first two
   * entries.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "RestClientId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_REST_CLIENT_ID = "RestClientId";
  public static final ColumnName COLUMN_REST_CLIENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_REST_CLIENT_ID);
  private static final String COLUMN_NAME_PARENT_REST_CLIENT_ID = "ParentRestClientId";
  public static final ColumnName COLUMN_PARENT_REST_CLIENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_PARENT_REST_CLIENT_ID);
  private static final String COLUMN_NAME_UUID = "UUID";
  public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_ENVIRONMENT_ID = "EnvironmentId";
  public static final ColumnName COLUMN_ENVIRONMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_ENVIRONMENT_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  private static final String COLUMN_NAME_URI = "URI";
  public static final ColumnName COLUMN_URI = new ColumnName(TABLENAME, COLUMN_NAME_URI);

  public DbRestServiceClientData(DatabasePersistencyService database)
  {
    // The column array sets the positions the rest of the class relies on: 1 RestClientId, 2
    // ApplicationId, 3 ParentRestClientId, 4 UUID, 5 EnvironmentId, 6 Name, 7 Description, 8 URI.
    super(database, RestServiceClientData.class,
        PREFIX_TABLENAME,
        TABLENAME,
        QUERY_TABLENAME,
        KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME,
        PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String [] {PRIMARY_KEY_COLUMN_NAME
          , PARENT_FOREIGN_KEY_COLUMN_NAME
          , COLUMN_NAME_PARENT_REST_CLIENT_ID
          , COLUMN_NAME_UUID
          , COLUMN_NAME_ENVIRONMENT_ID
          , COLUMN_NAME_NAME
          , COLUMN_NAME_DESCRIPTION
          , COLUMN_NAME_URI }, // columns
        new String [] {},
        new String [] {},
        null,
        null,
        null);
  }

  @Override
  protected RestServiceClientData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Values are read by index and passed by position, so the constructor's parameters must follow
    // the column-array order. The two flags read for Description and URI match the first two flags
    // the write methods pass for the same columns.
    return new RestServiceClientData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getLong(result, 3),
      database.getString(result, 4, false, false),
      database.getLong(result, 5),
      database.getString(result, 6, false, false),
      database.getString(result, 7, false, true),
      database.getString(result, 8, true, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, RestServiceClientData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The update binds the seven non-key columns at 1 to 7 in column-array order and then
    // RestClientId at 8, so the update statement's placeholders must end with the key.
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 2, data.getParentRestClientId(), TABLENAME + "." + COLUMN_NAME_PARENT_REST_CLIENT_ID);
    // Each string column gets its own number: 36 for UUID, 200 for Name, 2000 for Description and
    // 1024 for URI. The insert passes the same numbers.
    database.setString(stmt, 3, data.getUUID(), false, false, false, 36, TABLENAME + "." + COLUMN_NAME_UUID);
    database.setLong(stmt, 4, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
    database.setString(stmt, 5, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 6, data.getDescription(), false, true, true, 2000, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 7, data.getURI(), true, false, false, 1024, TABLENAME + "." + COLUMN_NAME_URI);
    database.setLong(stmt, 8, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, RestServiceClientData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The insert binds all eight columns in exactly the column-array order, key first, so bind
    // index n names the same column as read index n.
    database.setLong(stmt, 1, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 3, data.getParentRestClientId(), TABLENAME + "." + COLUMN_NAME_PARENT_REST_CLIENT_ID);
    database.setString(stmt, 4, data.getUUID(), false, false, false, 36, TABLENAME + "." + COLUMN_NAME_UUID);
    database.setLong(stmt, 5, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
    database.setString(stmt, 6, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 7, data.getDescription(), false, true, true, 2000, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 8, data.getURI(), true, false, false, 1024, TABLENAME + "." + COLUMN_NAME_URI);
  }

  /**
   * The three-argument methods never read the transaction, so these overloads pass null. The write
   * overloads declare no PersistencyException, which compiles only because that exception is
   * unchecked.
   */
  @Override
  protected RestServiceClientData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(RestServiceClientData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(RestServiceClientData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
