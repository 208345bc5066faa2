/*
 * Maps rows of the IWA_AccessControl table to AccessControlData objects and back, on top of
 * DatabaseTableClassPersistencyService. The constructor gives the base class a Table description:
 * a BIGINT primary key, a BIGINT parent key and three value columns. createObjectFromResultSet
 * builds one object from one row, reading by column name. The two write methods bind an object's
 * fields by parameter index into the insert and update statements they are handed, so those
 * indexes must follow the placeholder order of the statements.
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

public class DbAccessControlData extends DatabaseTableClassPersistencyService<AccessControlData> {

  public static final String TABLENAME = "IWA_AccessControl";

  // ==============================================================
  // PK
  // ==============================================================

  private static final String PRIMARY_KEY_COLUMN_NAME = "AccessControlId";
  /**
   * "AccessControlId" also appears in COLUMN_NAME_ACCESS_CONTROL_ID. Reads use that constant and
   * writes use this one, so renaming the column means changing both strings.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  // ==============================================================
  // FK parent
  // ==============================================================

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecurityDescriptorId";
  /**
   * The same split holds for "SecuritySystemId"'s counterpart here, "SecurityDescriptorId": this
   * constant is used for writes, and COLUMN_NAME_SECURITY_DESCRIPTOR_ID is used for reads.
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  // ==============================================================
  // Columns
  // ==============================================================

  private static final String COLUMN_NAME_ACCESS_CONTROL_ID = "AccessControlId";
  public static final ColumnName COLUMN_ACCESS_CONTROL_ID = new ColumnName(TABLENAME, COLUMN_NAME_ACCESS_CONTROL_ID);
  private static final String COLUMN_NAME_SECURITY_DESCRIPTOR_ID = "SecurityDescriptorId";
  public static final ColumnName COLUMN_SECURITY_DESCRIPTOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_DESCRIPTOR_ID);
  private static final String COLUMN_NAME_PERMISSION_ID = "PermissionId";
  public static final ColumnName COLUMN_PERMISSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PERMISSION_ID);
  private static final String COLUMN_NAME_GRANT_DENY = "GrantDeny";
  public static final ColumnName COLUMN_GRANT_DENY = new ColumnName(TABLENAME, COLUMN_NAME_GRANT_DENY);
  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public static final ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  // ==============================================================
  // Constructors
  // ==============================================================

  public DbAccessControlData(DatabasePersistencyService database) {
    // The list has five entries, one for each column the read and write methods touch, with the
    // two key columns first as in the insert binding.
    super(database, AccessControlData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY)
        , new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY)
        , new TableColumn(COLUMN_PERMISSION_ID, TableColumn.Type.BIGINT)
        , new TableColumn(COLUMN_GRANT_DENY, TableColumn.Type.BIT)
        , new TableColumn(COLUMN_SECURITY_MEMBER_ID, TableColumn.Type.VARCHAR)
        )));
  }

  // ==============================================================
  // Methods
  // ==============================================================

  @Override
  protected AccessControlData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
    // Values are fetched by name, so the result set's column order does not matter. The
    // constructor arguments are positional: id, descriptor id, permission id, grant/deny flag,
    // member id.
    return new AccessControlData(
        database.getLong(result, COLUMN_NAME_ACCESS_CONTROL_ID)
        , database.getLong(result, COLUMN_NAME_SECURITY_DESCRIPTOR_ID)
        , database.getLong(result, COLUMN_NAME_PERMISSION_ID)
        , database.getNativeBoolean(result, COLUMN_NAME_GRANT_DENY)
        , database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false)
        );
  }

  /**
   * The descriptor id, permission id, flag and member id go to 1 through 4, and the access control
   * id goes last at 5, so the row is selected by primary key alone. Adding a value column moves
   * the key index up by one.
   */
  @Override
  protected void writeDataToUpdateStatement(AccessControlData data, PreparedStatement stmt) {
    // values
    database.setLong(stmt, 1, data.getSecurityDescriptorId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getPermissionId(), COLUMN_PERMISSION_ID);
    database.setNativeBoolean(stmt, 3, data.getGrantDeny(), COLUMN_GRANT_DENY);
    // The same flags and the number 210 are passed when the insert binds the member id, so a
    // change to one call has to be made in the other.
    database.setString(stmt, 4, data.getSecurityMemberId(), false, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
    // where
    database.setLong(stmt, 5, data.getAccessControlId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * The keys come first here, access control id at 1 and descriptor id at 2, followed by the three
   * values at 3 to 5. The update instead puts the primary key last.
   */
  @Override
  protected void writeDataToInsertStatement(AccessControlData data, PreparedStatement stmt) {
    // keys
    database.setLong(stmt, 1, data.getAccessControlId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecurityDescriptorId(), PARENT_FOREIGN_KEY_COLUMN);
    // values
    database.setLong(stmt, 3, data.getPermissionId(), COLUMN_PERMISSION_ID);
    database.setNativeBoolean(stmt, 4, data.getGrantDeny(), COLUMN_GRANT_DENY);
    database.setString(stmt, 5, data.getSecurityMemberId(), false, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
  }
}
