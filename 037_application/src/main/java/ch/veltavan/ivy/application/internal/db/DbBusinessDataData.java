/*
 * Maps BusinessDataData objects to rows of the IWA_BusinessData table through the
 * DatabasePersistencyService it receives. The constructor gives the superclass the table layout: a
 * string primary key, a Version column used for optimistic locking, and ten data columns. Reading
 * builds a BusinessDataData from a result row by column name. The three write methods bind values
 * to prepared statements by position, so their indices must match the placeholder order of the SQL
 * those statements were prepared from.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbBusinessDataData extends DatabaseTableClassPersistencyService<BusinessDataData>{
  
  /**
   * Every ColumnName below is qualified with this table name.
   */
  public static final String TABLENAME = "IWA_BusinessData";
  private static final String PRIMARY_KEY_COLUMN_NAME = "BusinessDataId";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_BUSINESS_DATA_ID name the same column. The table definition and
   * the key bindings use PRIMARY_KEY_COLUMN.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String OPTIMISTIC_LOCKING_COLUMN_NAME = "Version";
  /**
   * OPTIMISTIC_LOCKING_COLUMN and COLUMN_VERSION likewise name the same Version column. The table
   * definition and the bindings use COLUMN_VERSION.
   */
  public final static ColumnName OPTIMISTIC_LOCKING_COLUMN = new ColumnName(TABLENAME, OPTIMISTIC_LOCKING_COLUMN_NAME);
  private static final String COLUMN_NAME_BUSINESS_DATA_ID = "BusinessDataId";
  public static final ColumnName COLUMN_BUSINESS_DATA_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_DATA_ID);
  private static final String COLUMN_NAME_VERSION = "Version";
  public static final ColumnName COLUMN_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_VERSION);
  private static final String COLUMN_NAME_FORMAT_VERSION = "FormatVersion";
  public static final ColumnName COLUMN_FORMAT_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_FORMAT_VERSION);
  private static final String COLUMN_NAME_OBJECT_TYPE = "ObjectType";
  public static final ColumnName COLUMN_OBJECT_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_OBJECT_TYPE);
  private static final String COLUMN_NAME_OBJECT_VALUE = "ObjectValue";
  public static final ColumnName COLUMN_OBJECT_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_OBJECT_VALUE);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public static final ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);
  private static final String COLUMN_NAME_CREATED_BY_USER_NAME = "CreatedByUserName";
  public static final ColumnName COLUMN_CREATED_BY_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_BY_USER_NAME);
  private static final String COLUMN_NAME_CREATED_BY_APP_ID = "CreatedByAppId";
  public static final ColumnName COLUMN_CREATED_BY_APP_ID = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_BY_APP_ID);
  private static final String COLUMN_NAME_MODIFIED_AT = "ModifiedAt";
  public static final ColumnName COLUMN_MODIFIED_AT = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIED_AT);
  private static final String COLUMN_NAME_MODIFIED_BY_USER_NAME = "ModifiedByUserName";
  public static final ColumnName COLUMN_MODIFIED_BY_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIED_BY_USER_NAME);
  private static final String COLUMN_NAME_MODIFIED_BY_APP_ID = "ModifiedByAppId";
  public static final ColumnName COLUMN_MODIFIED_BY_APP_ID = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIED_BY_APP_ID);
  
  public DbBusinessDataData(DatabasePersistencyService database)
  {
    // Columns are listed in the same order the insert method binds them: the key first, then
    // Version, then the ten data columns. Only the key carries PRIMARY_KEY and only Version
    // carries USE_FOR_OPTIMISTICAL_LOCKING; every other column gets an empty option array.
    super(database, BusinessDataData.class, new Table(TABLENAME, KeyType.STRING,
          Arrays.<TableColumn>asList(
            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, new TableColumn.Option[]{TableColumn.Option.PRIMARY_KEY}),
            new TableColumn(COLUMN_VERSION, TableColumn.Type.BIGINT, new TableColumn.Option[]{TableColumn.Option.USE_FOR_OPTIMISTICAL_LOCKING}),
            new TableColumn(COLUMN_FORMAT_VERSION, TableColumn.Type.INTEGER, new TableColumn.Option[0]),
            new TableColumn(COLUMN_OBJECT_TYPE, TableColumn.Type.VARCHAR, new TableColumn.Option[0]),
            new TableColumn(COLUMN_OBJECT_VALUE, TableColumn.Type.CLOB, new TableColumn.Option[0]),
            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT, new TableColumn.Option[0]),
            new TableColumn(COLUMN_CREATED_AT, TableColumn.Type.DATETIME, new TableColumn.Option[0]),
            new TableColumn(COLUMN_CREATED_BY_USER_NAME, TableColumn.Type.VARCHAR, new TableColumn.Option[0]),
            new TableColumn(COLUMN_CREATED_BY_APP_ID, TableColumn.Type.BIGINT, new TableColumn.Option[0]),
            new TableColumn(COLUMN_MODIFIED_AT, TableColumn.Type.DATETIME, new TableColumn.Option[0]),
            new TableColumn(COLUMN_MODIFIED_BY_USER_NAME, TableColumn.Type.VARCHAR, new TableColumn.Option[0]),
            new TableColumn(COLUMN_MODIFIED_BY_APP_ID, TableColumn.Type.BIGINT, new TableColumn.Option[0])
          )
        ));
  }

  @Override
  protected BusinessDataData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
      // Values are read by literal column names equal to the COLUMN_NAME_ constants and passed in
      // the BusinessDataData constructor order, key first. ObjectValue is read with getClob to
      // match its CLOB column type.
      return new BusinessDataData(
            database.getString(result, "BusinessDataId", false, false),
            database.getLong(result, "Version"),
            database.getInt(result, "FormatVersion"),
            database.getString(result, "ObjectType", false, false),
            database.getClob(result, "ObjectValue", false, false),
            database.getLong(result, "SecuritySystemId"),
            database.getDate(result, "CreatedAt", false),
            database.getString(result, "CreatedByUserName", false, false),
            database.getLong(result, "CreatedByAppId"),
            database.getDate(result, "ModifiedAt", false),
            database.getString(result, "ModifiedByUserName", false, false),
            database.getLong(result, "ModifiedByAppId")
        );
  }

   @Override
  protected void writeDataToUpdateStatement(BusinessDataData data, PreparedStatement stmt)
  {
    // Indices 1 to 10 cover the data columns in table order and skip the key and Version. This
    // method never writes the version held by the object.
    database.setInt(stmt, 1, data.getFormatVersion(), COLUMN_FORMAT_VERSION);
    // The numeric argument is 255 for ObjectType, 200 for the user names and 100 for the key. The
    // insert method uses the same values for those columns.
    database.setString(stmt, 2, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    database.setClob(stmt, 3, data.getObjectValue(), false, false, COLUMN_OBJECT_VALUE);
    database.setLong(stmt, 4, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setDate(stmt, 5, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setString(stmt, 6, data.getCreatedByUserName(), false, false, false, 200, COLUMN_CREATED_BY_USER_NAME);
    database.setLong(stmt, 7, data.getCreatedByAppId(), COLUMN_CREATED_BY_APP_ID);
    database.setDate(stmt, 8, data.getModifiedAt(), false, COLUMN_MODIFIED_AT);
    database.setString(stmt, 9, data.getModifiedByUserName(), false, false, false, 200, COLUMN_MODIFIED_BY_USER_NAME);
    database.setLong(stmt, 10, data.getModifiedByAppId(), COLUMN_MODIFIED_BY_APP_ID);

    // The key is bound last, at index 11, after all the data columns.
    database.setString(stmt, 11, data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(BusinessDataData data, PreparedStatement stmt)
  {
    // Here the key comes first and Version is bound at 2. The data columns follow at indices 3 to
    // 12, each two above its index in the update method; for example, FormatVersion is 1 there and
    // 3 here.
    database.setString(stmt, 1, data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getVersion(), COLUMN_VERSION);
    database.setInt(stmt, 3, data.getFormatVersion(), COLUMN_FORMAT_VERSION);
    database.setString(stmt, 4, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    database.setClob(stmt, 5, data.getObjectValue(), false, false, COLUMN_OBJECT_VALUE);
    database.setLong(stmt, 6, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setDate(stmt, 7, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setString(stmt, 8, data.getCreatedByUserName(), false, false, false, 200, COLUMN_CREATED_BY_USER_NAME);
    database.setLong(stmt, 9, data.getCreatedByAppId(), COLUMN_CREATED_BY_APP_ID);
    database.setDate(stmt, 10, data.getModifiedAt(), false, COLUMN_MODIFIED_AT);
    database.setString(stmt, 11, data.getModifiedByUserName(), false, false, false, 200, COLUMN_MODIFIED_BY_USER_NAME);
    database.setLong(stmt, 12, data.getModifiedByAppId(), COLUMN_MODIFIED_BY_APP_ID);
  }

  @Override
  protected void writeDataToOptimisticUpdateStatement(BusinessDataData data, PreparedStatement stmt)
  {
    // Binds only index 12, the one after the key at 11 in writeDataToUpdateStatement, with the
    // object's current version; an object at version 5 puts 5 at index 12. Indices 1 to 11 are not
    // set here.
    database.setLong(stmt, 12, data.getVersion(), COLUMN_VERSION);
  }
  
}
