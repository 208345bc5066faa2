/*
 * Maps rows of the IWA_ExternalNamingAndDirectory table to
 * ExternalNamingAndDirectoryConfigurationData objects and back. It extends
 * DatabaseTableClassPersistencyService, uses a long id as the key and links each row to its
 * application through ApplicationId. The constructor hands the table, the key and eleven column
 * names to the base class. createObjectFromResultSet reads those columns by position, and the two
 * writers bind the same fields to insert and update statements. The password column is the one
 * value that passes through database.encode on write and database.decode on read. The overloads
 * without a transaction forward to the transaction versions with null.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbExternalNamingAndDirectoryConfigurationData extends DatabaseTableClassPersistencyService<ExternalNamingAndDirectoryConfigurationData>
{
  public static final String TABLENAME = "IWA_ExternalNamingAndDirectory";
  /**
   * Holds the same name as TABLENAME but goes to the base constructor as a separate argument. The
   * two can therefore differ, while every ColumnName constant in this class is still built from
   * TABLENAME.
   */
  public static final String QUERY_TABLENAME = "IWA_ExternalNamingAndDirectory";
  
  private static final String PREFIX_TABLENAME = "IWA_";
  
  /**
   * Names the same column as COLUMN_NAME_EXTERNAL_NAMING_AND_DIRECTORY_ID, so PRIMARY_KEY_COLUMN
   * and COLUMN_EXTERNAL_NAMING_AND_DIRECTORY_ID refer to one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "ExternalNamingAndDirectoryId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * Names the same column as COLUMN_NAME_APPLICATION_ID. It is passed to the base class as the
   * parent foreign key, tying each row to an application id.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  private static final String COLUMN_NAME_EXTERNAL_NAMING_AND_DIRECTORY_ID = "ExternalNamingAndDirectoryId";
  public static final ColumnName COLUMN_EXTERNAL_NAMING_AND_DIRECTORY_ID = new ColumnName(TABLENAME, COLUMN_NAME_EXTERNAL_NAMING_AND_DIRECTORY_ID);
  
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  private static final String COLUMN_NAME_USER_FRIENDLY_NAME = "UserFriendlyName";
  public static final ColumnName COLUMN_USER_FRIENDLY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_USER_FRIENDLY_NAME);
  
  private static final String COLUMN_NAME_PROVIDER_NAME = "ProviderName";
  public static final ColumnName COLUMN_PROVIDER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROVIDER_NAME);
  
  private static final String COLUMN_NAME_PROVIDER_CLASS = "ProviderClass";
  public static final ColumnName COLUMN_PROVIDER_CLASS = new ColumnName(TABLENAME, COLUMN_NAME_PROVIDER_CLASS);
  
  private static final String COLUMN_NAME_CONNECTION_URL = "ConnectionUrl";
  public static final ColumnName COLUMN_CONNECTION_URL = new ColumnName(TABLENAME, COLUMN_NAME_CONNECTION_URL);
  
  private static final String COLUMN_NAME_AUTHENTICATION_KIND = "AuthenticationKind";
  public static final ColumnName COLUMN_AUTHENTICATION_KIND = new ColumnName(TABLENAME, COLUMN_NAME_AUTHENTICATION_KIND);
  
  private static final String COLUMN_NAME_USER_NAME = "UserName";
  public static final ColumnName COLUMN_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_USER_NAME);
  
  /**
   * The column holds the encoded form of the password. Writes pass the value through
   * database.encode and reads pass it through database.decode, so anything reading this column
   * directly sees the encoded text.
   */
  private static final String COLUMN_NAME_USER_PASSWORD = "UserPassword";
  public static final ColumnName COLUMN_USER_PASSWORD = new ColumnName(TABLENAME, COLUMN_NAME_USER_PASSWORD);
  
  private static final String COLUMN_NAME_FLAGS = "Flags";
  public static final ColumnName COLUMN_FLAGS = new ColumnName(TABLENAME, COLUMN_NAME_FLAGS);
  
  private static final String COLUMN_NAME_DEFAULT_CONTEXT = "DefaultContext";
  public static final ColumnName COLUMN_DEFAULT_CONTEXT = new ColumnName(TABLENAME, COLUMN_NAME_DEFAULT_CONTEXT);
  
  /**
   * The column array orders the columns as key, parent key, then the nine data columns. That order
   * matches positions 1 to 11 in createObjectFromResultSet and writeDataToInsertStatement, so
   * adding or moving a column means changing all three together. KeyType.LONG matches the getLong
   * and setLong calls used for the id.
   */
  public DbExternalNamingAndDirectoryConfigurationData(DatabasePersistencyService database)
  {
    super(database, 
        ExternalNamingAndDirectoryConfigurationData.class, 
        PREFIX_TABLENAME, 
        TABLENAME, 
        QUERY_TABLENAME, 
        KeyType.LONG, 
        PRIMARY_KEY_COLUMN_NAME,
        PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String[] 
        { 
          PRIMARY_KEY_COLUMN_NAME, 
          PARENT_FOREIGN_KEY_COLUMN_NAME, 
          COLUMN_NAME_USER_FRIENDLY_NAME, 
          COLUMN_NAME_PROVIDER_NAME, 
          COLUMN_NAME_PROVIDER_CLASS, 
          COLUMN_NAME_CONNECTION_URL, 
          COLUMN_NAME_AUTHENTICATION_KIND,
          COLUMN_NAME_USER_NAME, 
          COLUMN_NAME_USER_PASSWORD, 
          COLUMN_NAME_FLAGS, 
          COLUMN_NAME_DEFAULT_CONTEXT 
        }, 
        new String [0], 
        new String [0], 
        null, 
        null, 
        null);
  }
  
  /**
   * Builds one data object from the current row by position. Position 1 is the id, 2 the
   * application id, 3 to 8 are strings, 9 is the decoded password, 10 the integer flags and 11 the
   * default context.
   */
  @Override
  protected ExternalNamingAndDirectoryConfigurationData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
           throws PersistencyException, SQLException
  {
    // For each column, the two booleans given to getString are the same pair the matching
    // setString call uses. UserName and UserPassword use (true, false) and the other strings use
    // (false, true), so read and write must change together.
    return new ExternalNamingAndDirectoryConfigurationData(
        database.getLong(result, 1),
        database.getLong(result, 2),
        database.getString(result, 3, false, true),
        database.getString(result, 4, false, true),
        database.getString(result, 5, false, true),
        database.getString(result, 6, false, true),
        database.getString(result, 7, false, true),
        database.getString(result, 8, true, false),
        database.decode(transaction, database.getString(result, 9, true, false)),
        database.getInt(result, 10),
        database.getString(result, 11, false, true));
  }

  /**
   * The positions here sit one lower than in the insert writer, because the id is not bound first.
   * UserFriendlyName is at 2 here and at 3 there.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ExternalNamingAndDirectoryConfigurationData data, PreparedStatement stmt)
          throws PersistencyException
  {
    database.setLong(stmt, 1, data.getApplicationId(), "IWA_ExternalNamingAndDirectory.ApplicationId");
    database.setString(stmt, 2, data.getUserFriendlyName(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.UserFriendlyName");
    database.setString(stmt, 3, data.getProviderName(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.ProviderName");
    database.setString(stmt, 4, data.getProviderClass(), false, true, false, 200, "IWA_ExternalNamingAndDirectory.ProviderClass");
    database.setString(stmt, 5, data.getConnectionUrl(), false, true, false, 2000, "IWA_ExternalNamingAndDirectory.ConnectionUrl");
    database.setString(stmt, 6, data.getAuthenticationKind(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.AuthenticationKind");
    database.setString(stmt, 7, data.getUserName(), true, false, false, 200, "IWA_ExternalNamingAndDirectory.UserName");
    // The password is encoded before it is bound. The same 200 is given both to encode and to
    // setString for this column. The transaction is passed to encode, and through the two-argument
    // overload that transaction is null.
    database.setString(stmt, 8, database.encode(transaction, data.getUserPassword(), 200), true, false, false, 200, "IWA_ExternalNamingAndDirectory.UserPassword");
    database.setInt(stmt, 9, data.getFlags(), "IWA_ExternalNamingAndDirectory.Flags");
    database.setString(stmt, 10, data.getDefaultContext(), false, true, false, 200, "IWA_ExternalNamingAndDirectory.DefaultContext");

    // The id fills the last placeholder, after all ten data values. It is not among the values
    // written, and it identifies the row to change.
    database.setLong(stmt, 11, data.getExternalNamingAndDirectoryId(), "IWA_ExternalNamingAndDirectory.ExternalNamingAndDirectoryId");
  }

  /**
   * Binds all eleven columns in the constructor's column order, with the id at 1 and the default
   * context at 11. An insert therefore writes the key taken from the data object along with every
   * other column.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ExternalNamingAndDirectoryConfigurationData data, PreparedStatement stmt)
          throws PersistencyException
  {
    database.setLong(stmt, 1, data.getExternalNamingAndDirectoryId(), "IWA_ExternalNamingAndDirectory.ExternalNamingAndDirectoryId");
    database.setLong(stmt, 2, data.getApplicationId(), "IWA_ExternalNamingAndDirectory.ApplicationId");
    database.setString(stmt, 3, data.getUserFriendlyName(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.UserFriendlyName");
    database.setString(stmt, 4, data.getProviderName(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.ProviderName");
    database.setString(stmt, 5, data.getProviderClass(), false, true, false, 200, "IWA_ExternalNamingAndDirectory.ProviderClass");
    database.setString(stmt, 6, data.getConnectionUrl(), false, true, false, 2000, "IWA_ExternalNamingAndDirectory.ConnectionUrl");
    database.setString(stmt, 7, data.getAuthenticationKind(), false, true, false, 40, "IWA_ExternalNamingAndDirectory.AuthenticationKind");
    database.setString(stmt, 8, data.getUserName(), true, false, false, 200, "IWA_ExternalNamingAndDirectory.UserName");
    // Uses the same encoding as the update writer, so an inserted password and an updated one end
    // up stored in the same form.
    database.setString(stmt, 9, database.encode(transaction, data.getUserPassword(), 200), true, false, false, 200, "IWA_ExternalNamingAndDirectory.UserPassword");
    database.setInt(stmt, 10, data.getFlags(), "IWA_ExternalNamingAndDirectory.Flags");
    database.setString(stmt, 11, data.getDefaultContext(), false, true, false, 200, "IWA_ExternalNamingAndDirectory.DefaultContext");
  }

  /**
   * Forwards with a null transaction, so on this path the password at position 9 is decoded
   * without a transaction.
   */
  @Override
  protected ExternalNamingAndDirectoryConfigurationData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction, which encode then receives when it encodes the password.
   */
  @Override
  protected void writeDataToUpdateStatement(ExternalNamingAndDirectoryConfigurationData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Forwards with a null transaction, as the update overload does. On this path the password is
   * also encoded with null.
   */
  @Override
  protected void writeDataToInsertStatement(ExternalNamingAndDirectoryConfigurationData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
