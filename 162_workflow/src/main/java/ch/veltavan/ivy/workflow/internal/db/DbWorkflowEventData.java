/*
 * Persists WorkflowEventData records in the IWA_WorkflowEvent table, with one row per event tied
 * to a case through the CaseId parent key. The constructor describes fifteen columns to the base
 * class, and createObjectFromResultSet reads all fifteen back into a new object. The update binds
 * fourteen data values and then the primary key at index 15. The insert starts with the primary
 * key and ends with task state at 15. Case and task state live in INTEGER columns and go through
 * the enumeration helpers, while the event kind is moved as a plain int.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbWorkflowEventData extends DatabaseTableClassPersistencyService<WorkflowEventData>
{
  public static final String TABLENAME = "IWA_WorkflowEvent";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_WORKFLOW_EVENT_ID name the same column, as do
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID. Writes use the key constants and reads use the
   * COLUMN_NAME_* strings, so the text of each pair must stay equal.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "WorkflowEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN =
          new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN =
          new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_WORKFLOW_EVENT_ID = "WorkflowEventId";
  public static final ColumnName COLUMN_WORKFLOW_EVENT_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_WORKFLOW_EVENT_ID);
  /**
   * SecuritySystemId and ApplicationId are plain BIGINT columns with no key option. Only the
   * primary key and CaseId carry options.
   */
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_EVENT_TIMESTAMP = "EventTimestamp";
  public static final ColumnName COLUMN_EVENT_TIMESTAMP =
          new ColumnName(TABLENAME, COLUMN_NAME_EVENT_TIMESTAMP);
  private static final String COLUMN_NAME_USER_ID = "UserId";
  public static final ColumnName COLUMN_USER_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_USER_ID);
  /**
   * EventKind is an INTEGER column read with getInt and written with setInt, with no enumeration
   * conversion, unlike CaseState and TaskState.
   */
  private static final String COLUMN_NAME_EVENT_KIND = "EventKind";
  public static final ColumnName COLUMN_EVENT_KIND =
          new ColumnName(TABLENAME, COLUMN_NAME_EVENT_KIND);
  private static final String COLUMN_NAME_ADDITIONAL_INFO1 = "AdditionalInfo1";
  public static final ColumnName COLUMN_ADDITIONAL_INFO1 =
          new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO1);
  private static final String COLUMN_NAME_ADDITIONAL_INFO2 = "AdditionalInfo2";
  public static final ColumnName COLUMN_ADDITIONAL_INFO2 =
          new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO2);
  private static final String COLUMN_NAME_ADDITIONAL_INFO3 = "AdditionalInfo3";
  public static final ColumnName COLUMN_ADDITIONAL_INFO3 =
          new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO3);
  private static final String COLUMN_NAME_ADDITIONAL_INFO4 = "AdditionalInfo4";
  public static final ColumnName COLUMN_ADDITIONAL_INFO4 =
          new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO4);
  private static final String COLUMN_NAME_ADDITIONAL_INFO5 = "AdditionalInfo5";
  public static final ColumnName COLUMN_ADDITIONAL_INFO5 =
          new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO5);
  private static final String COLUMN_NAME_CASE_STATE = "CaseState";
  public static final ColumnName COLUMN_CASE_STATE =
          new ColumnName(TABLENAME, COLUMN_NAME_CASE_STATE);
  private static final String COLUMN_NAME_TASK_STATE = "TaskState";
  public static final ColumnName COLUMN_TASK_STATE =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_STATE);
  
  /**
   * The table lists the primary key, security system, application, case, task, timestamp, user,
   * kind, the five infos, case state and task state. Neither write method follows this order
   * exactly, because both place CaseId before the security system id.
   */
  public DbWorkflowEventData(DatabasePersistencyService database)
  {
    super(
            database,
            WorkflowEventData.class,
            new Table(
                    TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(
                                    PRIMARY_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT),
                            new TableColumn(COLUMN_APPLICATION_ID, TableColumn.Type.BIGINT),
                            new TableColumn(
                                    PARENT_FOREIGN_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_TASK_ID,TableColumn.Type.BIGINT),
                            new TableColumn(COLUMN_EVENT_TIMESTAMP,TableColumn.Type.DATETIME),
                            new TableColumn(COLUMN_USER_ID,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_EVENT_KIND,TableColumn.Type.INTEGER),
                            new TableColumn(COLUMN_ADDITIONAL_INFO1,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_ADDITIONAL_INFO2,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_ADDITIONAL_INFO3,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_ADDITIONAL_INFO4,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_ADDITIONAL_INFO5,TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_CASE_STATE,TableColumn.Type.INTEGER),
                            new TableColumn(COLUMN_TASK_STATE,TableColumn.Type.INTEGER)
                    ))
            );
  }

  @Override
  protected WorkflowEventData createObjectFromResultSet(ResultSet result) throws
          PersistencyException, SQLException
  {
    // Arguments follow the order event id, case id, security system, application, task, timestamp,
    // user, kind, the five infos, case state, task state. User id and the five infos are read with
    // the flag pair true,false, while the path in DbTaskStartData is read with false,false. The
    // two enumeration reads pass false for case state and true for task state.
    return new WorkflowEventData(
            database.getLong(result, COLUMN_NAME_WORKFLOW_EVENT_ID),
            database.getLong(result, COLUMN_NAME_CASE_ID),
            database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            database.getLong(result, COLUMN_NAME_TASK_ID),
            database.getDate(result, COLUMN_NAME_EVENT_TIMESTAMP, false),
            database.getString(result, COLUMN_NAME_USER_ID, true, false),
            database.getInt(result, COLUMN_NAME_EVENT_KIND),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFO1, true, false),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFO2, true, false),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFO3, true, false),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFO4, true, false),
            database.getString(result, COLUMN_NAME_ADDITIONAL_INFO5, true, false),
            database.getEnumeration(result, COLUMN_NAME_CASE_STATE, false, CaseState.class),
            database.getEnumeration(result, COLUMN_NAME_TASK_STATE, true, TaskState.class)
            );
  }

  @Override
  protected void writeDataToUpdateStatement(
          WorkflowEventData data,
          PreparedStatement stmt)
  {
    // The update binds case id first at index 1 and the other data columns in order up to task
    // state at 14, which leaves index 15 for the primary key. Adding a column here means moving
    // the primary key index as well.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 4, data.getTaskId(), COLUMN_TASK_ID);
    database.setDate(stmt, 5, data.getEventTimestamp(), false, COLUMN_EVENT_TIMESTAMP);
    // User id is written with the flags true,false,false and the number 210, while each additional
    // info passes true,false,true and 200. Insert and update use identical arguments for each
    // column, so an inserted row and an updated row store a value the same way.
    database.setString(stmt, 6, data.getUserId(),
            true, false, false,
            210,
            COLUMN_USER_ID);
    database.setInt(stmt, 7, data.getEventKind(), COLUMN_EVENT_KIND);
    database.setString(stmt, 8, data.getAdditionalInfo1(),
            true, false,true,
            200,
            COLUMN_ADDITIONAL_INFO1);
    database.setString(stmt, 9, data.getAdditionalInfo2(),
            true, false,true,
            200,
            COLUMN_ADDITIONAL_INFO2);
    database.setString(stmt, 10, data.getAdditionalInfo3(),
            true, false,true,
            200,
            COLUMN_ADDITIONAL_INFO3);
    database.setString(stmt, 11, data.getAdditionalInfo4(),
            true, false,true,
            200,
            COLUMN_ADDITIONAL_INFO4);
    database.setString(stmt, 12, data.getAdditionalInfo5(),
            true, false,true,
            200,
            COLUMN_ADDITIONAL_INFO5);
    // The enumeration flags are false for case state and true for task state, equal to the flags
    // that createObjectFromResultSet passes to getEnumeration for the same columns.
    database.setEnumeration(stmt, 13, data.getCaseState(), false, COLUMN_CASE_STATE);
    database.setEnumeration(stmt, 14, data.getTaskState(), true, COLUMN_TASK_STATE);
    // The primary key comes last. For event 100 of case 4, the statement receives 4 at index 1 and
    // 100 at index 15.
    database.setLong(stmt, 15, data.getWorkflowEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(
          WorkflowEventData data,
          PreparedStatement stmt)
  {
    // The insert is shifted by one against the update: the primary key takes index 1, so every
    // data value sits one index higher. For example, user id is at 7 instead of 6 and task state
    // is at 15 instead of 14.
    database.setLong(stmt, 1, data.getWorkflowEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 4, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 5, data.getTaskId(), COLUMN_TASK_ID);
    database.setDate(stmt, 6, data.getEventTimestamp(), false, COLUMN_EVENT_TIMESTAMP);
    database.setString(stmt, 7, data.getUserId(),
            true, false, false,
            210,
            COLUMN_USER_ID);
    // The event kind index is 8 here and 7 in the update. Whenever a column is added, the bound
    // indexes must be kept consistent in both methods.
    database.setInt(stmt, 8, data.getEventKind(), COLUMN_EVENT_KIND);
    database.setString(stmt, 9, data.getAdditionalInfo1(),
            true, false, true,
            200,
            COLUMN_ADDITIONAL_INFO1);
    database.setString(stmt, 10, data.getAdditionalInfo2(),
            true, false, true,
            200,
            COLUMN_ADDITIONAL_INFO2);
    database.setString(stmt, 11, data.getAdditionalInfo3(),
            true, false, true,
            200,
            COLUMN_ADDITIONAL_INFO3);
    database.setString(stmt, 12, data.getAdditionalInfo4(),
            true, false, true,
            200,
            COLUMN_ADDITIONAL_INFO4);
    database.setString(stmt, 13, data.getAdditionalInfo5(),
            true, false, true,
            200,
            COLUMN_ADDITIONAL_INFO5);
    // Case state and task state take the last two indexes, 14 and 15, with the same false and true
    // flags as the update, so both writes convert the enumerations the same way.
    database.setEnumeration(stmt, 14, data.getCaseState(), false, COLUMN_CASE_STATE);
    database.setEnumeration(stmt, 15, data.getTaskState(), true, COLUMN_TASK_STATE);
  }
}
