/*
 * Maps TaskData objects to and from rows of the IWA_Task table for a generic table-class
 * persistence base. The constructor hands the base class the table layout: 37 typed columns with
 * TaskId as primary key and CaseId as parent key. createObjectFromResultSet rebuilds one TaskData
 * from a row by looking up each column by name. The two write methods bind the same fields into
 * prepared statements by position: the insert puts the key first and the update puts it last.
 * Adding or changing a column means editing the constant pair, the table list, the reader, both
 * writers and the TaskData constructor together.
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
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.task.TaskBusinessState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Typed to TaskData, so the base class passes TaskData instances to the write methods and expects
 * one back for each row read. This class never builds SQL text. It only fills statements it is
 * given and reads rows it is given, through the database helper inherited from the base class.
 */
public class DbTaskData extends DatabaseTableClassPersistencyService<TaskData>
{
  /**
   * Every ColumnName below is qualified with this table name, so changing it changes both the
   * schema definition and all column references at once.
   */
  public static final String TABLENAME = "IWA_Task";

  /**
   * Holds the same text as COLUMN_NAME_TASK_ID, so PRIMARY_KEY_COLUMN and COLUMN_TASK_ID name one
   * column. The table definition and both writers use PRIMARY_KEY_COLUMN, while the reader looks
   * the row up by COLUMN_NAME_TASK_ID, so the two strings must stay equal.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * Same text as COLUMN_NAME_CASE_ID, so PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID name one
   * column. The table and the writers use this constant, and the reader uses COLUMN_NAME_CASE_ID.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  // Task
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  /**
   * Each column has a plain name, used to read a row by name in createObjectFromResultSet, and a
   * table-qualified ColumnName, passed to the table definition and to each setter in the write
   * methods.
   */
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
  private static final String COLUMN_NAME_PROCESS_MODEL_ID = "ProcessModelId";
  public static final ColumnName COLUMN_PROCESS_MODEL_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_ID);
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
   * Takes the shared database service and passes it up together with the entity class and the
   * table layout, so the base class knows which rows and which Java type this instance serves.
   */
  public DbTaskData(DatabasePersistencyService database)
  {
    // Declares 37 columns with KeyType.LONG, which matches the BIGINT primary key that the reader
    // fetches with getLong. Strings are VARCHAR. Enumerations and counters are INTEGER. Other ids
    // plus WorkingTime and BusinessRuntime are BIGINT, timestamps are DATETIME and flags are BIT.
    // These types decide which setter each writer uses: setString, setEnumeration or setInt,
    // setLong, setDate and setNativeBoolean.
    super(database,
            TaskData.class,
            new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                    new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                    new TableColumn(COLUMN_UUID, Type.VARCHAR),
                    new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                    new TableColumn(COLUMN_BUSINESS_CASE_ID, Type.BIGINT),
                    new TableColumn(COLUMN_SECURITY_SYSTEM_ID, Type.BIGINT),
                    new TableColumn(COLUMN_APPLICATION_ID, Type.BIGINT),
                    new TableColumn(COLUMN_PROCESS_MODEL_ID, Type.BIGINT),
                    new TableColumn(COLUMN_START_TASK_SWITCH_EVENT_ID, Type.BIGINT),
                    new TableColumn(COLUMN_END_TASK_SWITCH_EVENT_ID, Type.BIGINT),
                    new TableColumn(COLUMN_TASK_START_ID, Type.BIGINT),
                    new TableColumn(COLUMN_TASK_END_ID, Type.BIGINT),
                    new TableColumn(COLUMN_WORKER_ID, Type.VARCHAR),
                    new TableColumn(COLUMN_WORKER_SESSION_ID, Type.INTEGER),
                    new TableColumn(COLUMN_EXPIRY_PRIORITY, Type.INTEGER),
                    new TableColumn(COLUMN_EXPIRY_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_EXPIRY_TASK_START_ELEMENT_PID, Type.VARCHAR),
                    new TableColumn(COLUMN_IS_EXPIRED, Type.BIT),
                    new TableColumn(COLUMN_EXPIRED_CREATOR_TASK_ID, Type.BIGINT),
                    new TableColumn(COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID, Type.BIGINT),
                    new TableColumn(COLUMN_DELAY_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_STATE, Type.INTEGER),
                    new TableColumn(COLUMN_BUSINESS_STATE, Type.INTEGER),
                    new TableColumn(COLUMN_REQUEST_PATH, Type.VARCHAR),
                    new TableColumn(COLUMN_ORIGINAL_PRIORITY, Type.INTEGER),
                    new TableColumn(COLUMN_PRIORITY, Type.INTEGER),
                    new TableColumn(COLUMN_START_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_END_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_MODIFIED_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_BUSINESS_CALENDAR, Type.VARCHAR),
                    new TableColumn(COLUMN_WORKING_TIME, Type.BIGINT),
                    new TableColumn(COLUMN_BUSINESS_RUNTIME, Type.BIGINT),
                    new TableColumn(COLUMN_FAILED_TIMEOUT_TIMESTAMP, Type.DATETIME),
                    new TableColumn(COLUMN_NUMBER_OF_FAILURES, Type.INTEGER),
                    new TableColumn(COLUMN_NUMBER_OF_RESUMES, Type.INTEGER),
                    new TableColumn(COLUMN_CATEGORY, Type.VARCHAR),
                    new TableColumn(COLUMN_IS_UPDATED_ON_START, Type.BIT),
                    new TableColumn(COLUMN_IS_OFFLINE, Type.BIT)
                            ))
            );
  }
  
  /**
   * Builds a TaskData from the current row only; moving the cursor is left to the caller. A
   * PersistencyException or SQLException from any single lookup aborts the whole object.
   */
  @Override
  protected TaskData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Arguments follow the TaskData constructor's parameter order: TaskId, CaseId, UUID, and so
    // on. That is not the table-list order, where UUID precedes CaseId. Because every value is
    // fetched by column name, the order of columns in the result set does not matter, but
    // reordering these arguments silently swaps fields of the same Java type. The boolean flags
    // mirror the writers. Each getDate flag equals the setDate flag for that column, and each
    // getString's two flags equal the first two of setString's three, for example RequestPath
    // gives false, true here and false, true, false when written.
    TaskData task = new TaskData(database.getLong(result, COLUMN_NAME_TASK_ID),
                    database.getLong(result, COLUMN_NAME_CASE_ID),
                    database.getString(result, COLUMN_NAME_UUID, false, false),
                    database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID),
                    database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
                    database.getLong(result, COLUMN_NAME_APPLICATION_ID),
                    database.getLong(result, COLUMN_NAME_PROCESS_MODEL_ID),
                    database.getLong(result, COLUMN_NAME_START_TASK_SWITCH_EVENT_ID),
                    database.getLong(result, COLUMN_NAME_END_TASK_SWITCH_EVENT_ID),
                    database.getLong(result, COLUMN_NAME_TASK_START_ID),
                    database.getLong(result, COLUMN_NAME_TASK_END_ID),
                    database.getString(result, COLUMN_NAME_WORKER_ID, true, false),
                    database.getInteger(result, COLUMN_NAME_WORKER_SESSION_ID),
                    database.getEnumeration(result, COLUMN_NAME_EXPIRY_PRIORITY, false, WorkflowPriority.class),
                    database.getDate(result, COLUMN_NAME_EXPIRY_TIMESTAMP, true),
                    database.getString(result, COLUMN_NAME_EXPIRY_TASK_START_ELEMENT_PID, true, false),
                    database.getNativeBoolean(result, COLUMN_NAME_IS_EXPIRED),
                    database.getLong(result, COLUMN_NAME_EXPIRED_CREATOR_TASK_ID),
                    database.getLong(result, COLUMN_NAME_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID),
                    database.getDate(result, COLUMN_NAME_DELAY_TIMESTAMP, true),
                    database.getEnumeration(result, COLUMN_NAME_STATE, false, TaskState.class),
                    database.getEnumeration(result, COLUMN_NAME_BUSINESS_STATE, false, TaskBusinessState.class),
                    database.getString(result, COLUMN_NAME_REQUEST_PATH, false, true),
                    database.getEnumeration(result, COLUMN_NAME_ORIGINAL_PRIORITY, false, WorkflowPriority.class),
                    database.getEnumeration(result, COLUMN_NAME_PRIORITY, false, WorkflowPriority.class),
                    database.getDate(result, COLUMN_NAME_START_TIMESTAMP, false),
                    database.getDate(result, COLUMN_NAME_END_TIMESTAMP, true),
                    database.getDate(result, COLUMN_NAME_MODIFIED_TIMESTAMP, false),
                    database.getString(result, COLUMN_NAME_BUSINESS_CALENDAR, true, false),
                    database.getLong(result, COLUMN_NAME_WORKING_TIME),
                    database.getLong(result, COLUMN_NAME_BUSINESS_RUNTIME),
                    database.getDate(result, COLUMN_NAME_FAILED_TIMEOUT_TIMESTAMP, true),
                    database.getInt(result, COLUMN_NAME_NUMBER_OF_FAILURES),
                    database.getInt(result, COLUMN_NAME_NUMBER_OF_RESUMES),
                    database.getString(result, COLUMN_NAME_CATEGORY, false, false),
                    database.getNativeBoolean(result, COLUMN_NAME_IS_UPDATED_ON_START),
                    database.getNativeBoolean(result, COLUMN_NAME_IS_OFFLINE));
    return task;
  }

  /**
   * Fills an update statement: the 36 non-key columns first, then the key. The statement must
   * expose exactly that placeholder order.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskData data, PreparedStatement stmt)
  {
    // JDBC parameter positions start at 1. Each bind is followed by index++, so a value's position
    // is simply its place in this sequence, and inserting a line shifts every later value.
    int index = 1;
    // CaseId takes position 1 here because the key is not among the updated values. Each value
    // from here on sits one position earlier than in writeDataToInsertStatement, where CaseId is
    // at 2.
    database.setLong(stmt, index, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    index++;
    // The length argument given with each string (36 here, 210 for WorkerId, 200 for the rest) and
    // the three flags are identical in the insert writer. Changing one side alone makes inserted
    // and updated rows differ.
    database.setString(stmt, index, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    index++;
    database.setLong(stmt, index, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    index++;
    database.setLong(stmt, index, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    index++;
    database.setLong(stmt, index, data.getApplicationId(), COLUMN_APPLICATION_ID);
    index++;
    database.setLong(stmt, index, data.getProcessModelId(), COLUMN_PROCESS_MODEL_ID);
    index++;
    database.setLong(stmt, index, data.getStartTaskSwitchEventId(), COLUMN_START_TASK_SWITCH_EVENT_ID);
    index++;
    database.setLong(stmt, index, data.getEndTaskSwitchEventId(), COLUMN_END_TASK_SWITCH_EVENT_ID);
    index++;
    database.setLong(stmt, index, data.getTaskStartId(), COLUMN_TASK_START_ID);
    index++;
    database.setLong(stmt, index, data.getTaskEndId(), COLUMN_TASK_END_ID);
    index++;
    database.setString(stmt, index, data.getWorkerId(), true, false, false, 210, COLUMN_WORKER_ID);
    index++;
    // WorkerSessionId uses the setInteger and getInteger pair, while the two counters further down
    // use setInt and getInt. Each column must keep the same pair on the read and write sides.
    database.setInteger(stmt, index, data.getWorkerSessionId(), COLUMN_WORKER_SESSION_ID);
    index++;
    // All five enumerations (ExpiryPriority, State, BusinessState, OriginalPriority, Priority) go
    // to INTEGER columns with the flag false, the same flag getEnumeration receives when reading.
    database.setEnumeration(stmt, index, data.getExpiryPriority(), false, COLUMN_EXPIRY_PRIORITY);
    index++;
    // setDate receives true for ExpiryTimestamp, DelayTimestamp, EndTimestamp and
    // FailedTimeoutTimestamp, and false for StartTimestamp and ModifiedTimestamp. The reader
    // passes the same flag for each.
    database.setDate(stmt, index, data.getExpiryTimestamp(), true, COLUMN_EXPIRY_TIMESTAMP);
    index++;
    database.setString(stmt, index, data.getExpiryTaskStartElementPid(), true, false, false, 200, COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    index++;
    // The BIT columns IsExpired, IsUpdatedOnStart and IsOffline are written and read with the
    // native boolean accessors on both sides.
    database.setNativeBoolean(stmt, index, data.getIsExpired(), COLUMN_IS_EXPIRED);
    index++;
    database.setLong(stmt, index, data.getExpiredCreatorTaskId(), COLUMN_EXPIRED_CREATOR_TASK_ID);
    index++;
    database.setLong(stmt, index, data.getTimeoutedCreatorIntrmdtEventId(), COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    index++;
    database.setDate(stmt, index, data.getDelayTimestamp(), true, COLUMN_DELAY_TIMESTAMP);
    index++;
    database.setEnumeration(stmt, index, data.getState(), false, COLUMN_STATE);
    index++;
    database.setEnumeration(stmt, index, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    index++;
    // RequestPath is the only string whose second flag is true, both here and when it is read
    // back.
    database.setString(stmt, index, data.getRequestPath(), false, true, false, 200, COLUMN_REQUEST_PATH);
    index++;
    database.setEnumeration(stmt, index, data.getOriginalPriority(), false, COLUMN_ORIGINAL_PRIORITY);
    index++;
    database.setEnumeration(stmt, index, data.getPriority(), false, COLUMN_PRIORITY);
    index++;
    database.setDate(stmt, index, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    index++;
    database.setDate(stmt, index, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    index++;
    database.setDate(stmt, index, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    index++;
    database.setString(stmt, index, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    index++;
    database.setLong(stmt, index, data.getWorkingTime(), COLUMN_WORKING_TIME);
    index++;
    database.setLong(stmt, index, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    index++;
    database.setDate(stmt, index, data.getFailedTimeoutTimestamp(), true, COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    index++;
    // NumberOfFailures and NumberOfResumes are the only INTEGER columns bound with setInt, taking
    // positions 32 and 33 in this update.
    database.setInt(stmt, index, data.getNumberOfFailures(), COLUMN_NUMBER_OF_FAILURES);
    index++;
    database.setInt(stmt, index, data.getNumberOfResumes(), COLUMN_NUMBER_OF_RESUMES);
    index++;
    database.setString(stmt, index, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    index++;
    database.setNativeBoolean(stmt, index, data.getIsUpdatedOnStart(), COLUMN_IS_UPDATED_ON_START);
    index++;
    database.setNativeBoolean(stmt, index, data.getIsOffline(), COLUMN_IS_OFFLINE);
    // After IsOffline is bound at position 36 this step leaves index at 37, the slot for the key.
    index++;
    
    // The key is bound last, at position 37, so the key condition must come after all 36 column
    // placeholders. Moving this bind would shift every value by one, and the update would write
    // fields into the wrong columns.
    database.setLong(stmt, index, data.getTaskId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Fills an insert statement with all 37 columns, key first. The statement must list its columns
   * in this order: TaskId, CaseId, UUID, then the rest as in the update.
   */
  @Override
  protected void writeDataToInsertStatement(TaskData data, PreparedStatement stmt)
  {
    // Same one-based counting as the update writer, with every position one higher because the key
    // occupies position 1.
    int index = 1;
    // The key is bound as a value rather than left out, so data.getTaskId() must already hold the
    // id to store before this method runs.
    database.setLong(stmt, index, data.getTaskId(), PRIMARY_KEY_COLUMN);
    index++;
    // CaseId takes position 2 and UUID position 3. This follows the reader's argument order, not
    // the table definition, where UUID is listed before CaseId.
    database.setLong(stmt, index, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    index++;
    database.setString(stmt, index, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    index++;
    database.setLong(stmt, index, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    index++;
    database.setLong(stmt, index, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    index++;
    database.setLong(stmt, index, data.getApplicationId(), COLUMN_APPLICATION_ID);
    index++;
    database.setLong(stmt, index, data.getProcessModelId(), COLUMN_PROCESS_MODEL_ID);
    index++;
    database.setLong(stmt, index, data.getStartTaskSwitchEventId(), COLUMN_START_TASK_SWITCH_EVENT_ID);
    index++;
    database.setLong(stmt, index, data.getEndTaskSwitchEventId(), COLUMN_END_TASK_SWITCH_EVENT_ID);
    index++;
    database.setLong(stmt, index, data.getTaskStartId(), COLUMN_TASK_START_ID);
    index++;
    database.setLong(stmt, index, data.getTaskEndId(), COLUMN_TASK_END_ID);
    index++;
    // WorkerId is the only string bound with 210, and it must stay equal to the value in the
    // update writer.
    database.setString(stmt, index, data.getWorkerId(), true, false, false, 210, COLUMN_WORKER_ID);
    index++;
    database.setInteger(stmt, index, data.getWorkerSessionId(), COLUMN_WORKER_SESSION_ID);
    index++;
    database.setEnumeration(stmt, index, data.getExpiryPriority(), false, COLUMN_EXPIRY_PRIORITY);
    index++;
    database.setDate(stmt, index, data.getExpiryTimestamp(), true, COLUMN_EXPIRY_TIMESTAMP);
    index++;
    database.setString(stmt, index, data.getExpiryTaskStartElementPid(), true, false, false, 200, COLUMN_EXPIRY_TASK_START_ELEMENT_PID);
    index++;
    database.setNativeBoolean(stmt, index, data.getIsExpired(), COLUMN_IS_EXPIRED);
    index++;
    database.setLong(stmt, index, data.getExpiredCreatorTaskId(), COLUMN_EXPIRED_CREATOR_TASK_ID);
    index++;
    database.setLong(stmt, index, data.getTimeoutedCreatorIntrmdtEventId(), COLUMN_TIMEOUTED_CREATOR_INTRMDT_EVENT_ID);
    index++;
    database.setDate(stmt, index, data.getDelayTimestamp(), true, COLUMN_DELAY_TIMESTAMP);
    index++;
    database.setEnumeration(stmt, index, data.getState(), false, COLUMN_STATE);
    index++;
    database.setEnumeration(stmt, index, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    index++;
    // Position 23 here versus 22 in the update. Checking any one column's offset against the
    // update writer is a quick way to spot a misplaced line after editing either list.
    database.setString(stmt, index, data.getRequestPath(), false, true, false, 200, COLUMN_REQUEST_PATH);
    index++;
    database.setEnumeration(stmt, index, data.getOriginalPriority(), false, COLUMN_ORIGINAL_PRIORITY);
    index++;
    database.setEnumeration(stmt, index, data.getPriority(), false, COLUMN_PRIORITY);
    index++;
    database.setDate(stmt, index, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    index++;
    database.setDate(stmt, index, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    index++;
    database.setDate(stmt, index, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    index++;
    database.setString(stmt, index, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    index++;
    database.setLong(stmt, index, data.getWorkingTime(), COLUMN_WORKING_TIME);
    index++;
    database.setLong(stmt, index, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    index++;
    database.setDate(stmt, index, data.getFailedTimeoutTimestamp(), true, COLUMN_FAILED_TIMEOUT_TIMESTAMP);
    index++;
    database.setInt(stmt, index, data.getNumberOfFailures(), COLUMN_NUMBER_OF_FAILURES);
    index++;
    database.setInt(stmt, index, data.getNumberOfResumes(), COLUMN_NUMBER_OF_RESUMES);
    index++;
    database.setString(stmt, index, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    index++;
    database.setNativeBoolean(stmt, index, data.getIsUpdatedOnStart(), COLUMN_IS_UPDATED_ON_START);
    index++;
    // IsOffline is the 37th and final value. The index++ after it leaves 38, which nothing reads.
    database.setNativeBoolean(stmt, index, data.getIsOffline(), COLUMN_IS_OFFLINE);
    index++;
  }

}
