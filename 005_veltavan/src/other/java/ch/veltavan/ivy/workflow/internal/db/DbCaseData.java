/*
 * Maps rows of the IWA_Case table to CaseData objects and back for the base table persistence
 * class. The constructor lists twenty columns with their SQL types: a BIGINT CaseId primary key,
 * ids and durations as BIGINT, timestamps as DATETIME, text as VARCHAR, and Kind, State,
 * BusinessState and Priority as INTEGER columns that are read and written as enums.
 * createObjectFromResultSet reads a row by column name into the CaseData constructor. The insert
 * and update writers bind the same values by parameter position. Adding a column means changing
 * the Table list, the reader and both writers together.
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
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseData extends DatabaseTableClassPersistencyService<CaseData> {

  /**
   * Qualifies every ColumnName of IWA_Case; the CaseOwner constants further down use their own
   * table name.
   */
  public static final String TABLENAME = "IWA_Case";

  /**
   * Same string as COLUMN_NAME_CASE_ID; the reader uses that constant, and both writers bind the
   * key through PRIMARY_KEY_COLUMN.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_UUID = "UUID";
  public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_BUSINESS_CASE_ID);
  /**
   * Kind, State, BusinessState and Priority are INTEGER in the table description. They pass
   * through getEnumeration and setEnumeration with CaseKind, CaseState, CaseBusinessState and
   * WorkflowPriority, so the database service converts between enum and number.
   */
  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_START_ID);
  private static final String COLUMN_NAME_CREATOR_ID = "CreatorId";
  public static final ColumnName COLUMN_CREATOR_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_CREATOR_ID);
  private static final String COLUMN_NAME_CREATOR_TASK_ID = "CreatorTaskId";
  public static final ColumnName COLUMN_CREATOR_TASK_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_CREATOR_TASK_ID);
  /**
   * StartTimestamp, EndTimestamp and ModifiedTimestamp are DATETIME columns, read with getDate and
   * written with setDate.
   */
  private static final String COLUMN_NAME_START_TIMESTAMP = "StartTimestamp";
  public static final ColumnName COLUMN_START_TIMESTAMP = new ColumnName(TABLENAME,
          COLUMN_NAME_START_TIMESTAMP);
  private static final String COLUMN_NAME_END_TIMESTAMP = "EndTimestamp";
  public static final ColumnName COLUMN_END_TIMESTAMP = new ColumnName(TABLENAME,
          COLUMN_NAME_END_TIMESTAMP);
  private static final String COLUMN_NAME_MODIFIED_TIMESTAMP = "ModifiedTimestamp";
  public static final ColumnName COLUMN_MODIFIED_TIMESTAMP = new ColumnName(TABLENAME,
          COLUMN_NAME_MODIFIED_TIMESTAMP);
  private static final String COLUMN_NAME_BUSINESS_CALENDAR = "BusinessCalendar";
  public static final ColumnName COLUMN_BUSINESS_CALENDAR = new ColumnName(TABLENAME,
          COLUMN_NAME_BUSINESS_CALENDAR);
  /**
   * WorkingTime and BusinessRuntime are BIGINT columns moved through getLong and setLong, like the
   * id columns.
   */
  private static final String COLUMN_NAME_WORKING_TIME = "WorkingTime";
  public static final ColumnName COLUMN_WORKING_TIME = new ColumnName(TABLENAME,
          COLUMN_NAME_WORKING_TIME);
  private static final String COLUMN_NAME_BUSINESS_RUNTIME = "BusinessRuntime";
  public static final ColumnName COLUMN_BUSINESS_RUNTIME = new ColumnName(TABLENAME,
          COLUMN_NAME_BUSINESS_RUNTIME);
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_BUSINESS_STATE = "BusinessState";
  public static final ColumnName COLUMN_BUSINESS_STATE = new ColumnName(TABLENAME,
          COLUMN_NAME_BUSINESS_STATE);
  private static final String COLUMN_NAME_PRIORITY = "Priority";
  public static final ColumnName COLUMN_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_PRIORITY);
  private static final String COLUMN_NAME_STAGE = "Stage";
  public static final ColumnName COLUMN_STAGE = new ColumnName(TABLENAME, COLUMN_NAME_STAGE);
  private static final String COLUMN_NAME_CATEGORY = "Category";
  public static final ColumnName COLUMN_CATEGORY = new ColumnName(TABLENAME, COLUMN_NAME_CATEGORY);

  /**
   * Names the CaseId column of the IWA_CaseOwner table, reusing the same column-name string as the
   * CaseId of IWA_Case.
   */
  public static final String ASSOCIATION_CASE_OWNER_TABLE_NAME = "IWA_CaseOwner";
  public static final ColumnName ASSOCIATION_CASE_OWNER_COLUMN_CASE_ID = new ColumnName(
          ASSOCIATION_CASE_OWNER_TABLE_NAME, COLUMN_NAME_CASE_ID);
  
  /**
   * Columns appear in the same order the insert binds them, from position 1 (CaseId) to position
   * 20 (Category).
   */
  public DbCaseData(DatabasePersistencyService database) {
    super(
            database,
            CaseData.class,
            new Table(
                    TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(
                            new TableColumn[] {
                                new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                                new TableColumn(COLUMN_UUID, Type.VARCHAR),
                                new TableColumn(COLUMN_BUSINESS_CASE_ID, Type.BIGINT),
                                new TableColumn(COLUMN_KIND, Type.INTEGER),
                                new TableColumn(COLUMN_SECURITY_SYSTEM_ID, Type.BIGINT),
                                new TableColumn(COLUMN_APPLICATION_ID, Type.BIGINT),
                                new TableColumn(COLUMN_TASK_START_ID, Type.BIGINT),
                                new TableColumn(COLUMN_CREATOR_ID, Type.VARCHAR),
                                new TableColumn(COLUMN_CREATOR_TASK_ID, Type.BIGINT),
                                new TableColumn(COLUMN_START_TIMESTAMP, Type.DATETIME),
                                new TableColumn(COLUMN_END_TIMESTAMP, Type.DATETIME),
                                new TableColumn(COLUMN_MODIFIED_TIMESTAMP, Type.DATETIME),
                                new TableColumn(COLUMN_BUSINESS_CALENDAR, Type.VARCHAR),
                                new TableColumn(COLUMN_WORKING_TIME, Type.BIGINT),
                                new TableColumn(COLUMN_BUSINESS_RUNTIME, Type.BIGINT),
                                new TableColumn(COLUMN_STATE, Type.INTEGER),
                                new TableColumn(COLUMN_BUSINESS_STATE, Type.INTEGER),
                                new TableColumn(COLUMN_PRIORITY, Type.INTEGER),
                                new TableColumn(COLUMN_STAGE, Type.VARCHAR),
                                new TableColumn(COLUMN_CATEGORY, Type.VARCHAR) })));
  }

  /**
   * Values are read by name, so SELECT column order is irrelevant, but the CaseData constructor is
   * positional and has runs of same-typed arguments. For example, SecuritySystemId, ApplicationId
   * and TaskStartId are three adjacent longs, so swapping two of them still compiles and silently
   * mixes up the fields.
   */
  @Override
  @SuppressWarnings("nls")
  protected CaseData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException {
    // CreatorId, EndTimestamp and BusinessCalendar are the only columns read with their first flag
    // true; every other string and date is read with false, and the writers keep the same pattern.
    return new CaseData(database.getLong(result, COLUMN_NAME_CASE_ID),
            database.getString(result, COLUMN_NAME_UUID, false, false),
            database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID),
            database.getEnumeration(result, COLUMN_NAME_KIND, false, CaseKind.class),
            database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            database.getLong(result, COLUMN_NAME_TASK_START_ID), database.getString(result,
                    COLUMN_NAME_CREATOR_ID, true, false), database.getLong(result,
                    COLUMN_NAME_CREATOR_TASK_ID), database.getDate(result, COLUMN_NAME_START_TIMESTAMP,
                    false), database.getDate(result, COLUMN_NAME_END_TIMESTAMP, true),
            database.getDate(result, COLUMN_NAME_MODIFIED_TIMESTAMP, false),
            database.getString(result, COLUMN_NAME_BUSINESS_CALENDAR, true, false),
            database.getLong(result, COLUMN_NAME_WORKING_TIME),
            database.getLong(result, COLUMN_NAME_BUSINESS_RUNTIME),
            database.getEnumeration(result, COLUMN_NAME_STATE, false, CaseState.class),
            database.getEnumeration(result, COLUMN_NAME_BUSINESS_STATE, false, CaseBusinessState.class),
            database.getEnumeration(result, COLUMN_NAME_PRIORITY, false, WorkflowPriority.class),
            database.getString(result, COLUMN_NAME_STAGE, false, false), database.getString(result,
                    COLUMN_NAME_CATEGORY, false, false));
  }

  /**
   * Update binds the nineteen non-key columns at positions 1 to 19 and the CaseId key at 20. Each
   * value column sits one lower than in the insert; for example, Category is 19 here and 20 there.
   */
  @Override
  protected void writeDataToUpdateStatement(CaseData data, PreparedStatement stmt) {
    // UUID is bound with 36, the length of a UUID in its standard text form; the other strings use
    // 200, and CreatorId uses 210.
    database.setString(stmt, 1, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, 2, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    // Kind is bound as an enum into its INTEGER column with the flag false, as are State,
    // BusinessState and Priority further down.
    database.setEnumeration(stmt, 3, data.getKind(), false, COLUMN_KIND);
    database.setLong(stmt, 4, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 5, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 6, data.getTaskStartId(), COLUMN_TASK_START_ID);
    // CreatorId is written with its first flag true, mirroring the true used when it is read.
    database.setString(stmt, 7, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setLong(stmt, 8, data.getCreatorTaskId(), COLUMN_CREATOR_TASK_ID);
    database.setDate(stmt, 9, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    // EndTimestamp is the only date written with its flag true; StartTimestamp and
    // ModifiedTimestamp use false, matching the reader.
    database.setDate(stmt, 10, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, 11, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    // BusinessCalendar takes 200 like Stage and Category, but unlike them its first flag is true,
    // matching the reader.
    database.setString(stmt, 12, data.getBusinessCalendar(), true, false, false, 200,
            COLUMN_BUSINESS_CALENDAR);
    database.setLong(stmt, 13, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, 14, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setEnumeration(stmt, 15, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, 16, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    database.setEnumeration(stmt, 17, data.getPriority(), false, COLUMN_PRIORITY);
    database.setString(stmt, 18, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    database.setString(stmt, 19, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    // The key is bound last, after all nineteen value columns.
    database.setLong(stmt, 20, data.getCaseId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(CaseData data, PreparedStatement stmt) {
    // Insert binds the key first, then the value columns in the order of the constructor's Table
    // list.
    database.setLong(stmt, 1, data.getCaseId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, 3, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    database.setEnumeration(stmt, 4, data.getKind(), false, COLUMN_KIND);
    database.setLong(stmt, 5, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 6, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 7, data.getTaskStartId(), COLUMN_TASK_START_ID);
    // Same arguments as the update's CreatorId call at position 7: first flag true and 210.
    database.setString(stmt, 8, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setLong(stmt, 9, data.getCreatorTaskId(), COLUMN_CREATOR_TASK_ID);
    database.setDate(stmt, 10, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    // As in the update and the reader, EndTimestamp is the only date whose flag is true.
    database.setDate(stmt, 11, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, 12, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    database.setString(stmt, 13, data.getBusinessCalendar(), true, false, false, 200,
            COLUMN_BUSINESS_CALENDAR);
    database.setLong(stmt, 14, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, 15, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setEnumeration(stmt, 16, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, 17, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    database.setEnumeration(stmt, 18, data.getPriority(), false, COLUMN_PRIORITY);
    database.setString(stmt, 19, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    // Category closes the insert at position 20, the last of the twenty columns in the Table list.
    database.setString(stmt, 20, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
  }

}
