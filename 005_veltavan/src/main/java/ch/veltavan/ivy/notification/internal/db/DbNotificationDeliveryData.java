/*
 * Maps NotificationDeliveryData objects to rows of the IWA_NotificationDelivery table, where each
 * row has its own string key and a NotificationId column. The constructor declares eleven columns
 * to the base service. createObjectFromResultSet turns a result row into a
 * NotificationDeliveryData, and the update and insert writers bind the object's fields by
 * parameter index through the inherited database service. NotificationId, the two delivery
 * timestamps, Error and ErrorTimeoutTimestamp are read and written with their first flag true,
 * unlike the key, Channel and ReceiverId.
 */
package ch.veltavan.ivy.notification.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.delivery.DeliveryState;
import ch.veltavan.ivy.notification.internal.data.NotificationDeliveryData;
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
public class DbNotificationDeliveryData extends DatabaseTableClassPersistencyService<NotificationDeliveryData>
{
  public static final String TABLENAME = "IWA_NotificationDelivery";

  /**
   * Each column has a private bare name, used to read a ResultSet by name, and a public ColumnName
   * qualified by TABLENAME, used for the Table definition and for binding parameters.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "NotificationDeliveryId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * This holds the same string as PRIMARY_KEY_COLUMN_NAME, so the key registered in the
   * constructor is read back through this name. Change both or neither.
   */
  private static final String COLUMN_NAME_NOTIFICATION_DELIVERY_ID = "NotificationDeliveryId";
  public static final ColumnName COLUMN_NOTIFICATION_DELIVERY_ID = new ColumnName(TABLENAME, COLUMN_NAME_NOTIFICATION_DELIVERY_ID);

  /**
   * This uses the same column name as the key of DbNotificationData's table. Here it is a plain
   * VARCHAR with no option, and it is the only id column read and written with its first flag
   * true.
   */
  private static final String COLUMN_NAME_NOTIFICATION_ID = "NotificationId";
  public static final ColumnName COLUMN_NOTIFICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_NOTIFICATION_ID);

  private static final String COLUMN_NAME_CHANNEL = "Channel";
  public static final ColumnName COLUMN_CHANNEL = new ColumnName(TABLENAME, COLUMN_NAME_CHANNEL);

  private static final String COLUMN_NAME_RECEIVER_ID = "ReceiverId";
  public static final ColumnName COLUMN_RECEIVER_ID = new ColumnName(TABLENAME, COLUMN_NAME_RECEIVER_ID);

  private static final String COLUMN_NAME_DELIVERED_AT = "DeliveredAt";
  public static final ColumnName COLUMN_DELIVERED_AT = new ColumnName(TABLENAME, COLUMN_NAME_DELIVERED_AT);

  private static final String COLUMN_NAME_READ_AT = "ReadAt";
  public static final ColumnName COLUMN_READ_AT = new ColumnName(TABLENAME, COLUMN_NAME_READ_AT);

  private static final String COLUMN_NAME_HIDE = "Hide";
  public static final ColumnName COLUMN_HIDE = new ColumnName(TABLENAME, COLUMN_NAME_HIDE);

  /**
   * The column is declared INTEGER, and its values are converted to and from DeliveryState by
   * getEnumeration and setEnumeration.
   */
  private static final String COLUMN_NAME_DELIVERY_STATE = "DeliveryState";
  public static final ColumnName COLUMN_DELIVERY_STATE = new ColumnName(TABLENAME, COLUMN_NAME_DELIVERY_STATE);

  private static final String COLUMN_NAME_ERROR = "Error";
  public static final ColumnName COLUMN_ERROR = new ColumnName(TABLENAME, COLUMN_NAME_ERROR);

  private static final String COLUMN_NAME_ERROR_TIMEOUT_TIMESTAMP = "ErrorTimeoutTimestamp";
  public static final ColumnName COLUMN_ERROR_TIMEOUT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_ERROR_TIMEOUT_TIMESTAMP);

  private static final String COLUMN_NAME_NUMBER_OF_ERRORS = "NumberOfErrors";
  public static final ColumnName COLUMN_NUMBER_OF_ERRORS = new ColumnName(TABLENAME, COLUMN_NAME_NUMBER_OF_ERRORS);

  public DbNotificationDeliveryData(DatabasePersistencyService database)
  {
    // The declared order equals the insert's binding order, from the key at 1 through
    // NumberOfErrors at 11.
    super(database, NotificationDeliveryData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(COLUMN_NOTIFICATION_ID, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_CHANNEL, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_RECEIVER_ID, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_DELIVERED_AT, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_READ_AT, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_HIDE, TableColumn.Type.BIT),
        new TableColumn(COLUMN_DELIVERY_STATE, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_ERROR, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_ERROR_TIMEOUT_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_NUMBER_OF_ERRORS, TableColumn.Type.INTEGER) )));
  }

  @Override
  protected NotificationDeliveryData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Arguments go in NotificationDeliveryData's constructor order. NotificationId, DeliveredAt,
    // ReadAt, Error and ErrorTimeoutTimestamp pass true where the other string and date reads pass
    // false.
    return new NotificationDeliveryData(
        database.getString(result, COLUMN_NAME_NOTIFICATION_DELIVERY_ID, false, false),
        database.getString(result, COLUMN_NAME_NOTIFICATION_ID, true, false),
        database.getString(result, COLUMN_NAME_CHANNEL, false, false),
        database.getString(result, COLUMN_NAME_RECEIVER_ID, false, false),
        database.getDate(result, COLUMN_NAME_DELIVERED_AT, true),
        database.getDate(result, COLUMN_NAME_READ_AT, true),
        database.getNativeBoolean(result, COLUMN_NAME_HIDE),
        database.getEnumeration(result, COLUMN_NAME_DELIVERY_STATE, false, DeliveryState.class),
        database.getString(result, COLUMN_NAME_ERROR, true, false),
        database.getDate(result, COLUMN_NAME_ERROR_TIMEOUT_TIMESTAMP, true),
        database.getInt(result, COLUMN_NAME_NUMBER_OF_ERRORS));
  }

  @Override
  protected void writeDataToUpdateStatement(NotificationDeliveryData data, PreparedStatement stmt)
  {
    // The ten non-key columns take indexes 1 to 10, each one below its insert index
    // (NumberOfErrors is 10 here and 11 there), and the key is bound last at 11 for the WHERE
    // clause. Adding a column means shifting indexes in both methods.
    database.setString(stmt, 1, data.getNotificationId(), true, false, false, 36, COLUMN_NOTIFICATION_ID);
    database.setString(stmt, 2, data.getChannel(), false, false, false, 100, COLUMN_CHANNEL);
    // ReceiverId passes 210 in both writers, the same value SubscriberId uses in
    // DbNotificationSubscriptionData. Keep each pair of update and insert calls identical.
    database.setString(stmt, 3, data.getReceiverId(), false, false, false, 210, COLUMN_RECEIVER_ID);
    database.setDate(stmt, 4, data.getDeliveredAt(), true, COLUMN_DELIVERED_AT);
    database.setDate(stmt, 5, data.getReadAt(), true, COLUMN_READ_AT);
    database.setNativeBoolean(stmt, 6, data.getHide(), COLUMN_HIDE);
    database.setEnumeration(stmt, 7, data.getDeliveryState(), false, COLUMN_DELIVERY_STATE);
    // Error is the only string in this table with its third flag true. The insert at index 9
    // passes the same flags and 255.
    database.setString(stmt, 8, data.getError(), true, false, true, 255, COLUMN_ERROR);
    database.setDate(stmt, 9, data.getErrorTimeoutTimestamp(), true, COLUMN_ERROR_TIMEOUT_TIMESTAMP);
    database.setInt(stmt, 10, data.getNumberOfErrors(), COLUMN_NUMBER_OF_ERRORS);

    // The WHERE clause
    database.setString(stmt, 11, data.getNotificationDeliveryId(), false, false, false, 36,
        PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(NotificationDeliveryData data, PreparedStatement stmt)
  {
    // The key comes first at 1, followed by the columns in the constructor's declared order. The
    // 36 passed for the key matches the one used in the update's WHERE binding.
    database.setString(stmt, 1, data.getNotificationDeliveryId(), false, false, false, 36, PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getNotificationId(), true, false, false, 36, COLUMN_NOTIFICATION_ID);
    database.setString(stmt, 3, data.getChannel(), false, false, false, 100, COLUMN_CHANNEL);
    database.setString(stmt, 4, data.getReceiverId(), false, false, false, 210, COLUMN_RECEIVER_ID);
    database.setDate(stmt, 5, data.getDeliveredAt(), true, COLUMN_DELIVERED_AT);
    database.setDate(stmt, 6, data.getReadAt(), true, COLUMN_READ_AT);
    database.setNativeBoolean(stmt, 7, data.getHide(), COLUMN_HIDE);
    database.setEnumeration(stmt, 8, data.getDeliveryState(), false, COLUMN_DELIVERY_STATE);
    database.setString(stmt, 9, data.getError(), true, false, true, 255, COLUMN_ERROR);
    database.setDate(stmt, 10, data.getErrorTimeoutTimestamp(), true, COLUMN_ERROR_TIMEOUT_TIMESTAMP);
    database.setInt(stmt, 11, data.getNumberOfErrors(), COLUMN_NUMBER_OF_ERRORS);
  }
}
