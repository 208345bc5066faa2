/*
 * Maps EventLogData objects to and from rows of the IWA_EventLog table through the
 * DatabaseTableClassPersistencyService base class. The constructor hands that base class the table
 * names, the LONG key type and an ordered list of 26 column names. Reading turns a result row into
 * an EventLogData by column position, and writing fills a prepared insert or update statement by
 * parameter position from the object's getters. Both directions depend on that one column order,
 * so the constructor's array, the reader and both writers have to be changed together whenever a
 * column is added, removed or moved.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.EventLogData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("nls")
public class DbEventLogData extends DatabaseTableClassPersistencyService<EventLogData>
{
  /**
   * Physical table name and the name used to qualify columns in queries; both hold the same
   * string, so every ColumnName below resolves against IWA_EventLog.
   */
  public static final String TABLENAME = "IWA_EventLog";
  public static final String QUERY_TABLENAME = "IWA_EventLog";
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * The primary key column has the same name as COLUMN_NAME_EVENT_LOG_ID, so PRIMARY_KEY_COLUMN
   * and COLUMN_EVENT_LOG_ID describe one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "EventLogId";
  /**
   * Each public ColumnName pairs the query table name with a column name, e.g. IWA_EventLog with
   * Server for COLUMN_SERVER, so other code can refer to a column without repeating both strings.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_EVENT_LOG_ID = "EventLogId";
  public static final ColumnName COLUMN_EVENT_LOG_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_LOG_ID);
  private static final String COLUMN_NAME_TIME_STAMP = "TimeStamp";
  public static final ColumnName COLUMN_TIME_STAMP = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_TIME_STAMP);
  private static final String COLUMN_NAME_SERVER = "Server";
  public static final ColumnName COLUMN_SERVER = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SERVER);
  private static final String COLUMN_NAME_SYSTEM = "System";
  public static final ColumnName COLUMN_SYSTEM = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SYSTEM);
  private static final String COLUMN_NAME_SUBSYSTEM = "Subsystem";
  public static final ColumnName COLUMN_SUBSYSTEM = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SUBSYSTEM);
  private static final String COLUMN_NAME_APPLICATION_NAME = "ApplicationName";
  public static final ColumnName COLUMN_APPLICATION_NAME =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_APPLICATION_NAME);
  private static final String COLUMN_NAME_ENVIRONMENT = "Environment";
  public static final ColumnName COLUMN_ENVIRONMENT = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_ENVIRONMENT);
  private static final String COLUMN_NAME_GROUP_ID = "GroupId";
  public static final ColumnName COLUMN_GROUP_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_GROUP_ID);
  private static final String COLUMN_NAME_EVENT_DATE = "EventDate";
  public static final ColumnName COLUMN_EVENT_DATE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_DATE);
  private static final String COLUMN_NAME_EVENT_TIME = "EventTime";
  public static final ColumnName COLUMN_EVENT_TIME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_TIME);
  private static final String COLUMN_NAME_INITIATOR = "Initiator";
  public static final ColumnName COLUMN_INITIATOR = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_INITIATOR);
  private static final String COLUMN_NAME_USER_NAME = "UserName";
  public static final ColumnName COLUMN_USER_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_USER_NAME);
  private static final String COLUMN_NAME_SOURCE = "Source";
  public static final ColumnName COLUMN_SOURCE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SOURCE);
  private static final String COLUMN_NAME_SEVERITY = "Severity";
  public static final ColumnName COLUMN_SEVERITY = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SEVERITY);
  private static final String COLUMN_NAME_OBJECT_ID = "ObjectId";
  public static final ColumnName COLUMN_OBJECT_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_OBJECT_ID);
  private static final String COLUMN_NAME_OBJECT_TYPE = "ObjectType";
  public static final ColumnName COLUMN_OBJECT_TYPE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_OBJECT_TYPE);
  private static final String COLUMN_NAME_OBJECT_SUB_TYPE = "ObjectSubType";
  public static final ColumnName COLUMN_OBJECT_SUB_TYPE =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_OBJECT_SUB_TYPE);
  private static final String COLUMN_NAME_CONTEXT = "Context";
  public static final ColumnName COLUMN_CONTEXT = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CONTEXT);
  private static final String COLUMN_NAME_IS_BUSINESS_EVENT = "IsBusinessEvent";
  public static final ColumnName COLUMN_IS_BUSINESS_EVENT =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_IS_BUSINESS_EVENT);
  private static final String COLUMN_NAME_EVENT_CATEGORY = "EventCategory";
  public static final ColumnName COLUMN_EVENT_CATEGORY =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_CATEGORY);
  private static final String COLUMN_NAME_EVENT_SUB_CATEGORY = "EventSubCategory";
  public static final ColumnName COLUMN_EVENT_SUB_CATEGORY =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_SUB_CATEGORY);
  private static final String COLUMN_NAME_EVENT_TYPE = "EventType";
  public static final ColumnName COLUMN_EVENT_TYPE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_TYPE);
  private static final String COLUMN_NAME_EVENT_SUB_TYPE = "EventSubType";
  public static final ColumnName COLUMN_EVENT_SUB_TYPE =
          new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EVENT_SUB_TYPE);
  private static final String COLUMN_NAME_USER_COMMENT = "UserComment";
  public static final ColumnName COLUMN_USER_COMMENT = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_USER_COMMENT);
  private static final String COLUMN_NAME_ERROR_CODE = "ErrorCode";
  public static final ColumnName COLUMN_ERROR_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_ERROR_CODE);
  private static final String COLUMN_NAME_MESSAGE = "Message";
  public static final ColumnName COLUMN_MESSAGE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_MESSAGE);

  /**
   * Registers the table with the base class: keys are LONG values in EventLogId, and the array
   * lists all 26 columns with the key first. createObjectFromResultSet reads by index in this
   * order and writeDataToInsertStatement writes in it. The two empty arrays and the null arguments
   * are passed exactly as given for this table.
   */
  public DbEventLogData(DatabasePersistencyService database)
  {
    super(database, EventLogData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG,
            PRIMARY_KEY_COLUMN_NAME, null, new String[] { COLUMN_NAME_EVENT_LOG_ID, COLUMN_NAME_TIME_STAMP,
                    COLUMN_NAME_SERVER, COLUMN_NAME_SYSTEM, COLUMN_NAME_SUBSYSTEM,
                    COLUMN_NAME_APPLICATION_NAME, COLUMN_NAME_ENVIRONMENT, COLUMN_NAME_GROUP_ID,
                    COLUMN_NAME_EVENT_DATE, COLUMN_NAME_EVENT_TIME, COLUMN_NAME_INITIATOR,
                    COLUMN_NAME_USER_NAME, COLUMN_NAME_SOURCE, COLUMN_NAME_SEVERITY,
                    COLUMN_NAME_OBJECT_ID, COLUMN_NAME_OBJECT_TYPE, COLUMN_NAME_OBJECT_SUB_TYPE,
                    COLUMN_NAME_CONTEXT, COLUMN_NAME_IS_BUSINESS_EVENT, COLUMN_NAME_EVENT_CATEGORY,
                    COLUMN_NAME_EVENT_SUB_CATEGORY, COLUMN_NAME_EVENT_TYPE, COLUMN_NAME_EVENT_SUB_TYPE,
                    COLUMN_NAME_USER_COMMENT, COLUMN_NAME_ERROR_CODE, COLUMN_NAME_MESSAGE }, new String[] {},
            new String[] {}, null, null, null);
  }

  /**
   * Builds one EventLogData from the current row. Column 1 is read as the long key, columns 2, 9
   * and 10 as dates, 14 as an Integer, 19 as a boolean and all others as strings. Index n is the
   * n-th name in the constructor's column array, e.g. index 14 is Severity and index 19 is
   * IsBusinessEvent, and the values are passed to the constructor in that same order.
   */
  @Override
  protected EventLogData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    return new EventLogData(database.getLong(result, 1), database.getDate(result, 2, true),
            database.getString(result, 3, true, false), database.getString(result, 4, true, false),
            database.getString(result, 5, true, false), database.getString(result, 6, true, false),
            database.getString(result, 7, true, false), database.getString(result, 8, true, false),
            database.getDate(result, 9, true), database.getDate(result, 10, true),
            database.getString(result, 11, true, false), database.getString(result, 12, true, false),
            database.getString(result, 13, true, false), database.getInteger(result, 14),
            database.getString(result, 15, true, false), database.getString(result, 16, true, false),
            database.getString(result, 17, true, false), database.getString(result, 18, true, false),
            database.getBoolean(result, 19), database.getString(result, 20, true, false),
            database.getString(result, 21, true, false), database.getString(result, 22, true, false),
            database.getString(result, 23, true, false), database.getString(result, 24, true, false),
            database.getString(result, 25, true, false), database.getString(result, 26, true, false));
  }

  /**
   * Fills an update statement with the 25 non-key columns at positions 1 to 25, in column-array
   * order, and the key EventLogId last at 26. Each value therefore sits one position lower than in
   * writeDataToInsertStatement, e.g. Server is 2 here and 3 on insert.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EventLogData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // Each setter receives the value, its position and the qualified column name, e.g.
    // IWA_EventLog.TimeStamp. String setters also receive a length limit that differs per column:
    // 255 for Server, 20 for System, 40 for ApplicationName and 200 for Environment.
    database.setDate(stmt, 1, data.getTimeStamp(), true, QUERY_TABLENAME + "." + COLUMN_NAME_TIME_STAMP);

    database.setString(stmt, 2, data.getServer(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_SERVER);

    database.setString(stmt, 3, data.getSystem(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_SYSTEM);

    database.setString(stmt, 4, data.getSubsystem(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_SUBSYSTEM);

    database.setString(stmt, 5, data.getApplicationName(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_APPLICATION_NAME);

    database.setString(stmt, 6, data.getEnvironment(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_ENVIRONMENT);

    database.setString(stmt, 7, data.getGroupId(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_GROUP_ID);

    // EventDate and EventTime are both bound with setDate, at positions 8 and 9, matching getDate
    // at read indexes 9 and 10.
    database.setDate(stmt, 8, data.getEventDate(), true, QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_DATE);

    database.setDate(stmt, 9, data.getEventTime(), true, QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_TIME);

    database.setString(stmt, 10, data.getInitiator(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_INITIATOR);

    database.setString(stmt, 11, data.getUserName(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_USER_NAME);

    database.setString(stmt, 12, data.getSource(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_SOURCE);

    // Severity is bound as an Integer, not a string; it is read back with getInteger at index 14.
    database.setInteger(stmt, 13, data.getSeverity(), QUERY_TABLENAME + "." + COLUMN_NAME_SEVERITY);

    database.setString(stmt, 14, data.getObjectId(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_ID);

    database.setString(stmt, 15, data.getObjectType(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_TYPE);

    database.setString(stmt, 16, data.getObjectSubType(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_SUB_TYPE);

    database.setString(stmt, 17, data.getContext(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_CONTEXT);

    // IsBusinessEvent is the only boolean column; it is read back with getBoolean at index 19.
    database.setBoolean(stmt, 18, data.getIsBusinessEvent(), QUERY_TABLENAME + "."
            + COLUMN_NAME_IS_BUSINESS_EVENT);

    database.setString(stmt, 19, data.getEventCategory(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_CATEGORY);

    database.setString(stmt, 20, data.getEventSubCategory(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_SUB_CATEGORY);

    database.setString(stmt, 21, data.getEventType(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_TYPE);

    database.setString(stmt, 22, data.getEventSubType(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_SUB_TYPE);

    database.setString(stmt, 23, data.getUserComment(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_USER_COMMENT);

    database.setString(stmt, 24, data.getErrorCode(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_ERROR_CODE);

    // Message is the last value column and uses the 255 limit it shares with Server, Source,
    // Context and UserComment.
    database.setString(stmt, 25, data.getMessage(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_MESSAGE);

    // Unlike on insert, the key is bound last, at 26, after all the values of the row it
    // identifies.
    database.setLong(stmt, 26, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);
  }

  /**
   * Fills an insert statement in exactly the order of the constructor's column array: key at 1,
   * TimeStamp at 2 and so on to Message at 26. It uses the same length limits as the update path,
   * so a limit changed in one writer needs the same change in the other to keep inserted and
   * updated rows alike.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EventLogData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The key comes from the data object; this method writes it as given and does not generate
    // one.
    database.setLong(stmt, 1, data.getEventLogId(), QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_LOG_ID);

    database.setDate(stmt, 2, data.getTimeStamp(), true, QUERY_TABLENAME + "." + COLUMN_NAME_TIME_STAMP);

    database.setString(stmt, 3, data.getServer(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_SERVER);

    database.setString(stmt, 4, data.getSystem(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_SYSTEM);

    database.setString(stmt, 5, data.getSubsystem(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_SUBSYSTEM);

    database.setString(stmt, 6, data.getApplicationName(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_APPLICATION_NAME);

    database.setString(stmt, 7, data.getEnvironment(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_ENVIRONMENT);

    database.setString(stmt, 8, data.getGroupId(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_GROUP_ID);

    database.setDate(stmt, 9, data.getEventDate(), true, QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_DATE);

    database.setDate(stmt, 10, data.getEventTime(), true, QUERY_TABLENAME + "." + COLUMN_NAME_EVENT_TIME);

    database.setString(stmt, 11, data.getInitiator(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_INITIATOR);

    database.setString(stmt, 12, data.getUserName(), true, false, false, 200, QUERY_TABLENAME + "."
            + COLUMN_NAME_USER_NAME);

    database.setString(stmt, 13, data.getSource(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_SOURCE);

    // Severity is at 14 here but 13 on update, which shows the one-place shift caused by where
    // each writer binds the key.
    database.setInteger(stmt, 14, data.getSeverity(), QUERY_TABLENAME + "." + COLUMN_NAME_SEVERITY);

    database.setString(stmt, 15, data.getObjectId(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_ID);

    database.setString(stmt, 16, data.getObjectType(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_TYPE);

    database.setString(stmt, 17, data.getObjectSubType(), true, false, false, 40, QUERY_TABLENAME + "."
            + COLUMN_NAME_OBJECT_SUB_TYPE);

    database.setString(stmt, 18, data.getContext(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_CONTEXT);

    database.setBoolean(stmt, 19, data.getIsBusinessEvent(), QUERY_TABLENAME + "."
            + COLUMN_NAME_IS_BUSINESS_EVENT);

    database.setString(stmt, 20, data.getEventCategory(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_CATEGORY);

    database.setString(stmt, 21, data.getEventSubCategory(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_SUB_CATEGORY);

    database.setString(stmt, 22, data.getEventType(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_TYPE);

    database.setString(stmt, 23, data.getEventSubType(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_EVENT_SUB_TYPE);

    database.setString(stmt, 24, data.getUserComment(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_USER_COMMENT);

    database.setString(stmt, 25, data.getErrorCode(), true, false, false, 20, QUERY_TABLENAME + "."
            + COLUMN_NAME_ERROR_CODE);

    database.setString(stmt, 26, data.getMessage(), true, false, false, 255, QUERY_TABLENAME + "."
            + COLUMN_NAME_MESSAGE);
  }

  /**
   * Overload for callers without a transaction: it delegates with a null transaction. The
   * transactional reader never uses that argument, so the resulting object is the same.
   */
  @Override
  protected EventLogData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Delegates to the transactional update writer with a null transaction; that writer does not use
   * the argument, so the binding is identical.
   */
  @Override
  protected void writeDataToUpdateStatement(EventLogData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Delegates to the transactional insert writer with a null transaction, which that writer also
   * ignores.
   */
  @Override
  protected void writeDataToInsertStatement(EventLogData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
