/*
 * Maps rows of the IWA_SecurityDescriptorType table to SecurityDescriptorTypeData objects and
 * back. The constructor gives the base persistency service a Table description with a BIGINT
 * primary key and two data columns. The base class then uses createObjectFromResultSet to build an
 * object from a row, and one of the two write methods to fill a prepared statement's parameters.
 * Every read and write goes through the inherited database field, whose typed getters and setters
 * take the column constants declared in this class.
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
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorTypeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Persistency service for instances of class SecurityDescriptorTypeData. <br>
 */
public class DbSecurityDescriptorTypeData extends DatabaseTableClassPersistencyService<SecurityDescriptorTypeData>
{

  public static final String TABLENAME = "IWA_SecurityDescriptorType";

  /**
   * This constructor creates a data mapper.
   */
  public DbSecurityDescriptorTypeData(DatabasePersistencyService database)
  {
    // The ColumnName constants used here are declared further down, but they are static and set
    // when the class loads, before any constructor runs. Their position in the source therefore
    // does not matter.
    super(database, SecurityDescriptorTypeData.class,
        new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                new TableColumn(COLUMN_ROOT_PERMISSION_GROUP_ID, Type.BIGINT),
                new TableColumn(COLUMN_NAME, Type.VARCHAR)
        )));
  }

  /**
   * PRIMARY_KEY_COLUMN and COLUMN_SECURITY_DESCRIPTOR_TYPE_ID name the same column. Reads use the
   * plain name string, while the Table definition and both write methods use PRIMARY_KEY_COLUMN.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "SecurityDescriptorTypeId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID = "SecurityDescriptorTypeId";
  public final static ColumnName COLUMN_SECURITY_DESCRIPTOR_TYPE_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID);
  private final static String COLUMN_NAME_ROOT_PERMISSION_GROUP_ID = "RootPermissionGroupId";
  public final static ColumnName COLUMN_ROOT_PERMISSION_GROUP_ID = new ColumnName(TABLENAME, COLUMN_NAME_ROOT_PERMISSION_GROUP_ID);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  @Override
  protected SecurityDescriptorTypeData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Arguments follow the SecurityDescriptorTypeData constructor order: id, root permission group
    // id, then name. Each is read by its column name string.
    return new SecurityDescriptorTypeData(
    this.database.getLong(result, COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID),
    this.database.getLong(result, COLUMN_NAME_ROOT_PERMISSION_GROUP_ID),
    this.database.getString(result, COLUMN_NAME_NAME, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(SecurityDescriptorTypeData data, PreparedStatement stmt)
  {
    // JDBC parameters are numbered from 1. The running index binds the two data columns first and
    // the key last. Moving the key call would shift every value into a different placeholder.
    int i = 1;
    this.database.setLong(stmt, i++, data.getRootPermissionGroupId(), COLUMN_ROOT_PERMISSION_GROUP_ID);
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);

    this.database.setLong(stmt, i++, data.getSecurityDescriptorTypeId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(SecurityDescriptorTypeData data, PreparedStatement stmt)
  {
    // Unlike the update, the insert binds the key first, which mirrors the column list given in
    // the constructor. A new column needs a setter call in both write methods and an argument in
    // createObjectFromResultSet.
    int i = 1;
    this.database.setLong(stmt, i++, data.getSecurityDescriptorTypeId(), PRIMARY_KEY_COLUMN);
    this.database.setLong(stmt, i++, data.getRootPermissionGroupId(), COLUMN_ROOT_PERMISSION_GROUP_ID);
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);
  }

}
