/*
 * Maps rows of IWA_WebServiceEnvironment to WebServiceEnvironmentData objects and back through the
 * generic table persistency service. Each environment row belongs to an application via
 * ApplicationId and links a web service id and an environment id with authentication settings. The
 * password is the one value routed through the database service in both directions: it is encoded
 * before binding and decoded after reading, with the current transaction passed along. The
 * overloads without a transaction forward with null, so on those paths encode and decode receive a
 * null transaction.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.WebServiceEnvironmentData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistency service for the IWA_WebServiceEnvironment table.
 */
public class DbWebServiceEnvironmentData extends
																	DatabaseTableClassPersistencyService<WebServiceEnvironmentData>
{
  /**
   * Both table names are equal. TABLENAME also prefixes the column label given with each bound
   * value.
   */
  public final static String TABLENAME = "IWA_WebServiceEnvironment";
  public final static String QUERY_TABLENAME = "IWA_WebServiceEnvironment";
  private final static String PREFIX_TABLENAME = "IWA_";
  /**
   * This key is the column DbWebServiceEndpointData uses as its parent foreign key, so endpoint
   * rows point at rows of this table.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "WebServiceEnvironmentId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * Parent link to the owning application, the same column as COLUMN_APPLICATION_ID.
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID = "WebServiceEnvironmentId";
	public final static ColumnName COLUMN_WEB_SERVICE_ENVIRONMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
	public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  /**
   * WebServiceId is also the parent key column of IWA_WebServicePortType.
   */
  private final static String COLUMN_NAME_WEB_SERVICE_ID = "WebServiceId";
	public final static ColumnName COLUMN_WEB_SERVICE_ID = new ColumnName(TABLENAME, COLUMN_NAME_WEB_SERVICE_ID);
  private final static String COLUMN_NAME_ENVIRONMENT_ID = "EnvironmentId";
	public final static ColumnName COLUMN_ENVIRONMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_ENVIRONMENT_ID);
  private final static String COLUMN_NAME_AUTHENTICATION_TYPE = "AuthenticationType";
	public final static ColumnName COLUMN_AUTHENTICATION_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_AUTHENTICATION_TYPE);
  private final static String COLUMN_NAME_USER_NAME = "UserName";
	public final static ColumnName COLUMN_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_USER_NAME);
  /**
   * Written as the text returned by database.encode and turned back by database.decode when read.
   */
  private final static String COLUMN_NAME_PASSWORD = "Password";
	public final static ColumnName COLUMN_PASSWORD = new ColumnName(TABLENAME, COLUMN_NAME_PASSWORD);
  private final static String COLUMN_NAME_AUTHENTICATION_HOST = "AuthenticationHost";
	public final static ColumnName COLUMN_AUTHENTICATION_HOST = new ColumnName(TABLENAME, COLUMN_NAME_AUTHENTICATION_HOST);
  private final static String COLUMN_NAME_AUTHENTICATION_DOMAIN = "AuthenticationDomain";
	public final static ColumnName COLUMN_AUTHENTICATION_DOMAIN = new ColumnName(TABLENAME, COLUMN_NAME_AUTHENTICATION_DOMAIN);

  public DbWebServiceEnvironmentData(DatabasePersistencyService database)
  {
    // These nine columns, in this order, set the positions used below: 1 is the environment row
    // id, 2 the application id, 3 the web service id and 4 the environment id. Positions 5 to 9
    // hold the string settings, with the password at 7.
    super(
            database,
            WebServiceEnvironmentData.class,
            PREFIX_TABLENAME,
            TABLENAME,
            QUERY_TABLENAME,
            KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[] {
              COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID,
              COLUMN_NAME_APPLICATION_ID,
              COLUMN_NAME_WEB_SERVICE_ID,
              COLUMN_NAME_ENVIRONMENT_ID,
              COLUMN_NAME_AUTHENTICATION_TYPE,
              COLUMN_NAME_USER_NAME,
              COLUMN_NAME_PASSWORD,
              COLUMN_NAME_AUTHENTICATION_HOST,
              COLUMN_NAME_AUTHENTICATION_DOMAIN
            },
            new String[] { },
            new String[]{  },
            null,
            null,
            null
          );
  }

  @Override
  protected WebServiceEnvironmentData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
     // The password at position 7 is decoded with the given transaction before it reaches the data
     // object. Host and domain at 8 and 9 pass true as the first flag where the other strings pass
     // false, matching the writers.
     return new WebServiceEnvironmentData(
      database.getLong(result, 1),
      database.getLong(result, 2),
      database.getLong(result, 3),
      database.getLong(result, 4),
      database.getString(result, 5, false, false),
      database.getString(result, 6, false, false),
      database.decode(transaction, database.getString(result, 7, false, false)),
      database.getString(result, 8, true, false),
      database.getString(result, 9, true, false)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, WebServiceEnvironmentData data, PreparedStatement stmt) throws PersistencyException
  {
    // The update binds the eight non-key values at positions 1 to 8 and the key at 9, so the
    // statement's last parameter must be the key.
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 2, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
    database.setLong(stmt, 3, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
    database.setString(stmt, 4, data.getAuthenticationType(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_TYPE);
    database.setString(stmt, 5, data.getUserName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_USER_NAME);
    // The bound value is what encode returns, not the getter's value directly. The same 200 is
    // passed to encode and to setString.
    database.setString(stmt, 6, database.encode(transaction, data.getPassword(), 200), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_PASSWORD);
    // Host and domain differ from the other string columns only by the first flag being true, both
    // here and in the insert.
    database.setString(stmt, 7, data.getAuthenticationHost(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_HOST);
    database.setString(stmt, 8, data.getAuthenticationDomain(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_DOMAIN);
    database.setLong(stmt, 9, data.getWebServiceEnvironmentId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, WebServiceEnvironmentData data, PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds all nine columns in names-array order with the key first. The password is
    // encoded here the same way as in the update.
    database.setLong(stmt, 1, data.getWebServiceEnvironmentId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ENVIRONMENT_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setLong(stmt, 3, data.getWebServiceId(), TABLENAME + "." + COLUMN_NAME_WEB_SERVICE_ID);
    database.setLong(stmt, 4, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
    database.setString(stmt, 5, data.getAuthenticationType(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_TYPE);
    database.setString(stmt, 6, data.getUserName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_USER_NAME);
    database.setString(stmt, 7, database.encode(transaction, data.getPassword(), 200), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_PASSWORD);
    database.setString(stmt, 8, data.getAuthenticationHost(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_HOST);
    database.setString(stmt, 9, data.getAuthenticationDomain(), true, false, false, 200, TABLENAME + "." + COLUMN_NAME_AUTHENTICATION_DOMAIN);
  }

  @Override
  protected WebServiceEnvironmentData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Here the null transaction reaches database.decode for the password, unlike the endpoint
    // reader, where the transaction is unused.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(WebServiceEnvironmentData data, PreparedStatement stmt)
  {
    // Update without a transaction: the null reaches database.encode for the password.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(WebServiceEnvironmentData data, PreparedStatement stmt)
  {
    // Same null forwarding for inserts, again reaching database.encode.
    writeDataToInsertStatement(null, data, stmt);
  }
}
