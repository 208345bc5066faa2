/*
 * Persists SecuritySystemData objects in the IWA_SecuritySystem table. The table has a BIGINT key,
 * a name and a BIGINT security descriptor id. The constructor passes this layout to the base
 * persistency service. createObjectFromResultSet turns a row into an object, and the two write
 * methods bind an object's fields into an update or insert statement through the inherited
 * database helper.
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
import ch.veltavan.ivy.security.internal.data.SecuritySystemData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Persistency service for instances of class SecuritySystemData. <br>
 */
public class DbSecuritySystemData extends DatabaseTableClassPersistencyService<SecuritySystemData>
{

  public static final String TABLENAME = "IWA_SecuritySystem";

  /**
   * This constructor creates a data mapper.
   */
  public DbSecuritySystemData(DatabasePersistencyService database)
  {
    // The constructor references static ColumnName constants declared below it. They are set at
    // class load, so they are already initialized when this call runs.
    super(database, SecuritySystemData.class,
        new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                new TableColumn(COLUMN_NAME, Type.VARCHAR),
                new TableColumn(COLUMN_SECURITY_DESCRIPTOR_ID, Type.BIGINT)
        )));
  }

  /**
   * The key column "SecuritySystemId" has two constants. The plain name is used for reading and
   * PRIMARY_KEY_COLUMN for writing.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "SecuritySystemId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private final static String COLUMN_NAME_SECURITY_DESCRIPTOR_ID = "SecurityDescriptorId";
  public final static ColumnName COLUMN_SECURITY_DESCRIPTOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_DESCRIPTOR_ID);

  @Override
  protected SecuritySystemData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Arguments follow the SecuritySystemData constructor order: id, name, then security
    // descriptor id.
    return new SecuritySystemData(
    this.database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
    this.database.getString(result, COLUMN_NAME_NAME, false, false),
    this.database.getLong(result, COLUMN_NAME_SECURITY_DESCRIPTOR_ID));
  }

  @Override
  protected void writeDataToUpdateStatement(SecuritySystemData data, PreparedStatement stmt)
  {
    // The update binds name and descriptor id to parameters 1 and 2, and the key to parameter 3.
    int i = 1;
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setLong(stmt, i++, data.getSecurityDescriptorId(), COLUMN_SECURITY_DESCRIPTOR_ID);

    this.database.setLong(stmt, i++, data.getSecuritySystemId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(SecuritySystemData data, PreparedStatement stmt)
  {
    // The insert places the key at parameter 1, followed by name and descriptor id, mirroring the
    // constructor's column list. This order is the reverse of the update's key placement.
    int i = 1;
    this.database.setLong(stmt, i++, data.getSecuritySystemId(), PRIMARY_KEY_COLUMN);
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setLong(stmt, i++, data.getSecurityDescriptorId(), COLUMN_SECURITY_DESCRIPTOR_ID);
  }

}
