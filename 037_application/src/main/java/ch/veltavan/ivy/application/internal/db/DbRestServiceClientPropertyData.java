/*
 * Maps RestServiceClientPropertyData objects, each a named value with an IsPassword flag owned by
 * one rest client, to rows of IWA_RestServiceClientProperty. The constructor fixes five column
 * positions in the array it passes to the superclass. createObjectFromResultSet and the insert
 * writer use those positions one for one. The update writer binds the four non-key columns first
 * and the key last. A new column must be added to the array, both writers and the reader, at
 * matching indexes.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.RestServiceClientPropertyData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The persistency service for objects of type RestServiceClientPropertyData class.
 */
@SuppressWarnings( "nls" )
public class DbRestServiceClientPropertyData extends DatabaseTableClassPersistencyService<RestServiceClientPropertyData>
{
  public static final String TABLENAME = "IWA_RestServiceClientProperty";
  public static final String QUERY_TABLENAME = "IWA_RestServiceClientProperty";
  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "RestClientPropertyId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * As with the feature table, the parent foreign key has the same name as the rest client table's
   * primary key.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "RestClientId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_REST_CLIENT_PROPERTY_ID = "RestClientPropertyId";
  public static final ColumnName COLUMN_REST_CLIENT_PROPERTY_ID = new ColumnName(TABLENAME, COLUMN_NAME_REST_CLIENT_PROPERTY_ID);
  private static final String COLUMN_NAME_REST_CLIENT_ID = "RestClientId";
  public static final ColumnName COLUMN_REST_CLIENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_REST_CLIENT_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_VALUE = "Value";
  public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);
  /**
   * IsPassword is the only non-text, non-key column; it is read and written with the native
   * boolean methods.
   */
  private static final String COLUMN_NAME_IS_PASSWORD = "IsPassword";
  public static final ColumnName COLUMN_IS_PASSWORD = new ColumnName(TABLENAME, COLUMN_NAME_IS_PASSWORD);

  public DbRestServiceClientPropertyData(DatabasePersistencyService database)
  {
    // Column positions are 1 RestClientPropertyId, 2 RestClientId, 3 Name, 4 Value and 5
    // IsPassword.
    super(database, RestServiceClientPropertyData.class,
        PREFIX_TABLENAME,
        TABLENAME,
        QUERY_TABLENAME,
        KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME,
        PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String [] {PRIMARY_KEY_COLUMN_NAME
          , PARENT_FOREIGN_KEY_COLUMN_NAME
          , COLUMN_NAME_NAME
          , COLUMN_NAME_VALUE
          , COLUMN_NAME_IS_PASSWORD }, // columns
        new String [] {},
        new String [] {},
        null,
        null,
        null);
  }

  @Override
  protected RestServiceClientPropertyData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // The values go to the constructor by position in the column-array order. Name and Value are
    // read with both flags false, matching the first two flags used when they are written.
    return new RestServiceClientPropertyData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getString(result, 3, false, false),
      database.getString(result, 4, false, false),
      database.getNativeBoolean(result, 5));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, RestServiceClientPropertyData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Update indexes are shifted down by one from the insert: RestClientId at 1, through
    // IsPassword at 4, and then the property key at 5.
    database.setLong(stmt, 1, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    // Value is given 1024 and Name 200 in both writers, so a change to either number must be made
    // in both places.
    database.setString(stmt, 3, data.getValue(), false, false, false, 1024, TABLENAME + "." + COLUMN_NAME_VALUE);
    database.setNativeBoolean(stmt, 4, data.getIsPassword(), TABLENAME + "." + COLUMN_NAME_IS_PASSWORD);
    database.setLong(stmt, 5, data.getRestClientPropertyId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_PROPERTY_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, RestServiceClientPropertyData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The insert binds all five columns in column-array order, key first, mirroring the read
    // indexes.
    database.setLong(stmt, 1, data.getRestClientPropertyId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_PROPERTY_ID);
    database.setLong(stmt, 2, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 4, data.getValue(), false, false, false, 1024, TABLENAME + "." + COLUMN_NAME_VALUE);
    database.setNativeBoolean(stmt, 5, data.getIsPassword(), TABLENAME + "." + COLUMN_NAME_IS_PASSWORD);
  }

  /**
   * The three-argument methods never read the transaction, so null is passed. The write overloads
   * compile without a throws clause only because PersistencyException is unchecked.
   */
  @Override
  protected RestServiceClientPropertyData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(RestServiceClientPropertyData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(RestServiceClientPropertyData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
