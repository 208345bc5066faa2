/*
 * Maps rows of the IWA_Case table to CaseData objects and back. The constructor hands the generic
 * base class a 21-column table description: CaseId is the long primary key and ProcessModelId is
 * the parent key. The base class then calls the three overrides. createObjectFromResultSet builds
 * a CaseData from a result row, reading each column by name. The two write methods bind a
 * CaseData's values to a prepared statement by position, so their index order is the contract to
 * keep when columns change.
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
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.caze.CaseBusinessState;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Supplies the table layout and the row/object conversions for CaseData. The database field used
 * throughout comes from the base class and is set by the super call in the constructor.
 */
public class DbCaseData extends DatabaseTableClassPersistencyService<CaseData>
{
  public static final String TABLENAME = "IWA_Case";
  /**
   * This name and COLUMN_NAME_CASE_ID both hold "CaseId", so PRIMARY_KEY_COLUMN and COLUMN_CASE_ID
   * describe the same column. The constructor and the writers use the key constant, while the
   * reader uses the plain name.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * This duplicates COLUMN_NAME_PROCESS_MODEL_ID. The process model id is declared and written
   * only through this parent-key constant and is never declared as a separate column.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProcessModelId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_UUID = "UUID";
  public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CASE_ID);
  private static final String COLUMN_NAME_KIND = "Kind";
  /**
   * Kind is declared as an INTEGER column but is read and written as a CaseKind enumeration;
   * State, BusinessState and Priority follow the same pattern.
   */
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_PROCESS_MODEL_ID = "ProcessModelId";
  public static final ColumnName COLUMN_PROCESS_MODEL_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_ID);
  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);
  private static final String COLUMN_NAME_CREATOR_ID = "CreatorId";
  public static final ColumnName COLUMN_CREATOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_CREATOR_ID);
  private static final String COLUMN_NAME_CREATOR_TASK_ID = "CreatorTaskId";
  public static final ColumnName COLUMN_CREATOR_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_CREATOR_TASK_ID);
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
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_BUSINESS_STATE = "BusinessState";
  public static final ColumnName COLUMN_BUSINESS_STATE = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_STATE);
  private static final String COLUMN_NAME_PRIORITY = "Priority";
  public static final ColumnName COLUMN_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_PRIORITY);
  private static final String COLUMN_NAME_STAGE = "Stage";
  public static final ColumnName COLUMN_STAGE = new ColumnName(TABLENAME, COLUMN_NAME_STAGE);
  private static final String COLUMN_NAME_CATEGORY = "Category";
  public static final ColumnName COLUMN_CATEGORY = new ColumnName(TABLENAME, COLUMN_NAME_CATEGORY);
  /**
   * IWA_CaseOwner is not part of the Table declared below. Only its CaseId column is named here,
   * and it reuses the same "CaseId" name string as this table's primary key.
   */
  public static final String ASSOCIATION_CASE_OWNER_TABLE_NAME = "IWA_CaseOwner";
  public static final ColumnName ASSOCIATION_CASE_OWNER_COLUMN_CASE_ID = new ColumnName(ASSOCIATION_CASE_OWNER_TABLE_NAME, COLUMN_NAME_CASE_ID);
  
  /**
   * Declares 21 columns with exactly one PRIMARY_KEY option and one PARENT_KEY option.
   * KeyType.LONG agrees with the BIGINT type of the CaseId key column.
   */
  public DbCaseData(DatabasePersistencyService database)
  {
    super(database,CaseData.class,
      new Table(TABLENAME, KeyType.LONG, Arrays.asList(new TableColumn[] {
        new TableColumn(
          PRIMARY_KEY_COLUMN,
          TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(
          COLUMN_UUID,
          TableColumn.Type.VARCHAR),
        new TableColumn(
          COLUMN_BUSINESS_CASE_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
            COLUMN_KIND,
            TableColumn.Type.INTEGER),
        new TableColumn(
          COLUMN_SECURITY_SYSTEM_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_APPLICATION_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
          PARENT_FOREIGN_KEY_COLUMN,
          TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
        new TableColumn(
          COLUMN_TASK_START_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_CREATOR_ID,
          TableColumn.Type.VARCHAR),
        new TableColumn(
          COLUMN_CREATOR_TASK_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_START_TIMESTAMP,
          TableColumn.Type.DATETIME),
        new TableColumn(
          COLUMN_END_TIMESTAMP,
          TableColumn.Type.DATETIME),
        new TableColumn(
          COLUMN_MODIFIED_TIMESTAMP,
          TableColumn.Type.DATETIME),
        new TableColumn(
          COLUMN_BUSINESS_CALENDAR,
          TableColumn.Type.VARCHAR),
        new TableColumn(
          COLUMN_WORKING_TIME,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_BUSINESS_RUNTIME,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_STATE,
          TableColumn.Type.INTEGER),
        new TableColumn(
          COLUMN_BUSINESS_STATE,
          TableColumn.Type.INTEGER),
        new TableColumn(
            COLUMN_PRIORITY,
            TableColumn.Type.INTEGER),
        new TableColumn(
          COLUMN_STAGE,
          TableColumn.Type.VARCHAR),
        new TableColumn(
          COLUMN_CATEGORY,
          TableColumn.Type.VARCHAR)
        })));
  }

  /**
   * Reads columns by name, so the call order follows the CaseData constructor parameters rather
   * than the result set's column order. A wrong column name fails here at read time, not at table
   * creation.
   */
  @Override
  protected CaseData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Of the three date columns, only EndTimestamp passes true as the flag. Likewise, only
    // CreatorId and BusinessCalendar pass true as the first flag of getString. Both writers mirror
    // these choices, so a change to one side should be matched on the other.
    return new CaseData(
      database.getLong(result, COLUMN_NAME_CASE_ID),
      database.getLong(result, COLUMN_NAME_PROCESS_MODEL_ID),
      database.getString(result, COLUMN_NAME_UUID, false, false),
      database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID),
      database.getEnumeration(result, COLUMN_NAME_KIND, false, CaseKind.class),
      database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
      database.getLong(result, COLUMN_NAME_APPLICATION_ID),
      database.getLong(result, COLUMN_NAME_TASK_START_ID),
      database.getString(result, COLUMN_NAME_CREATOR_ID, true, false),
      database.getLong(result, COLUMN_NAME_CREATOR_TASK_ID),
      database.getDate(result, COLUMN_NAME_START_TIMESTAMP, false),
      database.getDate(result, COLUMN_NAME_END_TIMESTAMP, true),
      database.getDate(result, COLUMN_NAME_MODIFIED_TIMESTAMP, false),
      database.getString(result, COLUMN_NAME_BUSINESS_CALENDAR, true, false),
      database.getLong(result, COLUMN_NAME_WORKING_TIME),
      database.getLong(result, COLUMN_NAME_BUSINESS_RUNTIME),
      database.getEnumeration(result, COLUMN_NAME_STATE, false, CaseState.class),
      database.getEnumeration(result, COLUMN_NAME_BUSINESS_STATE, false, CaseBusinessState.class),
      database.getEnumeration(result, COLUMN_NAME_PRIORITY, false, WorkflowPriority.class),
      database.getString(result, COLUMN_NAME_STAGE, false, false),
      database.getString(result, COLUMN_NAME_CATEGORY, false, false));
  }
  
  /**
   * Binds the 20 non-key values at positions 1 to 20 and the primary key at 21. Compared with the
   * insert, every non-key value sits one position lower.
   */
  @Override
  protected void writeDataToUpdateStatement(CaseData data, PreparedStatement stmt)
  {
    // The parent key comes first here, even though the constructor declares UUID and several other
    // columns before ProcessModelId.
    database.setLong(stmt, 1, data.getProcessModelId(), PARENT_FOREIGN_KEY_COLUMN);
    // UUID is at position 2 here but at 3 in writeDataToInsertStatement. The numeric argument 36
    // is repeated there unchanged.
    database.setString(stmt, 2, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, 3, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    database.setEnumeration(stmt, 4, data.getKind(), false, COLUMN_KIND);
    database.setLong(stmt, 5, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 6, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 7, data.getTaskStartId(), COLUMN_TASK_START_ID);
    // CreatorId passes 210 where the other string columns except UUID pass 200. The same value
    // appears in the insert binding.
    database.setString(stmt, 8, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setLong(stmt, 9, data.getCreatorTaskId(), COLUMN_CREATOR_TASK_ID);
    database.setDate(stmt, 10, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    // The true flag matches the getDate call for EndTimestamp in the reader, unlike the two other
    // timestamps.
    database.setDate(stmt, 11, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, 12, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    database.setString(stmt, 13, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    database.setLong(stmt, 14, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, 15, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setEnumeration(stmt, 16, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, 17, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    database.setEnumeration(stmt, 18, data.getPriority(), false, COLUMN_PRIORITY);
    database.setString(stmt, 19, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    database.setString(stmt, 20, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
    // The case id goes last so it can fill the final placeholder. Adding a column means this index
    // must grow by one along with the new binding.
    database.setLong(stmt, 21, data.getCaseId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds all 21 values. The primary key comes first, then the parent key, then the remaining
   * columns in the order the constructor declares them.
   */
  @Override
  protected void writeDataToInsertStatement(CaseData data, PreparedStatement stmt)
  {
    // For an insert the caller must already have set the case id on the data, because it is
    // written as an explicit value.
    database.setLong(stmt, 1, data.getCaseId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getProcessModelId(), PARENT_FOREIGN_KEY_COLUMN);
    // From here on each index is one higher than in the update binding; for example, Kind is 5
    // here and 4 there.
    database.setString(stmt, 3, data.getUUID(), false, false, false, 36, COLUMN_UUID);
    database.setLong(stmt, 4, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    database.setEnumeration(stmt, 5, data.getKind(), false, COLUMN_KIND);
    database.setLong(stmt, 6, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 7, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 8, data.getTaskStartId(), COLUMN_TASK_START_ID);
    database.setString(stmt, 9, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setLong(stmt, 10, data.getCreatorTaskId(), COLUMN_CREATOR_TASK_ID);
    database.setDate(stmt, 11, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    // EndTimestamp keeps the same true flag used in the update and in the reader.
    database.setDate(stmt, 12, data.getEndTimestamp(), true, COLUMN_END_TIMESTAMP);
    database.setDate(stmt, 13, data.getModifiedTimestamp(), false, COLUMN_MODIFIED_TIMESTAMP);
    database.setString(stmt, 14, data.getBusinessCalendar(), true, false, false, 200, COLUMN_BUSINESS_CALENDAR);
    database.setLong(stmt, 15, data.getWorkingTime(), COLUMN_WORKING_TIME);
    database.setLong(stmt, 16, data.getBusinessRuntime(), COLUMN_BUSINESS_RUNTIME);
    database.setEnumeration(stmt, 17, data.getState(), false, COLUMN_STATE);
    database.setEnumeration(stmt, 18, data.getBusinessState(), false, COLUMN_BUSINESS_STATE);
    database.setEnumeration(stmt, 19, data.getPriority(), false, COLUMN_PRIORITY);
    database.setString(stmt, 20, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    // Category at position 21 is the last binding, equal to the number of declared columns.
    database.setString(stmt, 21, data.getCategory(), false, false, false, 200, COLUMN_CATEGORY);
  }
}
