/*
 * Maps NotificationSubscriptionData objects to rows of the IWA_NotificationSubscription table,
 * where each row pairs a channel, a kind and a subscriber id with a subscribed flag. Unlike the
 * two other notification tables, it is keyed by a BIGINT declared as KeyType.LONG and bound with
 * setLong. The constructor supplies the Table to the base service, createObjectFromResultSet
 * builds one object per row, and the two writers bind fields by parameter index through the
 * inherited database service.
 */
package ch.veltavan.ivy.notification.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.notification.internal.data.NotificationSubscriptionData;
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
public class DbNotificationSubscriptionData extends DatabaseTableClassPersistencyService<NotificationSubscriptionData>
{
  public static final String TABLENAME = "IWA_NotificationSubscription";

  /**
   * Each column has a private bare name for reading the ResultSet and a public ColumnName
   * qualified by TABLENAME for the Table definition and for parameter binding.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "NotificationSubscriptionId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * This holds the same string as PRIMARY_KEY_COLUMN_NAME, so getLong in createObjectFromResultSet
   * reads the registered key column. Change both or neither.
   */
  private static final String COLUMN_NAME_NOTIFICATION_SUBSCRIPTION_ID = "NotificationSubscriptionId";
  public static final ColumnName COLUMN_NOTIFICATION_SUBSCRIPTION_ID = new ColumnName(TABLENAME, COLUMN_NAME_NOTIFICATION_SUBSCRIPTION_ID);

  private static final String COLUMN_NAME_CHANNEL = "Channel";
  public static final ColumnName COLUMN_CHANNEL = new ColumnName(TABLENAME, COLUMN_NAME_CHANNEL);

  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);

  private static final String COLUMN_NAME_SUBSCRIBER_ID = "SubscriberId";
  public static final ColumnName COLUMN_SUBSCRIBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SUBSCRIBER_ID);

  private static final String COLUMN_NAME_SUBSCRIBED = "Subscribed";
  public static final ColumnName COLUMN_SUBSCRIBED = new ColumnName(TABLENAME, COLUMN_NAME_SUBSCRIBED);

  public DbNotificationSubscriptionData(DatabasePersistencyService database)
  {
    // KeyType.LONG, the BIGINT key column and the getLong and setLong calls on the key must change
    // together. The declared order is also the insert's binding order, from the key at 1 to
    // Subscribed at 5.
    super(database, NotificationSubscriptionData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(COLUMN_CHANNEL, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_KIND, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_SUBSCRIBER_ID, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_SUBSCRIBED, TableColumn.Type.BIT) )));
  }

  @Override
  protected NotificationSubscriptionData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // All three strings are read with both flags false, and Subscribed is read with
    // getNativeBoolean to match its BIT column.
    return new NotificationSubscriptionData(
        database.getLong(result, COLUMN_NAME_NOTIFICATION_SUBSCRIPTION_ID),
        database.getString(result, COLUMN_NAME_CHANNEL, false, false),
        database.getString(result, COLUMN_NAME_KIND, false, false),
        database.getString(result, COLUMN_NAME_SUBSCRIBER_ID, false, false),
        database.getNativeBoolean(result, COLUMN_NAME_SUBSCRIBED));
  }

  @Override
  protected void writeDataToUpdateStatement(NotificationSubscriptionData data, PreparedStatement stmt)
  {
    // Non-key columns are bound at 1 to 4, one below their insert index (Subscribed is 4 here and
    // 5 there), so that the key can take 5 for the WHERE clause. Channel and Kind both pass 100,
    // and the insert passes the same values.
    database.setString(stmt, 1, data.getChannel(), false, false, false, 100, COLUMN_CHANNEL);
    database.setString(stmt, 2, data.getKind(), false, false, false, 100, COLUMN_KIND);
    database.setString(stmt, 3, data.getSubscriberId(), false, false, false, 210, COLUMN_SUBSCRIBER_ID);
    database.setNativeBoolean(stmt, 4, data.getSubscribed(), COLUMN_SUBSCRIBED);

    // The WHERE clause
    database.setLong(stmt, 5, data.getNotificationSubscriptionId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(NotificationSubscriptionData data, PreparedStatement stmt)
  {
    // The key is bound with setLong and no flags, unlike the string keys of the other notification
    // tables, which pass flags and 36.
    database.setLong(stmt, 1, data.getNotificationSubscriptionId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getChannel(), false, false, false, 100, COLUMN_CHANNEL);
    database.setString(stmt, 3, data.getKind(), false, false, false, 100, COLUMN_KIND);
    database.setString(stmt, 4, data.getSubscriberId(), false, false, false, 210, COLUMN_SUBSCRIBER_ID);
    database.setNativeBoolean(stmt, 5, data.getSubscribed(), COLUMN_SUBSCRIBED);
  }
}
