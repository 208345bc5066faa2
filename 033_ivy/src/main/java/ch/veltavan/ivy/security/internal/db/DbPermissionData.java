/*
 * Maps rows of IWA_Permission to PermissionData objects. The table has only a BIGINT primary key
 * and a VARCHAR name, with no parent key column. createObjectFromResultSet reads both columns by
 * name, and the write methods bind them by index: name then id for an update, id then name for an
 * insert. The class also exposes column names for the IWA_PermissionGroupPermission association
 * table.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.security.internal.data.PermissionData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbPermissionData extends DatabaseTableClassPersistencyService<PermissionData> {

  public static final String TABLENAME = "IWA_Permission";

  // ==============================================================
  // PK
  // ==============================================================

  private static final String PRIMARY_KEY_COLUMN_NAME = "PermissionId";
  /**
   * "PermissionId" is also held in COLUMN_NAME_PERMISSION_ID, which the read and the association
   * column below both use, so a rename touches both strings.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  // ==============================================================
  // Columns
  // ==============================================================

  private static final String COLUMN_NAME_PERMISSION_ID = "PermissionId";
  public static final ColumnName COLUMN_PERMISSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PERMISSION_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  // ==============================================================
  // Associations
  // ==============================================================

  public static final String ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME = "IWA_PermissionGroupPermission";
  /**
   * This is built from COLUMN_NAME_PERMISSION_ID, so the association table's column has the same
   * name as this table's primary key. It is not part of the Table description given in the
   * constructor.
   */
  public static final ColumnName ASSOCIATION_PERMISSION_GROUP_PERMISSION_COLUMN_PERMISSION_ID = new ColumnName(ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME, COLUMN_NAME_PERMISSION_ID);

  // ==============================================================
  // Constructors
  // ==============================================================

  public DbPermissionData(DatabasePersistencyService database) {
    super(database, PermissionData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY)
        , new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR)
        )));
  }

  // ==============================================================
  // Methods
  // ==============================================================

  @Override
  protected PermissionData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
    return new PermissionData(
        database.getLong(result, COLUMN_NAME_PERMISSION_ID)
        , database.getString(result, COLUMN_NAME_NAME, false, false)
        );
  }

  /**
   * The update has two parameters, the name at 1 and the permission id at 2 as row selector. The
   * name is bound with the same flags and the number 200 as in the insert, so the two calls must
   * change together.
   */
  @Override
  protected void writeDataToUpdateStatement(PermissionData data, PreparedStatement stmt) {
    // values
    database.setString(stmt, 1, data.getName(), false, false, false, 200, COLUMN_NAME);
    // where
    database.setLong(stmt, 2, data.getPermissionId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * The order is the reverse of the update: id at 1, then name at 2.
   */
  @Override
  protected void writeDataToInsertStatement(PermissionData data, PreparedStatement stmt) {
    // keys
    database.setLong(stmt, 1, data.getPermissionId(), PRIMARY_KEY_COLUMN);
    // values
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
  }
}
