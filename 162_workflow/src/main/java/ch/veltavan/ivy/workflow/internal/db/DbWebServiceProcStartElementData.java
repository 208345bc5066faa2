/*
 * Maps WebServiceProcStartElementData objects to rows of IWA_WebServiceProcStartElement, keyed by
 * a LONG TaskStartId. Each row holds a WebServiceProcessId, a signature string, a
 * UseAuthentication boolean and an activator role id. Unlike the start-event tables, it declares
 * WebServiceProcessId as parent foreign key column. That name is also the primary key column of
 * IWA_WebServiceProcess, which DbWebServiceProcessData maps. The three conversions share the
 * constructor's column order, and updates bind the key last.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.WebServiceProcStartElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbWebServiceProcStartElementData extends DatabaseTableClassPersistencyService<WebServiceProcStartElementData>
{
  public static final String TABLENAME = "IWA_WebServiceProcStartElement";
  public static final String QUERY_TABLENAME = TABLENAME;

  private static final String PREFIX_TABLENAME = "IWA_";

  /**
   * Same string as COLUMN_NAME_TASK_START_ID; both constants refer to one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Same string as COLUMN_NAME_WEB_SERVICE_PROCESS_ID, so this column is both an ordinary value
   * column and the parent link passed to the base service.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "WebServiceProcessId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_SIGNATURE = "Signature";
  public static final ColumnName COLUMN_SIGNATURE = new ColumnName(TABLENAME, COLUMN_NAME_SIGNATURE);

  private static final String COLUMN_NAME_USE_AUTHENTICATION = "UseAuthentication";
  public static final ColumnName COLUMN_USE_AUTHENTICATION = new ColumnName(TABLENAME, COLUMN_NAME_USE_AUTHENTICATION);

  private static final String COLUMN_NAME_ACTIVATOR_ROLE_ID = "ActivatorRoleId";
  public static final ColumnName COLUMN_ACTIVATOR_ROLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_ACTIVATOR_ROLE_ID);

  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);

  private static final String COLUMN_NAME_WEB_SERVICE_PROCESS_ID = "WebServiceProcessId";
  public static final ColumnName COLUMN_WEB_SERVICE_PROCESS_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_PROCESS_ID);


  public DbWebServiceProcStartElementData(DatabasePersistencyService database)
  {
    // Positions follow columnNames: TaskStartId 1, WebServiceProcessId 2, Signature 3,
    // UseAuthentication 4, ActivatorRoleId 5. The parent column appears in this list too, so it is
    // read and written like the others.
    super(database, // database
          WebServiceProcStartElementData.class, // dataClass
          PREFIX_TABLENAME, // prefixTableName
          TABLENAME, //  definitionTableName
          QUERY_TABLENAME, //  queryTableName
          KeyType.LONG, // primaryKeyType
          PRIMARY_KEY_COLUMN_NAME,  // primaryKeyColumnName
          PARENT_FOREIGN_KEY_COLUMN_NAME, // parentForeignKeyColumnName
          new String[] {COLUMN_NAME_TASK_START_ID, COLUMN_NAME_WEB_SERVICE_PROCESS_ID, COLUMN_NAME_SIGNATURE, COLUMN_NAME_USE_AUTHENTICATION, COLUMN_NAME_ACTIVATOR_ROLE_ID}, // columnNames
          new String[] {},  // firstKeyForeignKeyColumnNames
          new String[] {},  // secondKeyForeignKeyColumnNames
          null,
          null,
          null);
  }

  @Override
  protected WebServiceProcStartElementData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // A row (42, 9, signature, false, 7) becomes an object built from 42, 9, the signature, false
    // and 7 in that order. Both ids and the role id are read as longs.
    return new WebServiceProcStartElementData(database.getLong(result, 1), database.getLong(result, 2), database.getString(result, 3, false, true), database.getNativeBoolean(result, 4), database.getLong(result, 5));
  }

  /**
   * Binds WebServiceProcessId at 1, so an update can move the row to a different parent.
   * Signature, UseAuthentication and ActivatorRoleId follow at 2 to 4, and TaskStartId comes last
   * at 5.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServiceProcStartElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getWebServiceProcessId(), "IWA_WebServiceProcStartElement.WebServiceProcessId");
    // Signature is passed 2000 where the other string columns in these mappers pass 200. Keep this
    // argument equal to the one in the insert.
    database.setString(stmt, 2, data.getSignature(), false, true, false, 2000, "IWA_WebServiceProcStartElement.Signature");
    database.setNativeBoolean(stmt, 3, data.getUseAuthentication(), "IWA_WebServiceProcStartElement.UseAuthentication");
    database.setLong(stmt, 4, data.getActivatorRoleId(), "IWA_WebServiceProcStartElement.ActivatorRoleId");
    database.setLong(stmt, 5, data.getTaskStartId(), "IWA_WebServiceProcStartElement.TaskStartId");
  }

  /**
   * Binds all five columns in constructor order, starting with the TaskStartId key and then the
   * parent id.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServiceProcStartElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getTaskStartId(), "IWA_WebServiceProcStartElement.TaskStartId");
    database.setLong(stmt, 2, data.getWebServiceProcessId(), "IWA_WebServiceProcStartElement.WebServiceProcessId");
    database.setString(stmt, 3, data.getSignature(), false, true, false, 2000, "IWA_WebServiceProcStartElement.Signature");
    database.setNativeBoolean(stmt, 4, data.getUseAuthentication(), "IWA_WebServiceProcStartElement.UseAuthentication");
    database.setLong(stmt, 5, data.getActivatorRoleId(), "IWA_WebServiceProcStartElement.ActivatorRoleId");
  }

  /**
   * The transaction is never read, so null is enough. PersistencyException propagates undeclared
   * because it is unchecked.
   */
  @Override
  protected WebServiceProcStartElementData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToUpdateStatement(WebServiceProcStartElementData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToInsertStatement(WebServiceProcStartElementData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
