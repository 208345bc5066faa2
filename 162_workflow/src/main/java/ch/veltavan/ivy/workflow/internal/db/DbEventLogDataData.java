/*
 * Maps EventLogDataData objects to the IWA_EventLogData table, which has the EventLogId key and
 * one EventData column. The mapping here covers only the key. Reading builds the object from the
 * id alone, updates bind only the id, and inserts store an empty string as the EventData CLOB.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.EventLogDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("nls")
public class DbEventLogDataData extends DatabaseTableClassPersistencyService<EventLogDataData>
{
  public static final String TABLENAME = "IWA_EventLogData";
  public static final String QUERY_TABLENAME = "IWA_EventLogData";
  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "EventLogId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_EVENT_LOG_ID = "EventLogId";
  public static final ColumnName COLUMN_EVENT_LOG_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_LOG_ID);
  private static final String COLUMN_NAME_EVENT_DATA = "EventData";
  public static final ColumnName COLUMN_EVENT_DATA = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_DATA);

  public DbEventLogDataData(DatabasePersistencyService database)
  {
    // Unlike the other two event log tables, EventData is also listed in the third string array
    // argument. The column list is the key first, then EventData.
    super(database, EventLogDataData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME, null, new String[] { COLUMN_NAME_EVENT_LOG_ID, COLUMN_NAME_EVENT_DATA },
            new String[] {}, new String[] { COLUMN_NAME_EVENT_DATA }, null, null, null);
  }

  @Override
  protected EventLogDataData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Only column 1 is read; the EventData column is not passed to the object.
    return new EventLogDataData(database.getLong(result, 1));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EventLogDataData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The update statement receives the key alone, at position 1.
    database.setLong(stmt, 1, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EventLogDataData data,
          PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);

    // Inserts bind the key at 1 and an empty string as the CLOB at 2, whatever the data object
    // holds.
    database.setClob(stmt, 2, "", false, false, QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_DATA);
  }

  @Override
  protected EventLogDataData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Delegates with a null transaction, which the transactional reader does not use.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(EventLogDataData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(EventLogDataData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
