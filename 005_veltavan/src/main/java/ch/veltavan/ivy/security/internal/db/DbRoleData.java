/*
 * Maps the IWA_Role table onto RoleData objects, and names the association tables
 * IWA_RoleRoleMember and IWA_UserRole. A role row is keyed by the string SecurityMemberId and
 * carries a separate numeric RoleId. It also holds a name, display name, description, parent
 * member id, security system id and an IsDynamic bit. The constructor registers this layout with
 * the inherited service, and the three overrides read a row into a RoleData or bind a RoleData
 * into an update or an insert statement. The binding order differs between the two statements, so
 * the two writer methods must be changed together.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.security.internal.data.RoleData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbRoleData
        extends DatabaseTableClassPersistencyService<RoleData>
{
  //TABLE DEFINITION

  //Table name
  public final static String TABLENAME = "IWA_Role";

  //Primary key
  private final static String PRIMARY_KEY_COLUMN_NAME = "SecurityMemberId";
  /**
   * The primary key is the VARCHAR SecurityMemberId, not RoleId. COLUMN_SECURITY_MEMBER_ID names
   * this same column again.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  //Parent foreign key
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ParentSecurityMemberId";
  /**
   * This constant and COLUMN_PARENT_SECURITY_MEMBER_ID both name ParentSecurityMemberId. The
   * parent is therefore identified by a string member id, with the same 210 value passed when
   * binding as for the key itself.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  //Column names
  private final static String COLUMN_NAME_ROLE_ID = "RoleId";
  /**
   * RoleId is an ordinary BIGINT column without a key option. It is bound with setLong, separately
   * from the string key.
   */
  public final static ColumnName COLUMN_ROLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_ROLE_ID);

  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  private final static String COLUMN_NAME_DISPLAY_NAME = "DisplayName";
  public final static ColumnName COLUMN_DISPLAY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_DISPLAY_NAME);

  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  private final static String COLUMN_NAME_PARENT_SECURITY_MEMBER_ID = "ParentSecurityMemberId";
  public final static ColumnName COLUMN_PARENT_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_PARENT_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);

  private final static String COLUMN_NAME_IS_DYNAMIC = "IsDynamic";
  /**
   * IsDynamic is declared as Type.BIT and is read and written only through the native boolean
   * accessors.
   */
  public final static ColumnName COLUMN_IS_DYNAMIC = new ColumnName(TABLENAME, COLUMN_NAME_IS_DYNAMIC);

  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  //Associations

  //Roles which have this role as role member (inverse role member list)
  public final static String ASSOCIATION_ROLE_ROLE_MEMBER_TABLE_NAME = "IWA_RoleRoleMember";
  /**
   * Both association tables refer to a role through a RoleSecurityMemberId column. That column
   * holds the string key of this table, not RoleId.
   */
  public final static ColumnName ASSOCIATION_ROLE_ROLE_MEMBER_COLUMN_ROLE_SECURITY_MEMBER_ID = new ColumnName(ASSOCIATION_ROLE_ROLE_MEMBER_TABLE_NAME, "RoleSecurityMemberId");


  //Inverse user role list
  public final static String ASSOCIATION_USER_ROLE_TABLE_NAME = "IWA_UserRole";
  public final static ColumnName ASSOCIATION_USER_ROLE_COLUMN_ROLE_SECURITY_MEMBER_ID = new ColumnName(ASSOCIATION_USER_ROLE_TABLE_NAME, "RoleSecurityMemberId");


  //TABLE CREATION

  public DbRoleData(DatabasePersistencyService database)
  {
    // KeyType.STRING matches the VARCHAR primary key. Name is the only column here given
    // Option.CONVERT_EMPTY_STRING_TO_NULL.
    super(database, RoleData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
            new TableColumn(COLUMN_ROLE_ID, Type.BIGINT),
            new TableColumn(COLUMN_NAME, Type.VARCHAR, Option.CONVERT_EMPTY_STRING_TO_NULL),
            new TableColumn(COLUMN_DISPLAY_NAME, Type.VARCHAR),
            new TableColumn(COLUMN_DESCRIPTION, Type.VARCHAR),
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.VARCHAR, Option.PARENT_KEY),
            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, Type.BIGINT),
            new TableColumn(COLUMN_IS_DYNAMIC, Type.BIT),
            new TableColumn(PRIMARY_KEY_COLUMN, Type.VARCHAR, Option.PRIMARY_KEY))));
  }

  @Override
  protected RoleData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The arguments follow RoleData's constructor order: member id, parent member id, role id,
    // name, display name, description, security system id, dynamic flag. Name is read with the
    // flag pair (false, true), and the parent, display name and description with (true, false).
    return new RoleData(
            database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
            database.getString(result, COLUMN_NAME_PARENT_SECURITY_MEMBER_ID, true, false),
            database.getLong(result, COLUMN_NAME_ROLE_ID),
            database.getString(result, COLUMN_NAME_NAME, false, true),
            database.getString(result, COLUMN_NAME_DISPLAY_NAME, true, false),
            database.getString(result, COLUMN_NAME_DESCRIPTION, true, false),
            database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
            database.getNativeBoolean(result, COLUMN_NAME_IS_DYNAMIC));
  }

  @Override
  protected void writeDataToUpdateStatement(RoleData data, PreparedStatement stmt)
  {
    // The update binds eight parameters. The first seven are the non-key columns, from the parent
    // member id to IsDynamic, and the key comes last at index 8.
    database.setString(stmt, 1, data.getParentSecurityMemberId(), true, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getRoleId(), COLUMN_ROLE_ID);
    database.setString(stmt, 3, data.getName(), false, true, false, 200, COLUMN_NAME);
    database.setString(stmt, 4, data.getDisplayName(), true, false, false, 200, COLUMN_DISPLAY_NAME);
    // Description is the only string here whose third write flag is true. Display name, which is
    // otherwise bound the same way, passes false.
    database.setString(stmt, 5, data.getDescription(), true, false, true, 200, COLUMN_DESCRIPTION);
    database.setLong(stmt, 6, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setNativeBoolean(stmt, 7, data.getIsDynamic(), COLUMN_IS_DYNAMIC);
    database.setString(stmt, 8, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(RoleData data, PreparedStatement stmt)
  {
    // The insert puts the key at index 1 and then the same columns in the same order as the
    // update, each shifted up by one. For example, RoleId moves from index 2 to 3, and IsDynamic
    // from 7 to 8.
    database.setString(stmt, 1, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getParentSecurityMemberId(), true, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getRoleId(), COLUMN_ROLE_ID);
    database.setString(stmt, 4, data.getName(), false, true, false, 200, COLUMN_NAME);
    database.setString(stmt, 5, data.getDisplayName(), true, false, false, 200, COLUMN_DISPLAY_NAME);
    database.setString(stmt, 6, data.getDescription(), true, false, true, 200, COLUMN_DESCRIPTION);
    database.setLong(stmt, 7, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setNativeBoolean(stmt, 8, data.getIsDynamic(), COLUMN_IS_DYNAMIC);
  }
}
