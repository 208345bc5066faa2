/*
 * Maps task records between TaskData objects and rows of the IWA_Task table, on top of the generic
 * table-class persistency base class. The constructor hands the base class a Table description
 * with one primary key column, one parent key column and 34 further typed columns. Three overrides
 * do the work: one turns a result row into a TaskData, and two fill insert and update statements
 * from one. Every value passes through the shared database service, which converts it to or from
 * its column type. Parameters are bound by position, so the order of the set calls in each write
 * method decides which value lands in which placeholder.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskData extends DatabaseTableClassPersistencyService<TaskData>
{
  /**
   * Prefixes every ColumnName below, so each constant names a table-qualified column rather than a
   * bare name.
   */
  public static final String TABLENAME = "IWA_Task";

  /**
   * Holds the same text as COLUMN_NAME_TASK_ID, so PRIMARY_KEY_COLUMN and COLUMN_TASK_ID denote
   * one column. The Table definition and both writers use the primary-key form, while
   * createObjectFromResultSet reads the row through the plain task id name.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskId";
  /**
   * Table-qualified key column. It is passed to the Table definition with the PRIMARY_KEY option
   * and handed to setLong as the column argument when the key is bound.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Holds the same text as COLUMN_NAME_CASE_ID. The case id is therefore declared both as the
   * parent key, used by the Table definition and the writers, and as an ordinary column name, used
   * when reading a row.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_UUID = "UUID";
  public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CASE_ID);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_START_TASK_SWITCH_EVENT_ID = "StartTaskSwitchEventId";
  public static final ColumnName COLUMN_START_TASK_SWITCH_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_START_TASK_SWITCH_EVENT_ID);
  private static final String COLUMN_NAME_END_TASK_SWITCH_EVENT_ID = "EndTaskSwitchEventId";
  public static final ColumnName COLUMN_END_TASK_SWITCH_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_END_TASK_SWITCH_EVENT_ID);
  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);
  private static final String COLUMN_NAME_TASK_END_ID = "TaskEndId";
  public static final ColumnName COLUMN_TASK_END_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_END_ID);
  private static final String COLUMN_NAME_WORKER_ID = "WorkerId";
  public static final ColumnName COLUMN_WORKER_ID = new ColumnName(TABLENAME, COLUMN_NAME_WORKER_ID);
  /**
   * Declared INTEGER in the Table, and read and written through the getInteger/setInteger pair
   * rather than getInt/setInt.
   */
  private static final String COLUMN_NAME_WORKER_SESSION_ID = "WorkerSessionId";
  public static final ColumnName COLUMN_WORKER_SESSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_WORKER_SESSION_ID);
  private static final String COLUMN_NAME_EXPIRY_PRIORITY = "ExpiryPriority";
  public static final ColumnName COLUMN_EXPIRY_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_EXPIRY_PRIORITY);
  private static final String COLUMN_NAME_EXPIRY_TIMESTAMP = "ExpiryTimestamp";
  public static final ColumnName COLUMN_EXPIRY_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_EXPIRY_TIMESTAMP);
  private static final String COLUMN_NAME_EXPIRY_TASK_START_ELEMENT_PID = "ExpiryTaskStartElementPid";
  public static final ColumnName COLUMN_EXPIRY_TASK_START_ELEMENT_PID = new ColumnName(TABLENAME, COLUMN_NAME_EXPIRY_TASK_START_ELEMENT_PID);
  private static final String COLUMN_NAME_IS_EXPIRED = "IsExpired";
  public static final ColumnName COLUMN_IS_EXPIRED = new ColumnName(TABLENAME, COLUMN_NAME_IS_EXPIRED);
  private static final String COLUMN_NAME_EXPIRED_CREATOR_TASK_ID = "ExpiredCreatorTaskId";
  public static final ColumnName COLUMN_EXPIRED_CREATOR_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_EXPIRED_CREATOR_TASK_ID);
  private static final String COLUMN_NAME_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID = "TimeoutedCreatorIntrmdtEventId";
  public static final ColumnName COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
  private static final String COLUMN_NAME_DELAY_TIMESTAMP = "DelayTimestamp";
  public static final ColumnName COLUMN_DELAY_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_DELAY_TIMESTAMP);
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_BUSINESS_STATE = "BusinessState";
  public static final ColumnName COLUMN_BUSINESS_STATE = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_STATE);
  /**
   * Only this column carries the CONVERT_EMPTY_STRING_TO_NULL option in the Table definition.
   */
  private static final String COLUMN_NAME_REQUEST_PATH = "RequestPath";
  public static final ColumnName COLUMN_REQUEST_PATH = new ColumnName(TABLENAME, COLUMN_NAME_REQUEST_PATH);
  private static final String COLUMN_NAME_ORIGINAL_PRIORITY = "OriginalPriority";
  public static final ColumnName COLUMN_ORIGINAL_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_ORIGINAL_PRIORITY);
  private static final String COLUMN_NAME_PRIORITY = "Priority";
  public static final ColumnName COLUMN_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_PRIORITY);
  private static final String COLUMN_NAME_START_TIMESTAMP = "StartTimestamp";
  public static final ColumnName COLUMN_START_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_START_TIMESTAMP);
  private static final String COLUMN_NAME_END_TIMESTAMP = "EndTimestamp";
  public static final ColumnName COLUMN_END_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_END_TIMESTAMP);
  private static final String COLUMN_NAME_MODIFIED_TIMESTAMP = "ModifiedTimestamp";
  public static final ColumnName COLUMN_MODIFIED_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIED_TIMESTAMP);
  private static final String COLUMN_NAME_BUSINESS_CALENDAR = "BusinessCalendar";
  public static final ColumnName COLUMN_BUSINESS_CALENDAR = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CALENDAR);
  private static final String COLUMN_NAME_WORKING_TIME = "WorkingTime";
  public static final ColumnName COLUMN_WORKING_TIME = new ColumnName(TABLENAME, COLUMN_NAME_WORKING_TIME);
  private static final String COLUMN_NAME_BUSINESS_RUNTIME = "BusinessRuntime";
  public static final ColumnName COLUMN_BUSINESS_RUNTIME = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_RUNTIME);
  private static final String COLUMN_NAME_FAILED_TIMEOUT_TIMESTAMP = "FailedTimeoutTimestamp";
  public static final ColumnName COLUMN_FAILED_TIMEOUT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_FAILED_TIMEOUT_TIMESTAMP);
  private static final String COLUMN_NAME_NUMBER_OF_FAILURES = "NumberOfFailures";
  public static final ColumnName COLUMN_NUMBER_OF_FAILURES = new ColumnName(TABLENAME, COLUMN_NAME_NUMBER_OF_FAILURES);
  private static final String COLUMN_NAME_NUMBER_OF_RESUMES = "NumberOfResumes";
  public static final ColumnName COLUMN_NUMBER_OF_RESUMES = new ColumnName(TABLENAME, COLUMN_NAME_NUMBER_OF_RESUMES);
  private static final String COLUMN_NAME_CATEGORY = "Category";
  public static final ColumnName COLUMN_CATEGORY = new ColumnName(TABLENAME, COLUMN_NAME_CATEGORY);
  private static final String COLUMN_NAME_IS_UPDATED_ON_START = "IsUpdatedOnStart";
  public static final ColumnName COLUMN_IS_UPDATED_ON_START = new ColumnName(TABLENAME, COLUMN_NAME_IS_UPDATED_ON_START);
  private static final String COLUMN_NAME_IS_OFFLINE = "IsOffline";
  public static final ColumnName COLUMN_IS_OFFLINE = new ColumnName(TABLENAME, COLUMN_NAME_IS_OFFLINE);

  /**
   * Passes the shared database service to the base class, together with the TaskData type and the
   * table layout. The layout declares 36 columns, and the reader and both writers each handle
   * those same 36, one value per column.
   */
  public DbTaskData(DatabasePersistencyService database)
  {
    // KeyType.LONG goes with the BIGINT primary key, and the PARENT_KEY option marks CaseId.
    // Priorities, state and business state are stored in INTEGER columns and the three flags in
    // BIT columns. Timestamps use DATETIME, and the two durations, working time and business
    // runtime, use BIGINT.
    super(database, TaskData.class,
      new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(COLUMN_UUID, TableColumn.Type.VARCHAR),
        new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
        new TableColumn(COLUMN_BUSINESS_CASE_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_APPLICATION_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_START_TASK_SWITCH_EVENT_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_END_TASK_SWITCH_EVENT_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_TASK_START_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_TASK_END_ID, TableColumn.Type.BIGINT),

        new TableColumn(COLUMN_WORKER_ID, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_WORKER_SESSION_ID, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_EXPIRY_PRIORITY, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_EXPIRY_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_EXPIRY_TASK_START_ELEMENT_PID, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_IS_EXPIRED, TableColumn.Type.BIT),
        new TableColumn(COLUMN_EXPIRED_CREATOR_TASK_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_DELAY_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_BUSINESS_STATE, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_REQUEST_PATH, TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
        new TableColumn(COLUMN_ORIGINAL_PRIORITY, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_PRIORITY, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_START_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_END_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_MODIFIED_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_BUSINESS_CALENDAR, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_WORKING_TIME, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_BUSINESS_RUNTIME, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_FAILED_TIMEOUT_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_NUMBER_OF_FAILURES, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_NUMBER_OF_RESUMES, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_CATEGORY, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_IS_UPDATED_ON_START, TableColumn.Type.BIT),
        new TableColumn(COLUMN_IS_OFFLINE, TableColumn.Type.BIT))));
  }

  /**
   * Builds one TaskData from the current row by passing each column's name to a typed getter on
   * the database service. The arguments are positional, so their order must follow the TaskData
   * constructor; the trailing comment on each line names the parameter it fills.
   */
  @Override
  protected TaskData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    // Task id and case id come first here, while the Table lists UUID before CaseId. Each
    // getString call passes the same two flags as the first two flags of the matching setString
    // call in both writers. For example, worker id is (true, false) on both sides and category is
    // (false, false), so a change on one side should be mirrored on the other.
    return new TaskData(
    database.getLong(result, COLUMN_NAME_TASK_ID), // taskId
    database.getLong(result, COLUMN_NAME_CASE_ID), // caseId
    database.getString(result, COLUMN_NAME_UUID, false, false), // uuid
    database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID), // businessCaseId
    database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID), // securitySystemId
    database.getLong(result, COLUMN_NAME_APPLICATION_ID), // applicationId
    database.getLong(result, COLUMN_NAME_START_TASK_SWITCH_EVENT_ID), // startTaskSwitchEventId
    database.getLong(result, COLUMN_NAME_END_TASK_SWITCH_EVENT_ID), // endTaskSwitchEventId
    database.getLong(result, COLUMN_NAME_TASK_START_ID), // taskStartId
    database.getLong(result, COLUMN_NAME_TASK_END_ID), // taskEndId

    database.getString(result, COLUMN_NAME_WORKER_ID, true, false), // workerId
    database.getInteger(result, COLUMN_NAME_WORKER_SESSION_ID), // workerSessionId
    database.getEnumeration(result, COLUMN_NAME_EXPIRY_PRIORITY, false, WorkflowPriority.class), // expiryPriority
    database.getDate(result, COLUMN_NAME_EXPIRY_TIMESTAMP, true), // expiryTimestamp
    database.getString(result, COLUMN_NAME_EXPIRY_TASK_START_ELEMENT_PID, true, false), // expiryTaskStartElementPid
    database.getNativeBoolean(result, COLUMN_NAME_IS_EXPIRED), // isExpired
    database.getLong(result, COLUMN_NAME_EXPIRED_CREATOR_TASK_ID), // expiredCreatorTaskId
    database.getLong(result, COLUMN_NAME_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID), // timeoutedCreatorIntrmdtEventId
    database.getDate(result, COLUMN_NAME_DELAY_TIMESTAMP, true), // delayTimestamp
    database.getEnumeration(result, COLUMN_NAME_STATE, false, TaskState.class), // state
    database.getEnumeration(result, COLUMN_NAME_BUSINESS_STATE, false, TaskBusinessState.class), // businessState
    database.getString(result, COLUMN_NAME_REQUEST_PATH, false, true), // requestPath
    database.getEnumeration(result, COLUMN_NAME_ORIGINAL_PRIORITY, false, WorkflowPriority.class), // originalPriority
    database.getEnumeration(result, COLUMN_NAME_PRIORITY, false, WorkflowPriority.class), // priority
    database.getDate(result, COLUMN_NAME_START_TIMESTAMP, false), // startTimestamp
    database.getDate(result, COLUMN_NAME_END_TIMESTAMP, true), // endTimestamp
    database.getDate(result, COLUMN_NAME_MODIFIED_TIMESTAMP, false), // modifiedTimestamp
    database.getString(result, COLUMN_NAME_BUSINESS_CALENDAR, true, false), // businessCalendar
    database.getLong(result, COLUMN_NAME_WORKING_TIME), // workingTime
    database.getLong(result, COLUMN_NAME_BUSINESS_RUNTIME), // businessRuntime
    database.getDate(result, COLUMN_NAME_FAILED_TIMEOUT_TIMESTAMP, true), // failedTimeoutTimestamp
    database.getInt(result, COLUMN_NAME_NUMBER_OF_FAILURES), // numberOfFailures
    database.getInt(result, COLUMN_NAME_NUMBER_OF_RESUMES), // numberOfResumes
    database.getString(result, COLUMN_NAME_CATEGORY, false, false), // category
    database.getNativeBoolean(result, COLUMN_NAME_IS_UPDATED_ON_START), // isUpdatedOnStart
    database.getNativeBoolean(result, COLUMN_NAME_IS_OFFLINE) // isOffline
    );
  }

  /**
   * Fills an update statement. The 35 data columns are bound from parameter 1, starting with the
   * case id, and the task id goes last as parameter 36. In the insert, by contrast, the task id is
   * parameter 1 and every other column sits one position later.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskData data, PreparedStatement stmt)
  {
    // Post-incremented after each bind, so each call takes the next placeholder. Inserting,
    // removing or swapping a line shifts or crosses every later parameter.
    int stmtparam = 1;
    // Case id is written through the parent key column, so an update rewrites the parent key along
    // with the other data columns.
    database.setLong(stmt, stmtparam++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    // UUID is the only string passed 36 as its numeric argument. Worker id uses 210 and the other
    // strings 200, and the insert passes the same number for each column.
    database.setString(stmt, stmtparam++, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, stmtparam++, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    database.setLong(stmt, stmtparam++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, stmtparam++, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, stmtparam++, data.getStartTaskSwitchEventId(), COLUMN_START_TASK_SWITCH_EVENT_ID);
    database.setLong(stmt, stmtparam++, data.getEndTaskSwitchEventId(), COLUMN_END_TASK_SWITCH_EVENT_ID);
    database.setLong(stmt, stmtparam++, data.getTaskStartId(), COLUMN_TASK_START_ID);
    database.setLong(stmt, stmtparam++, data.getTaskEndId(), COLUMN_TASK_END_ID);

    database.setString(stmt, stmtparam++, data.getWorkerId(), true, false, false, 210, COLUMN_WORKER_ID);
    // Worker session id uses setInteger, while the failure and resume counts use setInt. The
    // reader pairs them the same way with getInteger and getInt.
    database.setInteger(stmt, stmtparam++, data.getWorkerSessionId(), COLUMN_WORKER_SESSION_ID);
    // Priorities, state and business state are written as enumerations into INTEGER columns, each
    // with the flag false, as in the matching getEnumeration calls.
    database.setEnumeration(stmt, stmtparam++, data.getExpiryPriority(), false, COLUMN_EXPIRY_PRIORITY);
    database.setDate(stmt, stmtparam++, data.getExpiryTimestamp(), true, COLUMN_EXPIRY_TIMESTAMP);
    database.setString(stmt, stmtparam++, data.getExpiryTaskStartElementPid(), true, false, false, 200, COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    // Flags are written with setNativeBoolean, which pairs with getNativeBoolean on read and with
    // the BIT column type in the Table.
    database.setNativeBoolean(stmt, stmtparam++, data.getIsExpired(), COLUMN_IS_EXPIRED);
    database.setLong(stmt, stmtparam++, data.getExpiredCreatorTaskId(), COLUMN_EXPIRED_CREATOR_TASK_ID);
    database.setLong(stmt, stmtparam++, data.getTimeoutedCreatorIntrmdtEventId(), COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    database.setDate(stmt, stmtparam++, data.getDelayTimestamp(), true, COLUMN_DELAY_TIMESTAMP);
    database.setEnumeration(stmt, stmtparam++, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, stmtparam++, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    // Second string flag is true only for the request path. This pairs with getString(..., false,
    // true) on read and with the column's CONVERT_EMPTY_STRING_TO_NULL option.
    database.setString(stmt, stmtparam++, data.getRequestPath(), false, true, false, 200, COLUMN_REQUEST_PATH);
    database.setEnumeration(stmt, stmtparam++, data.getOriginalPriority(), false, COLUMN_ORIGINAL_PRIORITY);
    database.setEnumeration(stmt, stmtparam++, data.getPriority(), false, COLUMN_PRIORITY);
    // Start and modified timestamps pass false as the date flag. Expiry, delay, end and
    // failed-timeout timestamps pass true, and the reader uses the same flag for each column in
    // its getDate calls.
    database.setDate(stmt, stmtparam++, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    database.setDate(stmt, stmtparam++, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, stmtparam++, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    database.setString(stmt, stmtparam++, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    // Working time and business runtime are bound as longs into BIGINT columns and read back with
    // getLong.
    database.setLong(stmt, stmtparam++, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, stmtparam++, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setDate(stmt, stmtparam++, data.getFailedTimeoutTimestamp(), true, COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    database.setInt(stmt, stmtparam++, data.getNumberOfFailures(), COLUMN_NUMBER_OF_FAILURES);
    database.setInt(stmt, stmtparam++, data.getNumberOfResumes(), COLUMN_NUMBER_OF_RESUMES);
    database.setString(stmt, stmtparam++, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    database.setNativeBoolean(stmt, stmtparam++, data.getIsUpdatedOnStart(), COLUMN_IS_UPDATED_ON_START);
    database.setNativeBoolean(stmt, stmtparam++, data.getIsOffline(), COLUMN_IS_OFFLINE);

    // Bound last, as parameter 36, after all 35 data columns. If this line moves ahead of the data
    // bindings, every value shifts one placeholder.
    database.setLong(stmt, stmtparam++, data.getTaskId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Fills an insert statement with all 36 columns, task id first. From parameter 2 on, the values,
   * flags and numeric arguments match the update method line by line, so the two lists should be
   * edited together.
   */
  @Override
  protected void writeDataToInsertStatement(TaskData data, PreparedStatement stmt)
  {
    int stmtparam = 1;
    // The key value is taken from the TaskData and bound like any other column, so it must already
    // be set on the data before the insert runs.
    database.setLong(stmt, stmtparam++, data.getTaskId(), PRIMARY_KEY_COLUMN);
    // Case id again precedes UUID here, the same order as in the update and the reader.
    database.setLong(stmt, stmtparam++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, stmtparam++, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, stmtparam++, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    database.setLong(stmt, stmtparam++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, stmtparam++, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, stmtparam++, data.getStartTaskSwitchEventId(), COLUMN_START_TASK_SWITCH_EVENT_ID);
    database.setLong(stmt, stmtparam++, data.getEndTaskSwitchEventId(), COLUMN_END_TASK_SWITCH_EVENT_ID);
    database.setLong(stmt, stmtparam++, data.getTaskStartId(), COLUMN_TASK_START_ID);
    database.setLong(stmt, stmtparam++, data.getTaskEndId(), COLUMN_TASK_END_ID);

    database.setString(stmt, stmtparam++, data.getWorkerId(), true, false, false, 210, COLUMN_WORKER_ID);
    database.setInteger(stmt, stmtparam++, data.getWorkerSessionId(), COLUMN_WORKER_SESSION_ID);
    database.setEnumeration(stmt, stmtparam++, data.getExpiryPriority(), false, COLUMN_EXPIRY_PRIORITY);
    database.setDate(stmt, stmtparam++, data.getExpiryTimestamp(), true, COLUMN_EXPIRY_TIMESTAMP);
    database.setString(stmt, stmtparam++, data.getExpiryTaskStartElementPid(), true, false, false, 200, COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    database.setNativeBoolean(stmt, stmtparam++, data.getIsExpired(), COLUMN_IS_EXPIRED);
    database.setLong(stmt, stmtparam++, data.getExpiredCreatorTaskId(), COLUMN_EXPIRED_CREATOR_TASK_ID);
    database.setLong(stmt, stmtparam++, data.getTimeoutedCreatorIntrmdtEventId(), COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    database.setDate(stmt, stmtparam++, data.getDelayTimestamp(), true, COLUMN_DELAY_TIMESTAMP);
    database.setEnumeration(stmt, stmtparam++, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, stmtparam++, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    database.setString(stmt, stmtparam++, data.getRequestPath(), false, true, false, 200, COLUMN_REQUEST_PATH);
    database.setEnumeration(stmt, stmtparam++, data.getOriginalPriority(), false, COLUMN_ORIGINAL_PRIORITY);
    database.setEnumeration(stmt, stmtparam++, data.getPriority(), false, COLUMN_PRIORITY);
    database.setDate(stmt, stmtparam++, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    database.setDate(stmt, stmtparam++, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, stmtparam++, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    database.setString(stmt, stmtparam++, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    database.setLong(stmt, stmtparam++, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, stmtparam++, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setDate(stmt, stmtparam++, data.getFailedTimeoutTimestamp(), true, COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    database.setInt(stmt, stmtparam++, data.getNumberOfFailures(), COLUMN_NUMBER_OF_FAILURES);
    database.setInt(stmt, stmtparam++, data.getNumberOfResumes(), COLUMN_NUMBER_OF_RESUMES);
    database.setString(stmt, stmtparam++, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    database.setNativeBoolean(stmt, stmtparam++, data.getIsUpdatedOnStart(), COLUMN_IS_UPDATED_ON_START);
    // Last placeholder, parameter 36. Unlike the update, nothing is bound after the data columns
    // because the key was bound first.
    database.setNativeBoolean(stmt, stmtparam++, data.getIsOffline(), COLUMN_IS_OFFLINE);
  }
}
