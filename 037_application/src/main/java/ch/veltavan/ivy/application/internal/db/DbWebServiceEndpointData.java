/*
 * Maps rows of the IWA_WebServiceEndpoint table to WebServiceEndpointData objects and back, as a
 * subclass of the generic table persistency service. The constructor hands the table, key and
 * column names to the base class. Three overridden hooks do the per-row work: one reads a result
 * row by position into a new object, and two bind an object's fields onto insert or update
 * statements. Each row hangs below a WebServiceEnvironmentId parent, which is the primary key of
 * the table handled by DbWebServiceEnvironmentData. The overloads without a transaction forward to
 * the transaction-taking ones with null.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.WebServiceEndpointData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistency service for the IWA_WebServiceEndpoint table.
 */
public class DbWebServiceEndpointData extends
																	DatabaseTableClassPersistencyService<WebServiceEndpointData>
{
  /**
   * TABLENAME and QUERY_TABLENAME hold the same name and both are handed to the base class.
   * TABLENAME also prefixes the column label passed with each bound value.
   */
  public final static String TABLENAME = "IWA_WebServiceEndpoint";
  public final static String QUERY_TABLENAME = "IWA_WebServiceEndpoint";
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "WebServiceEndpointId";
  /**
   * The key column and COLUMN_WEB_SERVICE_ENDPOINT_ID name the same table column, so either
   * constant refers to the endpoint id.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "WebServiceEnvironmentId";
  /**
   * Parent link, the same column as COLUMN_WEB_SERVICE_ENVIRONMENT_ID; it holds the key of a row
   * in IWA_WebServiceEnvironment.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_WEB_SERVICE_ENDPOINT_ID = "WebServiceEndpointId";
	public final static ColumnName COLUMN_WEB_SERVICE_ENDPOINT_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ENDPOINT_ID);
  private final static String COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID = "WebServiceEnvironmentId";
	public final static ColumnName COLUMN_WEB_SERVICE_ENVIRONMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
  private final static String COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID = "WebServicePortTypeId";
	public final static ColumnName COLUMN_WEB_SERVICE_PORT_TYPE_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
  private final static String COLUMN_NAME_CALL_ORDER_POSITION = "CallOrderPosition";
	public final static ColumnName COLUMN_CALL_ORDER_POSITION = new ColumnName(TABLENAME, COLUMN_NAME_CALL_ORDER_POSITION);
  private final static String COLUMN_NAME_ENDPOINT_ADDRESS = "EndpointAddress";
	public final static ColumnName COLUMN_ENDPOINT_ADDRESS = new ColumnName(TABLENAME, COLUMN_NAME_ENDPOINT_ADDRESS);

  public DbWebServiceEndpointData(DatabasePersistencyService database)
  {
    // The names array fixes the column order, and the read and write hooks below use positions
    // that follow it: 1 is the endpoint id, 4 the int call order position and 5 the address.
    // KeyType.LONG matches the long id getter.
    super(
            database,
            WebServiceEndpointData.class,
            PREFIX_TABLENAME,
            TABLENAME,
            QUERY_TABLENAME,
            KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[] {
              COLUMN_NAME_WEB_SERVICE_ENDPOINT_ID,
              COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID,
              COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID,
              COLUMN_NAME_CALL_ORDER_POSITION,
              COLUMN_NAME_ENDPOINT_ADDRESS
            },
            new String[] { },
            new String[]{  },
            null,
            null,
            null
          );
  }

  @Override
  protected WebServiceEndpointData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
     // Positions 1 to 3 are read as long, 4 as int and 5 as string, in names-array order.
     // Reordering that array without changing these indices would feed values into the wrong
     // constructor arguments.
     return new WebServiceEndpointData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getLong(result, 3),
      database.getInt(result, 4),
      database.getString(result, 5, false, false)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServiceEndpointData data, PreparedStatement stmt) throws PersistencyException
  {
    // The update binds the four non-key values first and the endpoint id last, at position 5, so
    // the statement's final parameter must be the key. For example, a row with id 7 and address
    // "a" binds environment id, port type id, order, "a", then 7.
    database.setLong(stmt, 1, data.getWebServiceEnvironmentId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
    database.setLong(stmt, 2, data.getWebServicePortTypeId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
    database.setInt(stmt, 3, data.getCallOrderPosition(), TABLENAME + "." + COLUMN_NAME_CALL_ORDER_POSITION);
    database.setString(stmt, 4, data.getEndpointAddress(), false, false, false, 2000, TABLENAME + "." + COLUMN_NAME_ENDPOINT_ADDRESS);
    database.setLong(stmt, 5, data.getWebServiceEndpointId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENDPOINT_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServiceEndpointData data, PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds all five columns in names-array order with the key first, unlike the update
    // where the key comes last.
    database.setLong(stmt, 1, data.getWebServiceEndpointId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENDPOINT_ID);
    database.setLong(stmt, 2, data.getWebServiceEnvironmentId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
    database.setLong(stmt, 3, data.getWebServicePortTypeId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
    database.setInt(stmt, 4, data.getCallOrderPosition(), TABLENAME + "." + COLUMN_NAME_CALL_ORDER_POSITION);
    database.setString(stmt, 5, data.getEndpointAddress(), false, false, false, 2000, TABLENAME + "." + COLUMN_NAME_ENDPOINT_ADDRESS);
  }

  @Override
  protected WebServiceEndpointData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Delegates with a null transaction. The three-argument reader never reads its transaction, so
    // both overloads build the same object.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(WebServiceEndpointData data, PreparedStatement stmt)
  {
    // The update overload forwards with null; the endpoint writers do not use the transaction.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(WebServiceEndpointData data, PreparedStatement stmt)
  {
    // Same null forwarding for inserts.
    writeDataToInsertStatement(null, data, stmt);
  }
}
