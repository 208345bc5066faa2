/*
 * Maps NotificationData objects to rows of the IWA_Notification table and back. The constructor
 * hands the base service a Table that describes the string-keyed columns.
 * createObjectFromResultSet builds one NotificationData from a result row, and the two write
 * methods bind a NotificationData's fields into prepared update and insert statements by parameter
 * index. All JDBC access goes through the inherited database service that the constructor passes
 * on.
 */
package ch.veltavan.ivy.notification.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.internal.data.NotificationData;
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

@SuppressWarnings("nls")
public class DbNotificationData extends DatabaseTableClassPersistencyService<NotificationData>
{
  /**
   * Every ColumnName below and the Table passed in the constructor are qualified with this name,
   * so changing it here moves all column references together.
   */
  public static final String TABLENAME = "IWA_Notification";

  /**
   * Each column has a private bare name and a public ColumnName qualified by TABLENAME. The bare
   * name is used when reading a ResultSet column by name, and the ColumnName is used in the Table
   * definition and when binding statement parameters.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "NotificationId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * This holds the same string as PRIMARY_KEY_COLUMN_NAME, so createObjectFromResultSet reads the
   * key column registered in the constructor through this name. Change both or neither.
   */
  private static final String COLUMN_NAME_NOTIFICATION_ID = "NotificationId";
  public static final ColumnName COLUMN_NOTIFICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_NOTIFICATION_ID);

  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);

  private static final String COLUMN_NAME_PAYLOAD = "Payload";
  public static final ColumnName COLUMN_PAYLOAD = new ColumnName(TABLENAME, COLUMN_NAME_PAYLOAD);

  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);

  private static final String COLUMN_NAME_PROJECT_ID = "ProjectId";
  public static final ColumnName COLUMN_PROJECT_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_ID);

  private static final String COLUMN_NAME_TEMPLATE = "Template";
  public static final ColumnName COLUMN_TEMPLATE = new ColumnName(TABLENAME, COLUMN_NAME_TEMPLATE);

  private static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public static final ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);

  private static final String COLUMN_NAME_IS_USHERED = "IsUshered";
  public static final ColumnName COLUMN_IS_USHERED = new ColumnName(TABLENAME, COLUMN_NAME_IS_USHERED);

// Associations
  public static final String ASSOCIATION_NOTIFICATION_RECEIVER_TABLE_NAME = "IWA_NotificationReceiver";
  /**
   * This is qualified by the receiver table's name rather than TABLENAME, but its column string
   * matches this table's key column name.
   */
  public static final ColumnName ASSOCIATION_NOTIFICATION_RECEIVER_COLUMN_NOTIFICATION_ID = new ColumnName(ASSOCIATION_NOTIFICATION_RECEIVER_TABLE_NAME, "NotificationId");

  public DbNotificationData(DatabasePersistencyService database)
  {
    // KeyType.STRING goes with the VARCHAR primary key, which both writers bind with setString.
    // The declared order is also the insert's binding order, from the key at 1 to IsUshered at 8.
    super(database, NotificationData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(COLUMN_KIND, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PAYLOAD, TableColumn.Type.CLOB),
        new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_PROJECT_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_TEMPLATE, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_CREATED_AT, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_IS_USHERED, TableColumn.Type.BIT) )));
  }

  @Override
  protected NotificationData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Arguments follow NotificationData's constructor order rather than column indexes. Template
    // is the only string read with its first flag true, and both writers set the same flag for it.
    return new NotificationData(
        database.getString(result, COLUMN_NAME_NOTIFICATION_ID, false, false),
        database.getString(result, COLUMN_NAME_KIND, false, false),
        database.getClob(result, COLUMN_NAME_PAYLOAD, false, false),
        database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
        database.getLong(result, COLUMN_NAME_PROJECT_ID),
        database.getString(result, COLUMN_NAME_TEMPLATE, true, false),
        database.getDate(result, COLUMN_NAME_CREATED_AT, false),
        database.getNativeBoolean(result, COLUMN_NAME_IS_USHERED));
  }

  @Override
  protected void writeDataToUpdateStatement(NotificationData data, PreparedStatement stmt)
  {
    // Non-key columns take indexes 1 to 7 in declared order, each one below its insert index
    // (Payload is 2 here and 3 there), because the key is bound last at 8 for the WHERE clause.
    // Adding a column means shifting every later index in both methods.
    database.setString(stmt, 1, data.getKind(), false, false, false, 100, COLUMN_KIND);
    database.setClob(stmt, 2, data.getPayload(), false, false, COLUMN_PAYLOAD);
    database.setLong(stmt, 3, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 4, data.getProjectId(), COLUMN_PROJECT_ID);
    // The flags and the 255 here repeat index 6 of the insert, so keep the two calls in step.
    database.setString(stmt, 5, data.getTemplate(), true, false, false, 255, COLUMN_TEMPLATE);
    database.setDate(stmt, 6, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setNativeBoolean(stmt, 7, data.getIsUshered(), COLUMN_IS_USHERED);

    // The WHERE clause
    database.setString(stmt, 8, data.getNotificationId(), false, false, false, 36,
        PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(NotificationData data, PreparedStatement stmt)
  {
    // The key comes first here, so each later column sits one index above its update position. The
    // 36 passed for the key matches the WHERE binding in the update.
    database.setString(stmt, 1, data.getNotificationId(), false, false, false, 36, PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getKind(), false, false, false, 100, COLUMN_KIND);
    database.setClob(stmt, 3, data.getPayload(), false, false, COLUMN_PAYLOAD);
    database.setLong(stmt, 4, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 5, data.getProjectId(), COLUMN_PROJECT_ID);
    database.setString(stmt, 6, data.getTemplate(), true, false, false, 255, COLUMN_TEMPLATE);
    database.setDate(stmt, 7, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setNativeBoolean(stmt, 8, data.getIsUshered(), COLUMN_IS_USHERED);
  }
}
