/*
 * Maps rows of the three-column IWA_WebServicePortType table to WebServicePortTypeData objects and
 * back via the generic table persistency service. Each port type row belongs to a web service
 * through WebServiceId. Its key, WebServicePortTypeId, is referenced from the endpoint table's
 * column of the same name. Reads and inserts follow the column order given to the constructor,
 * while updates bind the key last. The overloads without a transaction forward with null.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.WebServicePortTypeData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistency service for the IWA_WebServicePortType table.
 */
public class DbWebServicePortTypeData extends
																	DatabaseTableClassPersistencyService<WebServicePortTypeData>
{
  public final static String TABLENAME = "IWA_WebServicePortType";
  public final static String QUERY_TABLENAME = "IWA_WebServicePortType";
  private final static String PREFIX_TABLENAME = "IWA_";
  /**
   * The same table column as COLUMN_WEB_SERVICE_PORT_TYPE_ID.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "WebServicePortTypeId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * Parent link to the owning web service; WebServiceId is also a column of
   * IWA_WebServiceEnvironment.
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "WebServiceId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID = "WebServicePortTypeId";
	public final static ColumnName COLUMN_WEB_SERVICE_PORT_TYPE_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
  private final static String COLUMN_NAME_WEB_SERVICE_ID = "WebServiceId";
	public final static ColumnName COLUMN_WEB_SERVICE_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ID);
  private final static String COLUMN_NAME_PORT_TYPE = "PortType";
	public final static ColumnName COLUMN_PORT_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_PORT_TYPE);

  public DbWebServicePortTypeData(DatabasePersistencyService database)
  {
    // The column order fixes the positions used below: 1 is the port type id, 2 the web service id
    // and 3 the port type string.
    super(
            database,
            WebServicePortTypeData.class,
            PREFIX_TABLENAME,
            TABLENAME,
            QUERY_TABLENAME,
            KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[] {
              COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID,
              COLUMN_NAME_WEB_SERVICE_ID,
              COLUMN_NAME_PORT_TYPE
            },
            new String[] { },
            new String[]{  },
            null,
            null,
            null
          );
  }

  @Override
  protected WebServicePortTypeData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
     // Reads two long ids and one string by position, in names-array order. The transaction
     // argument is not used.
     return new WebServicePortTypeData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getString(result, 3, false, false)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServicePortTypeData data, PreparedStatement stmt) throws PersistencyException
  {
    // The update binds the web service id and port type at 1 and 2 and the key at 3. For example,
    // a row with id 4 and web service 9 binds 9, its port type, then 4.
    database.setLong(stmt, 1, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
    database.setString(stmt, 2, data.getPortType(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_PORT_TYPE);
    database.setLong(stmt, 3, data.getWebServicePortTypeId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServicePortTypeData data, PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds all three columns with the key first, as in the names array.
    database.setLong(stmt, 1, data.getWebServicePortTypeId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_PORT_TYPE_ID);
    database.setLong(stmt, 2, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
    database.setString(stmt, 3, data.getPortType(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_PORT_TYPE);
  }

  @Override
  protected WebServicePortTypeData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Delegates with null; the reader never reads the transaction, so the result is the same.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(WebServicePortTypeData data, PreparedStatement stmt)
  {
    // Forwards the update with a null transaction, which the writer does not use.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(WebServicePortTypeData data, PreparedStatement stmt)
  {
    // Forwards the insert with null in the same way.
    writeDataToInsertStatement(null, data, stmt);
  }
}
