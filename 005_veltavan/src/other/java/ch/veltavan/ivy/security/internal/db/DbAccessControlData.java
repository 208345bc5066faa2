/*
 * Maps AccessControlData objects to rows of the IWA_AccessControl table. The constructor hands the
 * superclass a Table description with a long key, the AccessControlId primary key, the
 * SecurityDescriptorId parent key and three data columns. Reading builds an object from a result
 * row by column name, while the two write methods bind values by position: insert puts the key
 * first and the other columns in declared order, update binds the four non-key columns first and
 * the key last. Changing the column list therefore means changing the description, the reader and
 * both positional writers together.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.security.internal.data.AccessControlData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbAccessControlData extends DatabaseTableClassPersistencyService<AccessControlData>
{

  public static final String TABLENAME = "IWA_AccessControl";
  /**
   * Holds the same column name as COLUMN_NAME_ACCESS_CONTROL_ID, so PRIMARY_KEY_COLUMN and
   * COLUMN_ACCESS_CONTROL_ID both name the AccessControlId column; the parent key and security
   * descriptor constants name one column in the same way.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "AccessControlId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecurityDescriptorId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_ACCESS_CONTROL_ID = "AccessControlId";
  public static final ColumnName COLUMN_ACCESS_CONTROL_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_ACCESS_CONTROL_ID);
  private static final String COLUMN_NAME_SECURITY_DESCRIPTOR_ID = "SecurityDescriptorId";
  public static final ColumnName COLUMN_SECURITY_DESCRIPTOR_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SECURITY_DESCRIPTOR_ID);
  private static final String COLUMN_NAME_PERMISSION_ID = "PermissionId";
  public static final ColumnName COLUMN_PERMISSION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_PERMISSION_ID);
  private static final String COLUMN_NAME_GRANT_DENY = "GrantDeny";
  public static final ColumnName COLUMN_GRANT_DENY = new ColumnName(TABLENAME, COLUMN_NAME_GRANT_DENY);
  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public static final ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SECURITY_MEMBER_ID);

  /**
   * The columns are declared in the order key, parent key, permission, grant/deny, member id, the
   * same order the insert writer uses for positions 1 to 5.
   */
  public DbAccessControlData(DatabasePersistencyService database)
  {
    super(database, AccessControlData.class,
            new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_PERMISSION_ID, TableColumn.Type.BIGINT),
                            new TableColumn(COLUMN_GRANT_DENY, TableColumn.Type.BIT),
                            new TableColumn(COLUMN_SECURITY_MEMBER_ID, TableColumn.Type.VARCHAR)
                    )));
  }

  /**
   * Values are looked up by column name, so the column order of the result set does not matter
   * here; GrantDeny is read as a native boolean to match its BIT type.
   */
  @Override
  protected AccessControlData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    AccessControlData object = new AccessControlData(
            database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
            database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
            database.getLong(result, COLUMN_NAME_PERMISSION_ID),
            database.getNativeBoolean(result, COLUMN_NAME_GRANT_DENY),
            database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false)
    );
    return object;
  }

  /**
   * The key is bound last at position 5, after the four non-key values at positions 1 to 4; moving
   * a column shifts every position after it.
   */
  @Override
  protected void writeDataToUpdateStatement(AccessControlData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getSecurityDescriptorId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getPermissionId(), COLUMN_PERMISSION_ID);
    database.setNativeBoolean(stmt, 3, data.getGrantDeny(), COLUMN_GRANT_DENY);
    // The member id is written with the same arguments as in the insert writer, including 210, and
    // both calls should stay in step.
    database.setString(stmt, 4, data.getSecurityMemberId(), false, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
    database.setLong(stmt, 5, data.getAccessControlId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds all five columns in declared order, starting with the primary key at position 1.
   */
  @Override
  protected void writeDataToInsertStatement(AccessControlData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getAccessControlId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecurityDescriptorId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getPermissionId(), COLUMN_PERMISSION_ID);
    database.setNativeBoolean(stmt, 4, data.getGrantDeny(), COLUMN_GRANT_DENY);
    database.setString(stmt, 5, data.getSecurityMemberId(), false, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
  }

}
