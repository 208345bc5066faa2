/*
 * Maps RestServiceClientFeatureData objects to rows of IWA_RestServiceClientFeature. Each row
 * holds its own key, the owning rest client's key as parent foreign key, and a Class string.
 * Reading and inserting address the three columns by the index of the array given to the
 * superclass. Updating binds the two data columns first and the feature key last.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.RestServiceClientFeatureData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The persistency service for objects of type RestServiceClientFeatureData class.
 */
@SuppressWarnings( "nls" )
public class DbRestServiceClientFeatureData extends DatabaseTableClassPersistencyService<RestServiceClientFeatureData>
{
  public static final String TABLENAME = "IWA_RestServiceClientFeature";
  public static final String QUERY_TABLENAME = "IWA_RestServiceClientFeature";
  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "RestClientFeatureId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * The parent foreign key has the same name as the primary key column of DbRestServiceClientData.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "RestClientId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_REST_CLIENT_FEATURE_ID = "RestClientFeatureId";
  public static final ColumnName COLUMN_REST_CLIENT_FEATURE_ID = new ColumnName(TABLENAME, COLUMN_NAME_REST_CLIENT_FEATURE_ID);
  private static final String COLUMN_NAME_REST_CLIENT_ID = "RestClientId";
  public static final ColumnName COLUMN_REST_CLIENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_REST_CLIENT_ID);
  private static final String COLUMN_NAME_CLASS = "Class";
  public static final ColumnName COLUMN_CLASS = new ColumnName(TABLENAME, COLUMN_NAME_CLASS);

  public DbRestServiceClientFeatureData(DatabasePersistencyService database)
  {
    // Column positions are 1 RestClientFeatureId, 2 RestClientId and 3 Class; the read and insert
    // indexes use these same positions.
    super(database, RestServiceClientFeatureData.class,
        PREFIX_TABLENAME,
        TABLENAME,
        QUERY_TABLENAME,
        KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME,
        PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String [] {PRIMARY_KEY_COLUMN_NAME
          , PARENT_FOREIGN_KEY_COLUMN_NAME
          , COLUMN_NAME_CLASS }, // columns
        new String [] {},
        new String [] {},
        null,
        null,
        null);
  }

  @Override
  protected RestServiceClientFeatureData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // The values go to the constructor by position as feature key, rest client key, Class. Class
    // is read with both flags false, the same as the first two flags used when it is written.
    return new RestServiceClientFeatureData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getString(result, 3, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, RestServiceClientFeatureData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The update binds RestClientId at 1, Class at 2 and the feature key at 3, whereas the insert
    // puts the key first.
    database.setLong(stmt, 1, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
    database.setString(stmt, 2, data.getClazz(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_CLASS);
    database.setLong(stmt, 3, data.getRestClientFeatureId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_FEATURE_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, RestServiceClientFeatureData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Because the insert follows the column array, index 2 here is the same RestClientId column
    // that createObjectFromResultSet reads at index 2.
    database.setLong(stmt, 1, data.getRestClientFeatureId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_FEATURE_ID);
    database.setLong(stmt, 2, data.getRestClientId(), TABLENAME + "." + COLUMN_NAME_REST_CLIENT_ID);
    database.setString(stmt, 3, data.getClazz(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_CLASS);
  }

  /**
   * The transaction parameter is unused by the three-argument versions, so these overloads pass
   * null; the write overloads lack a throws clause, which compiles only because
   * PersistencyException is unchecked.
   */
  @Override
  protected RestServiceClientFeatureData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(RestServiceClientFeatureData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(RestServiceClientFeatureData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
