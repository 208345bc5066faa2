/*
 * Maps EventLogStatusData objects to the IWA_EventLogStatus table, which holds an EventLogId key,
 * a last-modification timestamp and an int status. Reading takes the three columns by position.
 * Insert binds them in column order, while update binds the two values first and the key last.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.EventLogStatusData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("nls")
public class DbEventLogStatusData extends DatabaseTableClassPersistencyService<EventLogStatusData>
{
  /**
   * Both names hold the same string, so the ColumnName constants qualify columns with
   * IWA_EventLogStatus.
   */
  public static final String TABLENAME = "IWA_EventLogStatus";
  public static final String QUERY_TABLENAME = "IWA_EventLogStatus";
  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "EventLogId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_EVENT_LOG_ID = "EventLogId";
  public static final ColumnName COLUMN_EVENT_LOG_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_LOG_ID);
  private static final String COLUMN_NAME_LAST_MODIFICATION_TIMESTAMP = "LastModificationTimestamp";
  public static final ColumnName COLUMN_LAST_MODIFICATION_TIMESTAMP =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_LAST_MODIFICATION_TIMESTAMP);
  private static final String COLUMN_NAME_STATUS = "Status";
  public static final ColumnName COLUMN_STATUS = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_STATUS);

  public DbEventLogStatusData(DatabasePersistencyService database)
  {
    // The column array order (key, LastModificationTimestamp, Status) is the index order used by
    // the reader and by the insert writer.
    super(database, EventLogStatusData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME, null, new String[] { COLUMN_NAME_EVENT_LOG_ID,
                    COLUMN_NAME_LAST_MODIFICATION_TIMESTAMP, COLUMN_NAME_STATUS }, new String[] {},
            new String[] {}, null, null, null);
  }

  @Override
  protected EventLogStatusData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Unlike the event log table, the timestamp is read with the flag false, and Status is read
    // through getInt rather than getInteger.
    return new EventLogStatusData(database.getLong(result, 1), database.getDate(result, 2, false),
            database.getInt(result, 3));
  }

  /**
   * Positions are LastModificationTimestamp at 1, Status at 2 and the key at 3, so each value sits
   * one place lower than on insert, where the key takes position 1.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EventLogStatusData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The false flag matches the one used when reading this timestamp and when inserting it.
    database.setDate(stmt, 1, data.getLastModificationTimestamp(), false, QUERY_TABLENAME + "."
            + COLUMN_NAME_LAST_MODIFICATION_TIMESTAMP);

    database.setInt(stmt, 2, data.getStatus(), QUERY_TABLENAME + "." + COLUMN_NAME_STATUS);

    database.setLong(stmt, 3, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EventLogStatusData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // Insert order follows the column array exactly: key at 1, timestamp at 2, status at 3.
    database.setLong(stmt, 1, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);

    database.setDate(stmt, 2, data.getLastModificationTimestamp(), false, QUERY_TABLENAME + "."
            + COLUMN_NAME_LAST_MODIFICATION_TIMESTAMP);

    database.setInt(stmt, 3, data.getStatus(), QUERY_TABLENAME + "." + COLUMN_NAME_STATUS);
  }

  @Override
  protected EventLogStatusData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Delegates with a null transaction; the transactional reader ignores it.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(EventLogStatusData data, PreparedStatement stmt)
  {
    // Delegates with a null transaction; the transactional update writer ignores it.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(EventLogStatusData data, PreparedStatement stmt)
  {
    // Delegates with a null transaction; the transactional insert writer ignores it.
    writeDataToInsertStatement(null, data, stmt);
  }
}
