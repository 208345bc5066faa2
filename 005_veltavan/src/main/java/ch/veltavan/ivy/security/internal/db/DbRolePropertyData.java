/*
 * Maps the IWA_RoleProperty table onto RolePropertyData objects, one name/value property per row.
 * Each row has a BIGINT RolePropertyId key and a VARCHAR SecurityMemberId parent key.
 * SecurityMemberId is the same name and type as the primary key of IWA_Role, which ties the
 * property to a role. The property value is stored as a CLOB. The constructor registers this
 * layout, and the overrides read rows and bind update and insert parameters, with the key bound
 * last for updates and first for inserts.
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
import ch.veltavan.ivy.security.internal.data.RolePropertyData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbRolePropertyData 
        extends DatabaseTableClassPersistencyService<RolePropertyData>
{
  public final static String TABLENAME = "IWA_RoleProperty";

  private final static String PRIMARY_KEY_COLUMN_NAME = "RolePropertyId";
  /**
   * RolePropertyId is also named by COLUMN_ROLE_PROPERTY_ID, which is the name used when reading
   * the row.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecurityMemberId";
  /**
   * The parent key and COLUMN_SECURITY_MEMBER_ID are the same column. It is bound with the value
   * 210, the same value DbRoleData passes for its SecurityMemberId key.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_ROLE_PROPERTY_ID = "RolePropertyId";
  public final static ColumnName COLUMN_ROLE_PROPERTY_ID = new ColumnName(TABLENAME, COLUMN_NAME_ROLE_PROPERTY_ID);

  private final static String COLUMN_NAME_PROPERTY_NAME = "PropertyName";
  public final static ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_NAME);

  private final static String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";
  public final static ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_VALUE);

  public DbRolePropertyData(DatabasePersistencyService database)
  {
    // The parent column is listed before the primary key here. Only PropertyName is given
    // Option.CONVERT_EMPTY_STRING_TO_NULL.
    super(database, RolePropertyData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.VARCHAR, Option.PARENT_KEY),
            new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(COLUMN_PROPERTY_NAME, Type.VARCHAR, Option.CONVERT_EMPTY_STRING_TO_NULL),
            new TableColumn(COLUMN_PROPERTY_VALUE, Type.CLOB))));
  }

  @Override
  protected RolePropertyData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The arguments follow RolePropertyData's constructor order: property id, member id, property
    // name, property value. The value is read through getClob, not getString.
    return new RolePropertyData(
            database.getLong(result, COLUMN_NAME_ROLE_PROPERTY_ID),
            database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
            database.getString(result, COLUMN_NAME_PROPERTY_NAME, false, true),
            database.getClob(result, COLUMN_NAME_PROPERTY_VALUE, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(RolePropertyData data, PreparedStatement stmt)
  {
    database.setString(stmt, 1, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    // The property name passes 255, whereas the member id passes 210. It uses the same (false,
    // true) flag pair as the name columns in DbRoleData.
    database.setString(stmt, 2, data.getPropertyName(), false, true, false, 255, COLUMN_PROPERTY_NAME);
    // setClob takes no numeric value after the flags, unlike the setString calls around it.
    database.setClob(stmt, 3, data.getPropertyValue(), false, false, COLUMN_PROPERTY_VALUE);
    // The key is bound last at index 4, after the member id, name and value.
    database.setLong(stmt, 4, data.getRolePropertyId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(RolePropertyData data, PreparedStatement stmt)
  {
    // The insert binds the key first, so the member id, name and value sit at indexes 2 to 4
    // instead of 1 to 3.
    database.setLong(stmt, 1, data.getRolePropertyId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getPropertyName(), false, true, false, 255, COLUMN_PROPERTY_NAME);
    database.setClob(stmt, 4, data.getPropertyValue(), false, false, COLUMN_PROPERTY_VALUE);
  }
}
