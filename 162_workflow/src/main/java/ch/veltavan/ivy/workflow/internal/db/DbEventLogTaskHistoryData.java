/*
 * Maps rows of the IWA_EventLogTaskHistory table to EventLogTaskHistoryData objects and back, on
 * top of the generic table persistency service it extends. The constructor gives the superclass
 * the table name, a long primary key and an ordered list of 25 columns. createObjectFromResultSet
 * reads those columns back by position. The two writers bind the same 25 values into prepared
 * statements: the insert puts the key first and the update puts it last. All four places depend on
 * one shared column order, so adding, removing or moving a column means changing the constructor
 * array, the reader and both writers together.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.data.EventLogTaskHistoryData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Persistency service class for the table IWA_EventLogTaskHistory. */
public class DbEventLogTaskHistoryData extends DatabaseTableClassPersistencyService<EventLogTaskHistoryData>
{
  /**
   * TABLENAME and QUERY_TABLENAME hold the same value, and every ColumnName below qualifies its
   * column with TABLENAME.
   */
  public static final String TABLENAME = "IWA_EventLogTaskHistory";
  public static final String QUERY_TABLENAME = "IWA_EventLogTaskHistory";
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * COLUMN_NAME_EVENT_LOG_ID below holds the same string, so PRIMARY_KEY_COLUMN and
   * COLUMN_EVENT_LOG_ID name the same column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "EventLogId";
  /**
   * The private name strings feed the constructor's column list, while the public ColumnName
   * constants expose the same columns in table-qualified form.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_EVENT_LOG_ID = "EventLogId";
  public static final ColumnName COLUMN_EVENT_LOG_ID = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_LOG_ID);
  private static final String COLUMN_NAME_WORKER_USER_NAME = "WorkerUserName";
  public static final ColumnName COLUMN_WORKER_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_WORKER_USER_NAME);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  private static final String COLUMN_NAME_PRIORITY = "Priority";
  public static final ColumnName COLUMN_PRIORITY = new ColumnName(TABLENAME, COLUMN_NAME_PRIORITY);
  private static final String COLUMN_NAME_KIND_CODE = "KindCode";
  public static final ColumnName COLUMN_KIND_CODE = new ColumnName(TABLENAME, COLUMN_NAME_KIND_CODE);
  private static final String COLUMN_NAME_KIND_NAME = "KindName";
  public static final ColumnName COLUMN_KIND_NAME = new ColumnName(TABLENAME, COLUMN_NAME_KIND_NAME);
  private static final String COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP = "BusinessMilestoneTimestamp";
  public static final ColumnName COLUMN_BUSINESS_MILESTONE_TIMESTAMP =
      new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP);
  /**
   * Five custom text, five custom decimal and five custom timestamp columns follow. Each group is
   * read with getString, getNumber and getDate, written with setString, setNumber and setDate, and
   * occupies consecutive positions.
   */
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1 = "CustomVarCharField1";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD1 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1);
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2 = "CustomVarCharField2";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD2 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2);
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3 = "CustomVarCharField3";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD3 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3);
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4 = "CustomVarCharField4";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD4 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4);
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5 = "CustomVarCharField5";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD5 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5);
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD1 = "CustomDecimalField1";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD1 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD1);
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD2 = "CustomDecimalField2";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD2 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD2);
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD3 = "CustomDecimalField3";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD3 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD3);
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD4 = "CustomDecimalField4";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD4 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD4);
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD5 = "CustomDecimalField5";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD5 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD5);
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1 = "CustomTimestampField1";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD1 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1);
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2 = "CustomTimestampField2";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD2 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2);
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3 = "CustomTimestampField3";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD3 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3);
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4 = "CustomTimestampField4";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD4 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4);
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5 = "CustomTimestampField5";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD5 =
      new ColumnName(TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5);

  /**
   * KeyType.LONG matches the key being read with getLong and bound with setLong. EventLogId
   * appears only once, through PRIMARY_KEY_COLUMN_NAME, so the array has 25 entries. Their order
   * fixes the positions: EventLogId is 1, TaskId 2, CaseId 3, Priority 7, and so on up to
   * CustomTimestampField5 at 25, which are exactly the indexes createObjectFromResultSet reads.
   */
  public DbEventLogTaskHistoryData(DatabasePersistencyService database) {
    super(database, EventLogTaskHistoryData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME, null, new String[] {
            PRIMARY_KEY_COLUMN_NAME,
            COLUMN_NAME_TASK_ID,
            COLUMN_NAME_CASE_ID,
            COLUMN_NAME_WORKER_USER_NAME,
            COLUMN_NAME_NAME,
            COLUMN_NAME_DESCRIPTION,
            COLUMN_NAME_PRIORITY,
            COLUMN_NAME_KIND_CODE,
            COLUMN_NAME_KIND_NAME,
            COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP,
            COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1,
            COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2,
            COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3,
            COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4,
            COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5,
            COLUMN_NAME_CUSTOM_DECIMAL_FIELD1,
            COLUMN_NAME_CUSTOM_DECIMAL_FIELD2,
            COLUMN_NAME_CUSTOM_DECIMAL_FIELD3,
            COLUMN_NAME_CUSTOM_DECIMAL_FIELD4,
            COLUMN_NAME_CUSTOM_DECIMAL_FIELD5,
            COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1,
            COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2,
            COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3,
            COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4,
            COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5, },
    new String[] {},
    new String[] {},
    null, null, null);
  }

  /**
   * Builds one EventLogTaskHistoryData from the current row, reading each column by its 1-based
   * position in constructor order, so the data constructor's argument order must follow that
   * array. For example, position 7 is Priority, converted by getEnumeration into a
   * WorkflowPriority. Name, Description and Priority pass false as the first flag where every
   * other non-key read passes true. The transaction argument is not read here.
   */
  @Override
  protected EventLogTaskHistoryData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
            throws PersistencyException, SQLException
  {
    return new EventLogTaskHistoryData(
      this.database.getLong(result, 1),
      this.database.getLong(result, 2),
      this.database.getLong(result, 3),
      this.database.getString(result, 4, true, false),
      this.database.getString(result, 5, false, false),
      this.database.getString(result, 6, false, false),
      this.database.getEnumeration(result, 7, false, WorkflowPriority.class),
      this.database.getString(result, 8, true, false),
      this.database.getString(result, 9, true, false),
      this.database.getDate(result, 10, true),
      this.database.getString(result, 11, true, false),
      this.database.getString(result, 12, true, false),
      this.database.getString(result, 13, true, false),
      this.database.getString(result, 14, true, false),
      this.database.getString(result, 15, true, false),
      this.database.getNumber(result, 16, true),
      this.database.getNumber(result, 17, true),
      this.database.getNumber(result, 18, true),
      this.database.getNumber(result, 19, true),
      this.database.getNumber(result, 20, true),
      this.database.getDate(result, 21, true),
      this.database.getDate(result, 22, true),
      this.database.getDate(result, 23, true),
      this.database.getDate(result, 24, true),
      this.database.getDate(result, 25, true)
    );
  }


  /**
   * Binds the 24 non-key values at positions 1 to 24, each one lower than in the insert, and binds
   * the EventLogId key at 25. For example, TaskId goes to 1 here and 2 in
   * writeDataToInsertStatement, and CustomTimestampField5 goes to 24 here and 25 there. The
   * arguments after each value, including the column label, are identical in both writers, so
   * changing one column's arguments means editing both methods.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EventLogTaskHistoryData data, PreparedStatement stmt)
            throws PersistencyException
  {
    this.database.setLong(stmt, 1, data.getTaskId(), "IWA_EventLogTaskHistory.TaskId");
    this.database.setLong(stmt, 2, data.getCaseId(), "IWA_EventLogTaskHistory.CaseId");
    // The first boolean on each setter matches the first flag used when that column is read back:
    // true here for WorkerUserName, as in getString at position 4.
    this.database.setString(stmt, 3, data.getWorkerUserName(), true, false, false,  200, "IWA_EventLogTaskHistory.WorkerUserName");
    // Name and Description differ from the other strings in two flags: the first is false and the
    // third is true. Both writers repeat this pattern.
    this.database.setString(stmt, 4, data.getName(), false, false, true,  200, "IWA_EventLogTaskHistory.Name");
    this.database.setString(stmt, 5, data.getDescription(), false, false, true,  2000, "IWA_EventLogTaskHistory.Description");
    // Priority is written with false, the same flag getEnumeration uses when reading it back.
    this.database.setEnumeration(stmt, 6, data.getPriority(), false, "IWA_EventLogTaskHistory.Priority");
    this.database.setString(stmt, 7, data.getKindCode(), true, false, false,  20, "IWA_EventLogTaskHistory.KindCode");
    this.database.setString(stmt, 8, data.getKindName(), true, false, false,  200, "IWA_EventLogTaskHistory.KindName");
    this.database.setDate(stmt, 9, data.getBusinessMilestoneTimestamp(), true, "IWA_EventLogTaskHistory.BusinessMilestoneTimestamp");
    this.database.setString(stmt, 10, data.getCustomVarCharField1(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField1");
    this.database.setString(stmt, 11, data.getCustomVarCharField2(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField2");
    this.database.setString(stmt, 12, data.getCustomVarCharField3(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField3");
    this.database.setString(stmt, 13, data.getCustomVarCharField4(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField4");
    this.database.setString(stmt, 14, data.getCustomVarCharField5(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField5");
    // All five custom decimal columns pass the same numeric arguments, 30 and 10, in both writers.
    this.database.setNumber(stmt, 15, data.getCustomDecimalField1(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField1");
    this.database.setNumber(stmt, 16, data.getCustomDecimalField2(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField2");
    this.database.setNumber(stmt, 17, data.getCustomDecimalField3(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField3");
    this.database.setNumber(stmt, 18, data.getCustomDecimalField4(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField4");
    this.database.setNumber(stmt, 19, data.getCustomDecimalField5(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField5");
    this.database.setDate(stmt, 20, data.getCustomTimestampField1(), true, "IWA_EventLogTaskHistory.CustomTimestampField1");
    this.database.setDate(stmt, 21, data.getCustomTimestampField2(), true, "IWA_EventLogTaskHistory.CustomTimestampField2");
    this.database.setDate(stmt, 22, data.getCustomTimestampField3(), true, "IWA_EventLogTaskHistory.CustomTimestampField3");
    this.database.setDate(stmt, 23, data.getCustomTimestampField4(), true, "IWA_EventLogTaskHistory.CustomTimestampField4");
    this.database.setDate(stmt, 24, data.getCustomTimestampField5(), true, "IWA_EventLogTaskHistory.CustomTimestampField5");
    // The key is bound last, so if the column list gains a field, this index must move up with it.
    this.database.setLong(stmt, 25, data.getEventLogId(), "IWA_EventLogTaskHistory.EventLogId");
  }

  /**
   * Binds all 25 columns in constructor array order, starting with the EventLogId key at 1. Each
   * position therefore equals the position read back in createObjectFromResultSet, for example
   * CaseId at 3 in both.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EventLogTaskHistoryData data, PreparedStatement stmt)
            throws PersistencyException
  {
    // The key value is taken from the data object, not produced here, so callers must set
    // EventLogId before inserting.
    this.database.setLong(stmt, 1, data.getEventLogId(), "IWA_EventLogTaskHistory.EventLogId");
    this.database.setLong(stmt, 2, data.getTaskId(), "IWA_EventLogTaskHistory.TaskId");
    this.database.setLong(stmt, 3, data.getCaseId(), "IWA_EventLogTaskHistory.CaseId");
    this.database.setString(stmt, 4, data.getWorkerUserName(), true, false, false,  200, "IWA_EventLogTaskHistory.WorkerUserName");
    this.database.setString(stmt, 5, data.getName(), false, false, true,  200, "IWA_EventLogTaskHistory.Name");
    this.database.setString(stmt, 6, data.getDescription(), false, false, true,  2000, "IWA_EventLogTaskHistory.Description");
    this.database.setEnumeration(stmt, 7, data.getPriority(), false, "IWA_EventLogTaskHistory.Priority");
    this.database.setString(stmt, 8, data.getKindCode(), true, false, false,  20, "IWA_EventLogTaskHistory.KindCode");
    this.database.setString(stmt, 9, data.getKindName(), true, false, false,  200, "IWA_EventLogTaskHistory.KindName");
    this.database.setDate(stmt, 10, data.getBusinessMilestoneTimestamp(), true, "IWA_EventLogTaskHistory.BusinessMilestoneTimestamp");
    this.database.setString(stmt, 11, data.getCustomVarCharField1(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField1");
    this.database.setString(stmt, 12, data.getCustomVarCharField2(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField2");
    this.database.setString(stmt, 13, data.getCustomVarCharField3(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField3");
    this.database.setString(stmt, 14, data.getCustomVarCharField4(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField4");
    this.database.setString(stmt, 15, data.getCustomVarCharField5(), true, false, false,  2000, "IWA_EventLogTaskHistory.CustomVarCharField5");
    this.database.setNumber(stmt, 16, data.getCustomDecimalField1(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField1");
    this.database.setNumber(stmt, 17, data.getCustomDecimalField2(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField2");
    this.database.setNumber(stmt, 18, data.getCustomDecimalField3(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField3");
    this.database.setNumber(stmt, 19, data.getCustomDecimalField4(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField4");
    this.database.setNumber(stmt, 20, data.getCustomDecimalField5(), true, 30, 10,  "IWA_EventLogTaskHistory.CustomDecimalField5");
    this.database.setDate(stmt, 21, data.getCustomTimestampField1(), true, "IWA_EventLogTaskHistory.CustomTimestampField1");
    this.database.setDate(stmt, 22, data.getCustomTimestampField2(), true, "IWA_EventLogTaskHistory.CustomTimestampField2");
    this.database.setDate(stmt, 23, data.getCustomTimestampField3(), true, "IWA_EventLogTaskHistory.CustomTimestampField3");
    this.database.setDate(stmt, 24, data.getCustomTimestampField4(), true, "IWA_EventLogTaskHistory.CustomTimestampField4");
    this.database.setDate(stmt, 25, data.getCustomTimestampField5(), true, "IWA_EventLogTaskHistory.CustomTimestampField5");
  }

  /**
   * Transaction-free variant that forwards with a null transaction, which the three-argument
   * reader does not use.
   */
  @Override
  protected EventLogTaskHistoryData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction; the three-argument update writer never reads that parameter.
   */
  @Override
  protected void writeDataToUpdateStatement(EventLogTaskHistoryData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Forwards with a null transaction; the three-argument insert writer never reads that parameter.
   */
  @Override
  protected void writeDataToInsertStatement(EventLogTaskHistoryData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
