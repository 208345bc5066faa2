/*
 * Maps the IWA_SecurityDescriptor table onto SecurityDescriptorData objects. Each row holds only a
 * BIGINT descriptor id as primary key and a BIGINT descriptor type id. The constructor registers
 * this two-column layout with the inherited service. The overrides read both values by column name
 * and bind them for update (type first, key second) or insert (key first, type second).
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
import ch.veltavan.ivy.security.internal.data.SecurityDescriptorData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbSecurityDescriptorData
        extends DatabaseTableClassPersistencyService<SecurityDescriptorData>
{
  public final static String TABLENAME = "IWA_SecurityDescriptor";

  private final static String PRIMARY_KEY_COLUMN_NAME = "SecurityDescriptorId";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_SECURITY_DESCRIPTOR_ID both name SecurityDescriptorId. The key
   * constant is used when binding, and the name string when reading.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_SECURITY_DESCRIPTOR_ID = "SecurityDescriptorId";
  public final static ColumnName COLUMN_SECURITY_DESCRIPTOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_DESCRIPTOR_ID);

  private final static String COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID = "SecurityDescriptorTypeId";
  public final static ColumnName COLUMN_SECURITY_DESCRIPTOR_TYPE_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID);


  public DbSecurityDescriptorData(DatabasePersistencyService database)
  {
    // The table has no parent key column, and the type id is a plain BIGINT with no options.
    super(database, SecurityDescriptorData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(COLUMN_SECURITY_DESCRIPTOR_TYPE_ID, Type.BIGINT))));
  }

  @Override
  protected SecurityDescriptorData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Both values come from getLong and are passed in the constructor order id, then type id.
    return new SecurityDescriptorData(
            database.getLong(result, COLUMN_NAME_SECURITY_DESCRIPTOR_ID),
            database.getLong(result, COLUMN_NAME_SECURITY_DESCRIPTOR_TYPE_ID));
  }

  @Override
  protected void writeDataToUpdateStatement(SecurityDescriptorData data, PreparedStatement stmt)
  {
    // In the update the type id takes index 1 and the key index 2. Swapping them would write the
    // key into the type column and the type into the key.
    database.setLong(stmt, 1, data.getSecurityDescriptorTypeId(), COLUMN_SECURITY_DESCRIPTOR_TYPE_ID);
    database.setLong(stmt, 2, data.getSecurityDescriptorId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(SecurityDescriptorData data, PreparedStatement stmt)
  {
    // The insert reverses the update's order: the key takes index 1 and the type id index 2.
    database.setLong(stmt, 1, data.getSecurityDescriptorId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecurityDescriptorTypeId(), COLUMN_SECURITY_DESCRIPTOR_TYPE_ID);
  }
}
