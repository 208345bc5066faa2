/*
 * Maps WebServiceData objects to rows of IWA_WebService, with the owning application's key as
 * parent foreign key. The row mixes plain strings, two CLOB columns, a native boolean and two int
 * columns. The constructor passes the superclass a twelve-entry column array that fixes each
 * column's position. createObjectFromResultSet reads those positions in order, and the insert
 * writer binds them in the same order. The update writer binds the eleven non-key columns first
 * and the WebServiceId key last. Each column's type-specific get and set calls must agree in type
 * and flags, so changing a column's type means editing the reader and both writers.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.WebServiceData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The persistency service for objects of type WebServiceData class.
 */
@SuppressWarnings( "nls" )
public class DbWebServiceData extends DatabaseTableClassPersistencyService<WebServiceData>
{
  public static final String TABLENAME = "IWA_WebService";
  public static final String QUERY_TABLENAME = "IWA_WebService";
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * The primary key and parent foreign key have the same names as the WebServiceId and
   * ApplicationId columns, so the column array starts with those two and does not repeat them.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "WebServiceId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_WEB_SERVICE_ID = "WebServiceId";
  public static final ColumnName COLUMN_WEB_SERVICE_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_GENERATION_IDENTIFIER = "GenerationIdentifier";
  public static final ColumnName COLUMN_GENERATION_IDENTIFIER = new ColumnName(TABLENAME, COLUMN_NAME_GENERATION_IDENTIFIER);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  private static final String COLUMN_NAME_TAG = "Tag";
  public static final ColumnName COLUMN_TAG = new ColumnName(TABLENAME, COLUMN_NAME_TAG);
  private static final String COLUMN_NAME_WSDL_URL = "WsdlUrl";
  public static final ColumnName COLUMN_WSDL_URL = new ColumnName(TABLENAME, COLUMN_NAME_WSDL_URL);
  private static final String COLUMN_NAME_TRANSPORT_SESSION = "TransportSession";
  public static final ColumnName COLUMN_TRANSPORT_SESSION = new ColumnName(TABLENAME, COLUMN_NAME_TRANSPORT_SESSION);
  private static final String COLUMN_NAME_SESSION_HANDLING_MODE = "SessionHandlingMode";
  public static final ColumnName COLUMN_SESSION_HANDLING_MODE = new ColumnName(TABLENAME, COLUMN_NAME_SESSION_HANDLING_MODE);
  private static final String COLUMN_NAME_WEB_SERVICE_FRAMEWORK = "WebServiceFramework";
  public static final ColumnName COLUMN_WEB_SERVICE_FRAMEWORK = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_FRAMEWORK);
  private static final String COLUMN_NAME_GENERATION_PROPERTIES_VERSION = "GenerationPropertiesVersion";
  public static final ColumnName COLUMN_GENERATION_PROPERTIES_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_GENERATION_PROPERTIES_VERSION);
  private static final String COLUMN_NAME_GENERATION_PROPERTIES = "GenerationProperties";
  public static final ColumnName COLUMN_GENERATION_PROPERTIES = new ColumnName(TABLENAME, COLUMN_NAME_GENERATION_PROPERTIES);

  public DbWebServiceData(DatabasePersistencyService database)
  {
    // Column positions: 1 WebServiceId, 2 ApplicationId, 3 GenerationIdentifier, 4 Name, 5
    // Description, 6 Tag, 7 WsdlUrl, 8 TransportSession, 9 SessionHandlingMode, 10
    // WebServiceFramework, 11 GenerationPropertiesVersion, 12 GenerationProperties.
    super(database, WebServiceData.class,
        PREFIX_TABLENAME,
        TABLENAME,
        QUERY_TABLENAME,
        KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME,
        PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String [] {PRIMARY_KEY_COLUMN_NAME
          , PARENT_FOREIGN_KEY_COLUMN_NAME
          , COLUMN_NAME_GENERATION_IDENTIFIER
          , COLUMN_NAME_NAME
          , COLUMN_NAME_DESCRIPTION
          , COLUMN_NAME_TAG
          , COLUMN_NAME_WSDL_URL
          , COLUMN_NAME_TRANSPORT_SESSION
          , COLUMN_NAME_SESSION_HANDLING_MODE
          , COLUMN_NAME_WEB_SERVICE_FRAMEWORK
          , COLUMN_NAME_GENERATION_PROPERTIES_VERSION
          , COLUMN_NAME_GENERATION_PROPERTIES }, // columns
        new String [] {},
        new String [] {},
        null,
        null,
        null);
  }

  @Override
  protected WebServiceData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Each index uses the getter for its column's type: CLOB at 5 and 12, native boolean at 8, int
    // at 9 and 11, long at 1 and 2, and string elsewhere. Tag and GenerationProperties are the
    // only columns read with a true first flag, and the writers pass a true first flag for them
    // too.
    return new WebServiceData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getString(result, 3, false, false),
      database.getString(result, 4, false, false),
      database.getClob(result, 5, false, false),
      database.getString(result, 6, true, false),
      database.getString(result, 7, false, false),
      database.getNativeBoolean(result, 8),
      database.getInt(result, 9),
      database.getString(result, 10, false, false),
      database.getInt(result, 11),
      database.getClob(result, 12, true, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServiceData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The update binds the eleven non-key columns at 1 to 11 in column-array order and then
    // WebServiceId at 12; every data column sits one index lower than in the insert.
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setString(stmt, 2, data.getGenerationIdentifier(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_GENERATION_IDENTIFIER);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    // Description and GenerationProperties go through setClob, which takes no number, unlike
    // setString. Their two flags equal the two read flags for the same column.
    database.setClob(stmt, 4, data.getDescription(), false, false, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 5, data.getTag(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_TAG);
    // WsdlUrl is given 2000, while the other string columns here are given 200. The insert repeats
    // these numbers.
    database.setString(stmt, 6, data.getWsdlUrl(), false, false, false, 2000, TABLENAME + "." + COLUMN_NAME_WSDL_URL);
    // TransportSession, SessionHandlingMode and GenerationPropertiesVersion use native boolean and
    // int setters, matching getNativeBoolean and getInt on the read side.
    database.setNativeBoolean(stmt, 7, data.getTransportSession(), TABLENAME + "." + COLUMN_NAME_TRANSPORT_SESSION);
    database.setInt(stmt, 8, data.getSessionHandlingMode(), TABLENAME + "." + COLUMN_NAME_SESSION_HANDLING_MODE);
    database.setString(stmt, 9, data.getWebServiceFramework(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_FRAMEWORK);
    database.setInt(stmt, 10, data.getGenerationPropertiesVersion(), TABLENAME + "." + COLUMN_NAME_GENERATION_PROPERTIES_VERSION);
    database.setClob(stmt, 11, data.getGenerationProperties(), true, false, TABLENAME + "." + COLUMN_NAME_GENERATION_PROPERTIES);
    database.setLong(stmt, 12, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServiceData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // The insert follows the column array exactly, key first, so for example index 8 is
    // TransportSession both here and in createObjectFromResultSet.
    database.setLong(stmt, 1, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setString(stmt, 3, data.getGenerationIdentifier(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_GENERATION_IDENTIFIER);
    database.setString(stmt, 4, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setClob(stmt, 5, data.getDescription(), false, false, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 6, data.getTag(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_TAG);
    database.setString(stmt, 7, data.getWsdlUrl(), false, false, false, 2000, TABLENAME + "." + COLUMN_NAME_WSDL_URL);
    database.setNativeBoolean(stmt, 8, data.getTransportSession(), TABLENAME + "." + COLUMN_NAME_TRANSPORT_SESSION);
    database.setInt(stmt, 9, data.getSessionHandlingMode(), TABLENAME + "." + COLUMN_NAME_SESSION_HANDLING_MODE);
    database.setString(stmt, 10, data.getWebServiceFramework(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_FRAMEWORK);
    database.setInt(stmt, 11, data.getGenerationPropertiesVersion(), TABLENAME + "." + COLUMN_NAME_GENERATION_PROPERTIES_VERSION);
    database.setClob(stmt, 12, data.getGenerationProperties(), true, false, TABLENAME + "." + COLUMN_NAME_GENERATION_PROPERTIES);
  }

  /**
   * The transaction parameter is never read by the three-argument methods, so null is passed. The
   * write overloads omit PersistencyException from their throws clauses, which compiles only
   * because it is unchecked.
   */
  @Override
  protected WebServiceData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(WebServiceData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(WebServiceData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
