/*
 * Persists intermediate events in the IWA_IntermediateEvent table, one row per event, keyed by a
 * long event id with TaskStartId as the parent key. The constructor passes a twelve-column layout
 * to the inherited persistency service. The service then uses createObjectFromResultSet to rebuild
 * IntermediateEventData from a row, and uses the two write methods to fill prepared insert and
 * update statements. Security system, application and task ids are kept as plain BIGINT columns
 * beside the parent key, while event and timeout details live in string, integer and date columns.
 * All three methods must agree with the layout on column order and on the flags passed for each
 * column.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbIntermediateEventData extends DatabaseTableClassPersistencyService<IntermediateEventData>
{
  public static final String TABLENAME = "IWA_IntermediateEvent";

  private final static String PRIMARY_KEY_COLUMN_NAME       = "IntermediateEventId";
  /**
   * Uses the same name string as COLUMN_INTERMEDIATE_EVENT_ID, and PARENT_FOREIGN_KEY_COLUMN
   * likewise matches COLUMN_TASK_START_ID, so each pair names a single column.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN         = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskStartId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN         = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_INTERMEDIATE_EVENT_ID         = "IntermediateEventId";
  public static final ColumnName COLUMN_INTERMEDIATE_EVENT_ID           = new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_ID);
  private static final String COLUMN_NAME_TASK_START_ID                 = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID                   = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID            = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID              = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_APPLICATION_ID                = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID                  = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_TASK_ID                       = "TaskId";
  public static final ColumnName COLUMN_TASK_ID                         = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_EVENT_ID                      = "EventId";
  public static final ColumnName COLUMN_EVENT_ID                        = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_ID);
  private static final String COLUMN_NAME_STATE                         = "State";
  public static final ColumnName COLUMN_STATE                           = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_EVENT_TIMESTAMP               = "EventTimestamp";
  public static final ColumnName COLUMN_EVENT_TIMESTAMP                 = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_TIMESTAMP);
  private static final String COLUMN_NAME_TIMEOUT_TIMESTAMP             = "TimeoutTimestamp";
  public static final ColumnName COLUMN_TIMEOUT_TIMESTAMP               = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_TIMESTAMP);
  private static final String COLUMN_NAME_TIMEOUT_TASK_START_ELEMENT_ID = "TimeoutTaskStartElementId";
  public static final ColumnName COLUMN_TIMEOUT_TASK_START_ELEMENT_ID   = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_TASK_START_ELEMENT_ID);
  private static final String COLUMN_NAME_TIMEOUT_ACTION                = "TimeoutAction";
  public static final ColumnName COLUMN_TIMEOUT_ACTION                  = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_ACTION);
  private static final String COLUMN_NAME_ADDITIONAL_INFORMATION        = "AdditionalInformation";
  public static final ColumnName COLUMN_ADDITIONAL_INFORMATION          = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFORMATION);

  public DbIntermediateEventData(DatabasePersistencyService database)
  {
    // Only the first two columns carry options. The remaining ten are listed in the order the
    // insert binds them, at positions 3 to 12.
    super(database, IntermediateEventData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PARENT_KEY),
            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT),
            new TableColumn(COLUMN_APPLICATION_ID, TableColumn.Type.BIGINT),
            new TableColumn(COLUMN_TASK_ID, TableColumn.Type.BIGINT),
            new TableColumn(COLUMN_EVENT_ID, TableColumn.Type.VARCHAR),
            new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),
            new TableColumn(COLUMN_EVENT_TIMESTAMP, TableColumn.Type.DATETIME),
            new TableColumn(COLUMN_TIMEOUT_TIMESTAMP, TableColumn.Type.DATETIME),
            new TableColumn(COLUMN_TIMEOUT_TASK_START_ELEMENT_ID, TableColumn.Type.VARCHAR),
            new TableColumn(COLUMN_TIMEOUT_ACTION, TableColumn.Type.INTEGER),
            new TableColumn(COLUMN_ADDITIONAL_INFORMATION, TableColumn.Type.VARCHAR)
            )));
  }

  @Override
  protected IntermediateEventData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Arguments are positional and must follow the IntermediateEventData constructor order. The
    // reads for both timestamps, the timeout element id and the additional information pass true
    // as their first flag, while the event id passes false. The write methods pass the same first
    // flag for each of these columns, so a change to one side needs the matching change on the
    // other.
    return new IntermediateEventData(
            database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
            database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
            database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            database.getLong(result, COLUMN_NAME_TASK_ID),
            database.getString(result, COLUMN_NAME_EVENT_ID, false, false),
            database.getInt(result, COLUMN_NAME_STATE),
            database.getDate(result, COLUMN_NAME_EVENT_TIMESTAMP, true),
            database.getDate(result, COLUMN_NAME_TIMEOUT_TIMESTAMP, true),
            database.getString(result, COLUMN_NAME_TIMEOUT_TASK_START_ELEMENT_ID, true, false),
            database.getInt(result, COLUMN_NAME_TIMEOUT_ACTION),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFORMATION, true, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IntermediateEventData data, PreparedStatement stmt)
  {
    // Update binds the eleven non-key columns at positions 1 to 11 and the event id at 12. Each
    // column here is one position lower than in the insert; for example, TaskStartId is 1 here and
    // 2 there.
    database.setLong(stmt, 1, data.getTaskStartId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 4, data.getTaskId(), COLUMN_TASK_ID);
    // The numbers 200 and 2000 in the string bindings appear identically in the insert for the
    // same columns, so keep each column's value matched across both methods.
    database.setString(stmt, 5, data.getEventId(), false, false, false, 200, COLUMN_EVENT_ID);
    // State and TimeoutAction go through setInt and come back through getInt, neither of which
    // takes the flags used by the string and date columns.
    database.setInt(stmt, 6, data.getState(), COLUMN_STATE);
    database.setDate(stmt, 7, data.getEventTimestamp(), true, COLUMN_EVENT_TIMESTAMP);
    database.setDate(stmt, 8, data.getTimeoutTimestamp(), true, COLUMN_TIMEOUT_TIMESTAMP);
    database.setString(stmt, 9, data.getTimeoutTaskStartElementId(), true, false, false, 200, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    database.setInt(stmt, 10, data.getTimeoutAction(), COLUMN_TIMEOUT_ACTION);
    database.setString(stmt, 11, data.getAdditionalInformation(), true, false, false, 2000, COLUMN_ADDITIONAL_INFORMATION);
    // Bound last, so adding a column to the update means renumbering this position as well.
    database.setLong(stmt, 12, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(IntermediateEventData data, PreparedStatement stmt)
  {
    // With the event id first, positions 1 to 12 follow the constructor layout one to one.
    database.setLong(stmt, 1, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskStartId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 4, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 5, data.getTaskId(), COLUMN_TASK_ID);
    database.setString(stmt, 6, data.getEventId(), false, false, false, 200, COLUMN_EVENT_ID);
    database.setInt(stmt, 7, data.getState(), COLUMN_STATE);
    database.setDate(stmt, 8, data.getEventTimestamp(), true, COLUMN_EVENT_TIMESTAMP);
    database.setDate(stmt, 9, data.getTimeoutTimestamp(), true, COLUMN_TIMEOUT_TIMESTAMP);
    database.setString(stmt, 10, data.getTimeoutTaskStartElementId(), true, false, false, 200, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    database.setInt(stmt, 11, data.getTimeoutAction(), COLUMN_TIMEOUT_ACTION);
    database.setString(stmt, 12, data.getAdditionalInformation(), true, false, false, 2000, COLUMN_ADDITIONAL_INFORMATION);
  }
}
