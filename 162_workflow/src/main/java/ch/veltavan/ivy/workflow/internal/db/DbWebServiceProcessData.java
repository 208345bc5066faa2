/*
 * Maps WebServiceProcessData objects to rows of IWA_WebServiceProcess, keyed by a LONG
 * WebServiceProcessId and linked through ProcessModelVersionId as parent foreign key column. Its
 * key column name is the one DbWebServiceProcStartElementData uses as its parent column. The row
 * holds four strings and an int AuthenticationType. The generic table service calls the
 * conversions below. Reads and inserts follow the seven-column order given to the constructor, and
 * updates bind the six non-key columns and then the key.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.WebServiceProcessData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbWebServiceProcessData extends DatabaseTableClassPersistencyService<WebServiceProcessData>
{
  public static final String TABLENAME = "IWA_WebServiceProcess";
  public static final String QUERY_TABLENAME = TABLENAME;

  private static final String PREFIX_TABLENAME = "IWA_";

  /**
   * Same string as COLUMN_NAME_WEB_SERVICE_PROCESS_ID, so PRIMARY_KEY_COLUMN and
   * COLUMN_WEB_SERVICE_PROCESS_ID denote one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "WebServiceProcessId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Equal to COLUMN_NAME_PROCESS_MODEL_VERSION_ID; the parent link is also an ordinary listed
   * column.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProcessModelVersionId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_WEB_SERVICE_PROCESS_ID = "WebServiceProcessId";
  public static final ColumnName COLUMN_WEB_SERVICE_PROCESS_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_PROCESS_ID);

  private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);

  private static final String COLUMN_NAME_PROCESS_IDENTIFIER = "ProcessIdentifier";
  public static final ColumnName COLUMN_PROCESS_IDENTIFIER = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_IDENTIFIER);

  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  private static final String COLUMN_NAME_WEB_SERVICE_IMPL_CLASS_NAME = "WebServiceImplClassName";
  public static final ColumnName COLUMN_WEB_SERVICE_IMPL_CLASS_NAME = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_IMPL_CLASS_NAME);

  private static final String COLUMN_NAME_AUTHENTICATION_TYPE = "AuthenticationType";
  public static final ColumnName COLUMN_AUTHENTICATION_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_AUTHENTICATION_TYPE);


  public DbWebServiceProcessData(DatabasePersistencyService database)
  {
    // Positions follow columnNames: WebServiceProcessId 1, ProcessModelVersionId 2,
    // ProcessIdentifier 3, Name 4, Description 5, WebServiceImplClassName 6, AuthenticationType 7.
    super(database, // database
          WebServiceProcessData.class, // dataClass
          PREFIX_TABLENAME, // prefixTableName
          TABLENAME, //  definitionTableName
          QUERY_TABLENAME, //  queryTableName
          KeyType.LONG, // primaryKeyType
          PRIMARY_KEY_COLUMN_NAME,  // primaryKeyColumnName
          PARENT_FOREIGN_KEY_COLUMN_NAME, // parentForeignKeyColumnName
          new String[] {COLUMN_NAME_WEB_SERVICE_PROCESS_ID, COLUMN_NAME_PROCESS_MODEL_VERSION_ID, COLUMN_NAME_PROCESS_IDENTIFIER, COLUMN_NAME_NAME, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_WEB_SERVICE_IMPL_CLASS_NAME, COLUMN_NAME_AUTHENTICATION_TYPE}, // columnNames
          new String[] {},  // firstKeyForeignKeyColumnNames
          new String[] {},  // secondKeyForeignKeyColumnNames
          null,
          null,
          null);
  }

  @Override
  protected WebServiceProcessData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // A row (5, 3, identifier, name, description, implClass, 2) becomes an object built from those
    // values in that order, with 2 read as an int. ProcessIdentifier is read with flags false,
    // false, unlike the other three strings, which use false, true. A change to either flag set
    // must be matched in both write methods.
    return new WebServiceProcessData(database.getLong(result, 1), database.getLong(result, 2), database.getString(result, 3, false, false), database.getString(result, 4, false, true), database.getString(result, 5, false, true), database.getString(result, 6, false, true), database.getInt(result, 7));
  }

  /**
   * Binds ProcessModelVersionId at 1 through AuthenticationType at 6 and the key at 7. An update
   * can therefore change the parent version, but never the key.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServiceProcessData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getProcessModelVersionId(), "IWA_WebServiceProcess.ProcessModelVersionId");
    database.setString(stmt, 2, data.getProcessIdentifier(), false, false, false, 200, "IWA_WebServiceProcess.ProcessIdentifier");
    // Name and Description pass true as the third flag, while ProcessIdentifier and
    // WebServiceImplClassName pass false. Description passes 2000 and the other strings pass 200.
    // The insert repeats the same arguments.
    database.setString(stmt, 3, data.getName(), false, true, true, 200, "IWA_WebServiceProcess.Name");
    database.setString(stmt, 4, data.getDescription(), false, true, true, 2000, "IWA_WebServiceProcess.Description");
    database.setString(stmt, 5, data.getWebServiceImplClassName(), false, true, false, 200, "IWA_WebServiceProcess.WebServiceImplClassName");
    database.setInt(stmt, 6, data.getAuthenticationType(), "IWA_WebServiceProcess.AuthenticationType");
    database.setLong(stmt, 7, data.getWebServiceProcessId(), "IWA_WebServiceProcess.WebServiceProcessId");
  }

  /**
   * Binds all seven columns in constructor order, key first, using the same flags and numeric
   * arguments as the update.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServiceProcessData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getWebServiceProcessId(), "IWA_WebServiceProcess.WebServiceProcessId");
    database.setLong(stmt, 2, data.getProcessModelVersionId(), "IWA_WebServiceProcess.ProcessModelVersionId");
    database.setString(stmt, 3, data.getProcessIdentifier(), false, false, false, 200, "IWA_WebServiceProcess.ProcessIdentifier");
    database.setString(stmt, 4, data.getName(), false, true, true, 200, "IWA_WebServiceProcess.Name");
    database.setString(stmt, 5, data.getDescription(), false, true, true, 2000, "IWA_WebServiceProcess.Description");
    database.setString(stmt, 6, data.getWebServiceImplClassName(), false, true, false, 200, "IWA_WebServiceProcess.WebServiceImplClassName");
    database.setInt(stmt, 7, data.getAuthenticationType(), "IWA_WebServiceProcess.AuthenticationType");
  }

  /**
   * The transaction is never read, so null is passed. PersistencyException leaves undeclared
   * because it is unchecked.
   */
  @Override
  protected WebServiceProcessData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToUpdateStatement(WebServiceProcessData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToInsertStatement(WebServiceProcessData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
