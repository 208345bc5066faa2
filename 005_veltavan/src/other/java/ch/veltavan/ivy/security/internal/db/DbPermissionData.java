/*
 * Maps the IWA_Permission table onto PermissionData objects, each holding a BIGINT permission id
 * as key and a VARCHAR name. It also names the PermissionId column of
 * IWA_PermissionGroupPermission, the association table that DbPermissionGroupData declares from
 * the group side. The constructor registers the table layout, and the overrides read a row or bind
 * the two fields, with the key last for updates and first for inserts.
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
import ch.veltavan.ivy.security.internal.data.PermissionData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbPermissionData
        extends DatabaseTableClassPersistencyService<PermissionData>
{
  public final static String TABLENAME = "IWA_Permission";

  private final static String PRIMARY_KEY_COLUMN_NAME = "PermissionId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_PERMISSION_ID = "PermissionId";
  /**
   * COLUMN_PERMISSION_ID names the same column as PRIMARY_KEY_COLUMN. Reads use the plain name
   * string, while binding uses the key constant.
   */
  public final static ColumnName COLUMN_PERMISSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PERMISSION_ID);

  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  //Associations
  public final static String ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME = "IWA_PermissionGroupPermission";
  /**
   * Same association table name as in DbPermissionGroupData, which holds the PermissionGroupId
   * column constant. A rename must be made in both classes.
   */
  public final static ColumnName ASSOCIATION_PERMISSION_GROUP_PERMISSION_COLUMN_PERMISSION_ID = new ColumnName(ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME, "PermissionId");

  public DbPermissionData(DatabasePersistencyService database)
  {
    // KeyType.LONG matches the BIGINT key. The table has no parent key, unlike the permission
    // group table.
    super(database, PermissionData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
        new TableColumn(COLUMN_NAME, Type.VARCHAR))));
  }

  @Override
  protected PermissionData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The permission id and name are passed in constructor order. The name is read with the same
    // (false, false) flags that DbPermissionGroupData uses for its name.
    return new PermissionData(
        database.getLong(result, COLUMN_NAME_PERMISSION_ID),
        database.getString(result, COLUMN_NAME_NAME, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(PermissionData data, PreparedStatement stmt)
  {
    // The name takes index 1 and the key index 2, so the name is bound before the key.
    database.setString(stmt, 1, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setLong(stmt, 2, data.getPermissionId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(PermissionData data, PreparedStatement stmt)
  {
    // The insert binds the key at index 1 and the name at index 2, the reverse of the update.
    database.setLong(stmt, 1, data.getPermissionId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
  }
}
