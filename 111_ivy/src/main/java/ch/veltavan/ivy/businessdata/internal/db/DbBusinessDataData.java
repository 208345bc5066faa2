/*
 * Maps BusinessDataData records to the IWA_BusinessData table for the generic
 * DatabaseTableClassPersistencyService base. The constructor declares the schema: a string primary
 * key, a Version column used for optimistic locking, and ten data columns. The base class owns the
 * SQL statements. This class only builds records from rows in createObjectFromResultSet and binds
 * parameters in the three write methods. Those bindings are positional, so their order must match
 * the statements. The update binding fills positions 1 to 11 and the optimistic step adds the
 * version at 12, so the two methods must stay in step.
 */
package ch.veltavan.ivy.businessdata.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.businessdata.internal.data.BusinessDataData;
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

/**
 * Class for access data of type <code>ch.veltavan.ivy.businessdata.internal.data.BusinessDataData</code> 
 */
public class DbBusinessDataData extends DatabaseTableClassPersistencyService<BusinessDataData>
{
  /**
   * Used as the table part of every ColumnName below and as the table name in the schema.
   */
  public static final String TABLENAME = "IWA_BusinessData";

  /**
   * These two name strings equal COLUMN_NAME_BUSINESS_DATA_ID and COLUMN_NAME_VERSION. So
   * PRIMARY_KEY_COLUMN and COLUMN_BUSINESS_DATA_ID name the same column, as do
   * OPTIMISTIC_LOCKING_COLUMN and COLUMN_VERSION. Renaming one string without its twin would split
   * them.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "BusinessDataId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,PRIMARY_KEY_COLUMN_NAME);
  private static final String OPTIMISTIC_LOCKING_COLUMN_NAME = "Version";
  public static final ColumnName OPTIMISTIC_LOCKING_COLUMN = new ColumnName(TABLENAME,OPTIMISTIC_LOCKING_COLUMN_NAME);
  private static final String COLUMN_NAME_BUSINESS_DATA_ID = "BusinessDataId";
  public static final ColumnName COLUMN_BUSINESS_DATA_ID = new ColumnName(TABLENAME,COLUMN_NAME_BUSINESS_DATA_ID);
  private static final String COLUMN_NAME_VERSION = "Version";
  public static final ColumnName COLUMN_VERSION = new ColumnName(TABLENAME,COLUMN_NAME_VERSION);
  private static final String COLUMN_NAME_FORMAT_VERSION = "FormatVersion";
  public static final ColumnName COLUMN_FORMAT_VERSION = new ColumnName(TABLENAME,COLUMN_NAME_FORMAT_VERSION);
  private static final String COLUMN_NAME_OBJECT_TYPE = "ObjectType";
  public static final ColumnName COLUMN_OBJECT_TYPE = new ColumnName(TABLENAME,COLUMN_NAME_OBJECT_TYPE);
  private static final String COLUMN_NAME_OBJECT_VALUE = "ObjectValue";
  public static final ColumnName COLUMN_OBJECT_VALUE = new ColumnName(TABLENAME,COLUMN_NAME_OBJECT_VALUE);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME,COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public static final ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME,COLUMN_NAME_CREATED_AT);
  private static final String COLUMN_NAME_CREATED_BY_USER_NAME = "CreatedByUserName";
  public static final ColumnName COLUMN_CREATED_BY_USER_NAME = new ColumnName(TABLENAME,COLUMN_NAME_CREATED_BY_USER_NAME);
  private static final String COLUMN_NAME_CREATED_BY_APP_ID = "CreatedByAppId";
  public static final ColumnName COLUMN_CREATED_BY_APP_ID = new ColumnName(TABLENAME,COLUMN_NAME_CREATED_BY_APP_ID);
  private static final String COLUMN_NAME_MODIFIED_AT = "ModifiedAt";
  public static final ColumnName COLUMN_MODIFIED_AT = new ColumnName(TABLENAME,COLUMN_NAME_MODIFIED_AT);
  private static final String COLUMN_NAME_MODIFIED_BY_USER_NAME = "ModifiedByUserName";
  public static final ColumnName COLUMN_MODIFIED_BY_USER_NAME = new ColumnName(TABLENAME,COLUMN_NAME_MODIFIED_BY_USER_NAME);
  private static final String COLUMN_NAME_MODIFIED_BY_APP_ID = "ModifiedByAppId";
  public static final ColumnName COLUMN_MODIFIED_BY_APP_ID = new ColumnName(TABLENAME,COLUMN_NAME_MODIFIED_BY_APP_ID);

  /**
   * The column list follows BusinessDataData's field order. KeyType.STRING matches the String key
   * that getBusinessDataId returns.
   */
  public DbBusinessDataData(DatabasePersistencyService database)
  {
    super(database,BusinessDataData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN,TableColumn.Type.VARCHAR,TableColumn.Option.PRIMARY_KEY ),
        new TableColumn(COLUMN_VERSION,TableColumn.Type.BIGINT,TableColumn.Option.USE_FOR_OPTIMISTICAL_LOCKING ),
        new TableColumn(COLUMN_FORMAT_VERSION,TableColumn.Type.INTEGER ),
        new TableColumn(COLUMN_OBJECT_TYPE,TableColumn.Type.VARCHAR ),
        new TableColumn(COLUMN_OBJECT_VALUE,TableColumn.Type.CLOB ),
        new TableColumn(COLUMN_SECURITY_SYSTEM_ID,TableColumn.Type.BIGINT ),
        new TableColumn(COLUMN_CREATED_AT,TableColumn.Type.DATETIME ),
        new TableColumn(COLUMN_CREATED_BY_USER_NAME,TableColumn.Type.VARCHAR ),
        new TableColumn(COLUMN_CREATED_BY_APP_ID,TableColumn.Type.BIGINT ),
        new TableColumn(COLUMN_MODIFIED_AT,TableColumn.Type.DATETIME ),
        new TableColumn(COLUMN_MODIFIED_BY_USER_NAME,TableColumn.Type.VARCHAR ),
        new TableColumn(COLUMN_MODIFIED_BY_APP_ID,TableColumn.Type.BIGINT )
        )));
  }

  /**
   * Reads every column by name, so the column order of the SELECT does not matter. The arguments,
   * however, must follow the BusinessDataData constructor order exactly. Swapping two long columns
   * such as CreatedByAppId and ModifiedByAppId would still compile and silently mix up their
   * values.
   */
  @Override
  protected BusinessDataData createObjectFromResultSet(ResultSet result)
      throws PersistencyException,SQLException
  {
    return new BusinessDataData(
        database.getString(result,COLUMN_NAME_BUSINESS_DATA_ID,false,false),
        database.getLong(result,COLUMN_NAME_VERSION),
        database.getInt(result,COLUMN_NAME_FORMAT_VERSION),
        database.getString(result,COLUMN_NAME_OBJECT_TYPE,false,false),
        database.getClob(result,COLUMN_NAME_OBJECT_VALUE,false,false),
        database.getLong(result,COLUMN_NAME_SECURITY_SYSTEM_ID),
        database.getDate(result,COLUMN_NAME_CREATED_AT,false),
        database.getString(result,COLUMN_NAME_CREATED_BY_USER_NAME,false,false),
        database.getLong(result,COLUMN_NAME_CREATED_BY_APP_ID),
        database.getDate(result,COLUMN_NAME_MODIFIED_AT,false),
        database.getString(result,COLUMN_NAME_MODIFIED_BY_USER_NAME,false,false),
        database.getLong(result,COLUMN_NAME_MODIFIED_BY_APP_ID)
        );
  }

  @Override
  protected void writeDataToUpdateStatement(BusinessDataData data,PreparedStatement stmt)
  {
    // Binds 11 parameters: the ten data columns other than Version at positions 1 to 10, and the
    // key at 11. Version is left to writeDataToOptimisticUpdateStatement, which relies on this
    // method using exactly positions 1 to 11.
    int index = 1;
    database.setInt(stmt,index++,data.getFormatVersion(),COLUMN_FORMAT_VERSION);
    // The numeric arguments 255, 200 and 100 are passed identically in writeDataToInsertStatement,
    // so change them in both places together.
    database.setString(stmt,index++,data.getObjectType(),false,false,false,255,COLUMN_OBJECT_TYPE);
    database.setClob(stmt,index++,data.getObjectValue(),false,false,COLUMN_OBJECT_VALUE);
    database.setLong(stmt,index++,data.getSecuritySystemId(),COLUMN_SECURITY_SYSTEM_ID);
    database.setDate(stmt,index++,data.getCreatedAt(),false,COLUMN_CREATED_AT);
    database.setString(stmt,index++,data.getCreatedByUserName(),false,false,false,200,COLUMN_CREATED_BY_USER_NAME);
    database.setLong(stmt,index++,data.getCreatedByAppId(),COLUMN_CREATED_BY_APP_ID);
    database.setDate(stmt,index++,data.getModifiedAt(),false,COLUMN_MODIFIED_AT);
    database.setString(stmt,index++,data.getModifiedByUserName(),false,false,false,200,COLUMN_MODIFIED_BY_USER_NAME);
    database.setLong(stmt,index++,data.getModifiedByAppId(),COLUMN_MODIFIED_BY_APP_ID);
    // The key is bound last, after all data columns, unlike the insert binding where it comes
    // first.
    database.setString(stmt,index++,data.getBusinessDataId(),false,false,false,100,PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(BusinessDataData data,PreparedStatement stmt)
  {
    // Binds all 12 columns in the order the table declares them, key at 1 and Version at 2,
    // storing the record's version as supplied. For example, the ObjectValue CLOB lands at
    // position 5.
    int index = 1;
    database.setString(stmt,index++,data.getBusinessDataId(),false,false,false,100,PRIMARY_KEY_COLUMN);
    database.setLong(stmt,index++,data.getVersion(),COLUMN_VERSION);
    database.setInt(stmt,index++,data.getFormatVersion(),COLUMN_FORMAT_VERSION);
    database.setString(stmt,index++,data.getObjectType(),false,false,false,255,COLUMN_OBJECT_TYPE);
    database.setClob(stmt,index++,data.getObjectValue(),false,false,COLUMN_OBJECT_VALUE);
    database.setLong(stmt,index++,data.getSecuritySystemId(),COLUMN_SECURITY_SYSTEM_ID);
    database.setDate(stmt,index++,data.getCreatedAt(),false,COLUMN_CREATED_AT);
    database.setString(stmt,index++,data.getCreatedByUserName(),false,false,false,200,COLUMN_CREATED_BY_USER_NAME);
    database.setLong(stmt,index++,data.getCreatedByAppId(),COLUMN_CREATED_BY_APP_ID);
    database.setDate(stmt,index++,data.getModifiedAt(),false,COLUMN_MODIFIED_AT);
    database.setString(stmt,index++,data.getModifiedByUserName(),false,false,false,200,COLUMN_MODIFIED_BY_USER_NAME);
    database.setLong(stmt,index++,data.getModifiedByAppId(),COLUMN_MODIFIED_BY_APP_ID);
  }
  @Override
  protected void writeDataToOptimisticUpdateStatement(BusinessDataData data, PreparedStatement stmt) 
  {
    // Starts at 12 because writeDataToUpdateStatement occupies positions 1 to 11. Adding one
    // updated column there makes 12 bindings, which pushes the version to 13, so this start value
    // must be shifted with it.
    int index = 12;
    database.setLong(stmt,index++,data.getVersion(),COLUMN_VERSION);
  }
}
