package ch.veltavan.ivy.security.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PARENT_KEY;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.DATETIME;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.INTEGER;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.security.internal.user.UserState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps UserData to/from DB.
 */
public class DbUserData extends DatabaseTableClassPersistencyService<UserData>
{
  // Constants:
  // Format:
  // TABLENAME is the persistent table name
  // PRIMARY_KEY_COLUMN_NAME is the primary key column name if the table has a primary key. If the table has a primary key, the type of the primary key is specified with
  //                         the KeyType member of the table name variable.
  // PARENT_FOREIGN_KEY_COLUMN_NAME is the parent foreign key column name if the table has a parent foreign key. If the table has a parent foreign key, the type of the parent
  //                                foreign key is specified with the KeyType member of the table name variable.
  // COLUMN_NAME_<COLUMN> is the column name for DB specific code
  // COLUMN_<COLUMN> is the column name for non DB specific code
  /**
   * Table name "IWA_User" constant. 
   */
  public final static String TABLENAME = "IWA_User";
  /**
   * The same column name is repeated in COLUMN_NAME_SECURITY_MEMBER_ID, so both constants have to
   * keep naming one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "SecurityMemberId";
  /**
   * Primary key column constant.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * This is repeated in COLUMN_NAME_SECURITY_SYSTEM_ID, so keep the two constants on the same
   * column.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecuritySystemId";
  /**
   * Parent foreign key column constant.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_USER_ID = "UserId";
  /**
   * User id column constant. Original name "UserId".
   */
  public final static ColumnName COLUMN_USER_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  /**
   * Name column constant. Original name "Name".
   */
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_FULL_NAME = "FullName";
  /**
   * Full name column constant. Original name "FullName".
   */
  public final static ColumnName COLUMN_FULL_NAME = new ColumnName(TABLENAME, COLUMN_NAME_FULL_NAME);
  private static final String COLUMN_NAME_USER_PASSWORD = "UserPassword";
  /**
   * User password column constant. Original name "UserPassword".
   */
  public final static ColumnName COLUMN_USER_PASSWORD = new ColumnName(TABLENAME, COLUMN_NAME_USER_PASSWORD);
  /**
   * Same column as PARENT_FOREIGN_KEY_COLUMN_NAME, under a second constant.
   */
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  /**
   * Security system id column constant. Original name "SecuritySystemId".
   */
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_EXTERNAL_SECURITY_NAME = "ExternalSecurityName";
  /**
   * External security name column constant. Original name "ExternalSecurityName".
   */
  public final static ColumnName COLUMN_EXTERNAL_SECURITY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_EXTERNAL_SECURITY_NAME);
  private static final String COLUMN_NAME_EXTERNAL_ID = "ExternalId";
  /**
   * External id column constant. Original name "ExternalId".
   */
  public final static ColumnName COLUMN_EXTERNAL_ID = new ColumnName(TABLENAME, COLUMN_NAME_EXTERNAL_ID);
  private static final String COLUMN_NAME_E_MAIL_ADDRESS = "EMailAddress";
  /**
   * E mail address column constant. Original name "EMailAddress".
   */
  public final static ColumnName COLUMN_E_MAIL_ADDRESS = new ColumnName(TABLENAME, COLUMN_NAME_E_MAIL_ADDRESS);
  private static final String COLUMN_NAME_LANGUAGE = "Language";
  /**
   * Language column constant. Original name "Language".
   */
  public final static ColumnName COLUMN_LANGUAGE = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE);
  private static final String COLUMN_NAME_FORMATTING_LANGUAGE = "FormattingLanguage";
  /**
   * Formatting language column constant. Original name "FormattingLanguage".
   */
  public final static ColumnName COLUMN_FORMATTING_LANGUAGE = new ColumnName(TABLENAME, COLUMN_NAME_FORMATTING_LANGUAGE);
  private static final String COLUMN_NAME_STATE = "State";
  /**
   * State column constant. Original name "State".
   */
  public final static ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  /**
   * Same column as PRIMARY_KEY_COLUMN_NAME, under a second constant.
   */
  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  /**
   * Security member id column constant. Original name "SecurityMemberId".
   */
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);
  private static final String COLUMN_NAME_LAST_LOGIN_TIMESTAMP = "LastLoginTimestamp";
  /**
   * Last login timestamp column constant. Original name "LastLoginTimestamp".
   */
  public final static ColumnName COLUMN_LAST_LOGIN_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_LAST_LOGIN_TIMESTAMP);
  /**
   * Association role table name "IWA_UserRole" constant. 
   */
  public final static String ASSOCIATION_USER_ROLE_TABLE_NAME = "IWA_UserRole";
  /**
   * User role association user security member id column constant. 
   */
  public final static ColumnName ASSOCIATION_USER_ROLE_COLUMN_USER_SECURITY_MEMBER_ID = new ColumnName(ASSOCIATION_USER_ROLE_TABLE_NAME, "UserSecurityMemberId");

  /**
   * Declares the IWA_User layout for the base class. The table lists thirteen columns, the same
   * count that each write method binds.
   */
  public DbUserData(DatabasePersistencyService database)
  {
    // KeyType.STRING agrees with the VARCHAR primary key. Only Name and UserPassword carry
    // CONVERT_EMPTY_STRING_TO_NULL. They are also the only strings read and written with true as
    // the second flag, so change the option and those flags together.
    super(database, UserData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
                    new TableColumn(DbUserData.COLUMN_USER_ID, BIGINT),
                    new TableColumn(DbUserData.COLUMN_NAME, VARCHAR, CONVERT_EMPTY_STRING_TO_NULL),
                    new TableColumn(DbUserData.COLUMN_FULL_NAME, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_USER_PASSWORD, VARCHAR, CONVERT_EMPTY_STRING_TO_NULL),
                    new TableColumn(DbUserData.PARENT_FOREIGN_KEY_COLUMN, BIGINT, PARENT_KEY),
                    new TableColumn(DbUserData.COLUMN_EXTERNAL_SECURITY_NAME, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_EXTERNAL_ID, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_E_MAIL_ADDRESS, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_LANGUAGE, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_FORMATTING_LANGUAGE, VARCHAR),
                    new TableColumn(DbUserData.COLUMN_STATE, INTEGER),
                    new TableColumn(DbUserData.PRIMARY_KEY_COLUMN, VARCHAR, PRIMARY_KEY),
                    new TableColumn(DbUserData.COLUMN_LAST_LOGIN_TIMESTAMP, DATETIME)
      )));
  }

  @Override
  protected UserData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Columns are looked up by name, so the order in the result set does not matter. The argument
    // order, however, must follow the UserData constructor. The first boolean here is true for
    // exactly the strings written with true as their first flag, and the enum and date flags also
    // match the writers. A change on one side needs the same change on the other.
    return new UserData(database.getString(result, PRIMARY_KEY_COLUMN_NAME, false, false),
            database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
            database.getLong(result, COLUMN_NAME_USER_ID),
            database.getString(result, COLUMN_NAME_NAME, false, true),
            database.getString(result, COLUMN_NAME_FULL_NAME, true, false),
            database.getString(result, COLUMN_NAME_USER_PASSWORD, false, true),
            database.getString(result, COLUMN_NAME_EXTERNAL_SECURITY_NAME, true, false),
            database.getString(result, COLUMN_NAME_EXTERNAL_ID, true, false),
            database.getString(result, COLUMN_NAME_E_MAIL_ADDRESS, true, false),
            database.getString(result, COLUMN_NAME_LANGUAGE, true, false),
            database.getString(result, COLUMN_NAME_FORMATTING_LANGUAGE, true, false),
            database.getEnumeration(result, COLUMN_NAME_STATE, false, UserState.class),
            database.getDate(result, COLUMN_NAME_LAST_LOGIN_TIMESTAMP, true));
  }

  /**
   * Binds the same thirteen values as the insert, but the primary key moves from position 1 to
   * position 13 and every other column shifts down by one. Positions must follow the placeholder
   * order of the statement passed in, otherwise values land in the wrong columns.
   */
  @Override
  protected void writeDataToUpdateStatement(UserData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getUserId(), COLUMN_USER_ID);
    database.setString(stmt, 3, data.getName(), false, true, false, 200, COLUMN_NAME);
    database.setString(stmt, 4, data.getFullName(), true, false, false, 200, COLUMN_FULL_NAME);
    database.setString(stmt, 5, data.getPasswordHash(), false, true, false, 200, COLUMN_USER_PASSWORD);
    database.setString(stmt, 6, data.getExternalSecurityName(), true, false, false, 500, COLUMN_EXTERNAL_SECURITY_NAME);
    database.setString(stmt, 7, data.getExternalId(), true, false, false, 200, COLUMN_EXTERNAL_ID);
    database.setString(stmt, 8, data.getEMailAddress(), true, false, false, 200, COLUMN_E_MAIL_ADDRESS);
    // Language and formatting language both use 5, the smallest number of any string column, in
    // the update and the insert alike.
    database.setString(stmt, 9, data.getLanguage(), true, false, false, 5, COLUMN_LANGUAGE);
    database.setString(stmt, 10, data.getFormattingLanguage(), true, false, false, 5, COLUMN_FORMATTING_LANGUAGE);
    database.setEnumeration(stmt, 11, data.getState(), false, COLUMN_STATE);
    database.setDate(stmt, 12, data.getLastLoginTimestamp(), true, COLUMN_LAST_LOGIN_TIMESTAMP);
    // The key goes last. Its 210 equals the value the insert uses and the one DbUserLocationData
    // passes for its SecurityMemberId parent key, so change all three together.
    database.setString(stmt, 13, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the key, the parent key, then the data columns in the same sequence as the update. Each
   * flag and number must equal its counterpart there, otherwise insert and update write the same
   * field under different settings.
   */
  @Override
  protected void writeDataToInsertStatement(UserData data, PreparedStatement stmt)
  {
    // The key comes first here, unlike the update, where it is bound last.
    database.setString(stmt, 1, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getUserId(), COLUMN_USER_ID);
    database.setString(stmt, 4, data.getName(), false, true, false, 200, COLUMN_NAME);
    database.setString(stmt, 5, data.getFullName(), true, false, false, 200, COLUMN_FULL_NAME);
    database.setString(stmt, 6, data.getPasswordHash(), false, true, false, 200, COLUMN_USER_PASSWORD);
    database.setString(stmt, 7, data.getExternalSecurityName(), true, false, false, 500, COLUMN_EXTERNAL_SECURITY_NAME);
    database.setString(stmt, 8, data.getExternalId(), true, false, false, 200, COLUMN_EXTERNAL_ID);
    database.setString(stmt, 9, data.getEMailAddress(), true, false, false, 200, COLUMN_E_MAIL_ADDRESS);
    database.setString(stmt, 10, data.getLanguage(), true, false, false, 5, COLUMN_LANGUAGE);
    database.setString(stmt, 11, data.getFormattingLanguage(), true, false, false, 5, COLUMN_FORMATTING_LANGUAGE);
    database.setEnumeration(stmt, 12, data.getState(), false, COLUMN_STATE);
    database.setDate(stmt, 13, data.getLastLoginTimestamp(), true, COLUMN_LAST_LOGIN_TIMESTAMP);
  }
}
