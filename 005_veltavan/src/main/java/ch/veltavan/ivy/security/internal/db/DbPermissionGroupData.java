/*
 * Maps the IWA_PermissionGroup table onto PermissionGroupData objects. The constructor hands the
 * inherited persistency service a table definition with a BIGINT primary key, a BIGINT parent key
 * and a VARCHAR name. The three overrides then read one result row into an object and bind an
 * object's fields into an update or an insert statement. The update binds the primary key as its
 * last parameter, while the insert binds it first.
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
import ch.veltavan.ivy.security.internal.data.PermissionGroupData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbPermissionGroupData
        extends DatabaseTableClassPersistencyService<PermissionGroupData>
{
  public final static String TABLENAME = "IWA_PermissionGroup";

  private final static String PRIMARY_KEY_COLUMN_NAME = "PermissionGroupId";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_PERMISSION_GROUP_ID both name the PermissionGroupId column. The
   * ColumnName key constant is used when binding statements, while rows are read through the plain
   * name string.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ParentPermissionGroupId";
  /**
   * The parent key has the same BIGINT type as the primary key. It is bound through setLong
   * exactly like the group id.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_PERMISSION_GROUP_ID = "PermissionGroupId";
  public final static ColumnName COLUMN_PERMISSION_GROUP_ID = new ColumnName(TABLENAME, COLUMN_NAME_PERMISSION_GROUP_ID);

  private final static String COLUMN_NAME_PARENT_PERMISSION_GROUP_ID = "ParentPermissionGroupId";
  public final static ColumnName COLUMN_PARENT_PERMISSION_GROUP_ID = new ColumnName(TABLENAME, COLUMN_NAME_PARENT_PERMISSION_GROUP_ID);

  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  //Associations
  public final static String ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME = "IWA_PermissionGroupPermission";
  /**
   * This association table is also declared in DbPermissionData, which holds the constant for its
   * PermissionId column. A change to the table name has to be made in both places.
   */
  public final static ColumnName ASSOCIATION_PERMISSION_GROUP_PERMISSION_COLUMN_PERMISSION_GROUP_ID = new ColumnName(ASSOCIATION_PERMISSION_GROUP_PERMISSION_TABLE_NAME, "PermissionGroupId");

  public DbPermissionGroupData(DatabasePersistencyService database)
  {
    // KeyType.LONG matches the BIGINT type of the PRIMARY_KEY column. Only that column carries
    // Option.PRIMARY_KEY, and only the parent column carries Option.PARENT_KEY.
    super(database, PermissionGroupData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
            new TableColumn(COLUMN_NAME, Type.VARCHAR))));
  }

  @Override
  protected PermissionGroupData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The arguments follow PermissionGroupData's constructor order: group id, parent group id,
    // name. Each value is looked up by column name, so the order in which the query selects its
    // columns does not matter here.
    return new PermissionGroupData(
        database.getLong(result, COLUMN_NAME_PERMISSION_GROUP_ID),
        database.getLong(result, COLUMN_NAME_PARENT_PERMISSION_GROUP_ID),
        database.getString(result, COLUMN_NAME_NAME, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(PermissionGroupData data, PreparedStatement stmt)
  {
    // JDBC binds by placeholder index, so indexes 1 to 3 must match the update statement's
    // placeholders. Here the parent id goes first, then the name, and the key goes last.
    database.setLong(stmt, 1, data.getParentPermissionGroupId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setLong(stmt, 3, data.getPermissionGroupId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(PermissionGroupData data, PreparedStatement stmt)
  {
    // The insert binds the key at index 1, so every other column sits one index higher than in the
    // update binding. For example, the name moves from index 2 to index 3.
    database.setLong(stmt, 1, data.getPermissionGroupId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getParentPermissionGroupId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
  }
}
