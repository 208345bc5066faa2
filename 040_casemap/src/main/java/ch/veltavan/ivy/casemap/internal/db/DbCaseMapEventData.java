/*
 * Maps CaseMapEventData objects to and from the IWA_CaseMapEvent table. Each event row has its own
 * BIGINT key and points to its business case through BusinessCaseId, which is marked as the parent
 * key. Besides what happened (timestamp, kind, stage, process, process case id, milestone,
 * reason), a row holds processing bookkeeping: a state, an error message, an error count and a
 * retry timestamp. The constructor describes all thirteen columns to the inherited service.
 * createObjectFromResultSet rebuilds an event from a row, and the write methods bind an event into
 * insert and update statements ordered by that column list.
 */
package ch.veltavan.ivy.casemap.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.casemap.internal.data.CaseMapEventData;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.CaseMapEventKind;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ProcessingState;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseMapEventData extends DatabaseTableClassPersistencyService<CaseMapEventData>
{
  public static final String TABLENAME = "IWA_CaseMapEvent";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_CASE_MAP_EVENT_ID name the same column, as do
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_BUSINESS_CASE_ID. The Table and the setters use the key
   * constants, and the reader uses the plain names.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseMapEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "BusinessCaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_CASE_MAP_EVENT_ID = "CaseMapEventId";
  public static final ColumnName COLUMN_CASE_MAP_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_MAP_EVENT_ID);
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CASE_ID);
  private static final String COLUMN_NAME_TIMESTAMP = "Timestamp";
  public static final ColumnName COLUMN_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_TIMESTAMP);
  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);
  private static final String COLUMN_NAME_STAGE = "Stage";
  public static final ColumnName COLUMN_STAGE = new ColumnName(TABLENAME, COLUMN_NAME_STAGE);
  private static final String COLUMN_NAME_PROCESS = "Process";
  public static final ColumnName COLUMN_PROCESS = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS);
  private static final String COLUMN_NAME_PROCESS_CASE_ID = "ProcessCaseId";
  public static final ColumnName COLUMN_PROCESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_CASE_ID);
  private static final String COLUMN_NAME_MILESTONE = "Milestone";
  public static final ColumnName COLUMN_MILESTONE = new ColumnName(TABLENAME, COLUMN_NAME_MILESTONE);
  private static final String COLUMN_NAME_REASON = "Reason";
  public static final ColumnName COLUMN_REASON = new ColumnName(TABLENAME, COLUMN_NAME_REASON);
  private static final String COLUMN_NAME_PROCESSING_STATE = "ProcessingState";
  public static final ColumnName COLUMN_PROCESSING_STATE = new ColumnName(TABLENAME, COLUMN_NAME_PROCESSING_STATE);
  private static final String COLUMN_NAME_PROCESSING_ERROR_MESSAGE = "ProcessingErrorMessage";
  public static final ColumnName COLUMN_PROCESSING_ERROR_MESSAGE = new ColumnName(TABLENAME, COLUMN_NAME_PROCESSING_ERROR_MESSAGE);
  private static final String COLUMN_NAME_PROCESSING_ERROR_COUNT = "ProcessingErrorCount";
  public static final ColumnName COLUMN_PROCESSING_ERROR_COUNT = new ColumnName(TABLENAME, COLUMN_NAME_PROCESSING_ERROR_COUNT);
  private static final String COLUMN_NAME_PROCESSING_RETRY_TIMESTAMP = "ProcessingRetryTimestamp";
  public static final ColumnName COLUMN_PROCESSING_RETRY_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_PROCESSING_RETRY_TIMESTAMP);

  public DbCaseMapEventData(DatabasePersistencyService database)
  {
    // Kind and ProcessingState are enum values kept in INTEGER columns. They are written with
    // setEnumeration and read back with getEnumeration against their enum class. The insert method
    // binds the columns in exactly this list order, index 1 to 13.
    super(database, CaseMapEventData.class, new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
        new TableColumn(COLUMN_TIMESTAMP, TableColumn.Type.DATETIME),
        new TableColumn(COLUMN_KIND, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_STAGE, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PROCESS, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PROCESS_CASE_ID, TableColumn.Type.BIGINT),
        new TableColumn(COLUMN_MILESTONE, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_REASON, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PROCESSING_STATE, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_PROCESSING_ERROR_MESSAGE, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PROCESSING_ERROR_COUNT, TableColumn.Type.INTEGER),
        new TableColumn(COLUMN_PROCESSING_RETRY_TIMESTAMP, TableColumn.Type.DATETIME))));
  }
  
  @Override
  protected CaseMapEventData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Each column is read by name, and the arguments are positional for the CaseMapEventData
    // constructor. The retry timestamp is the only date read with true as its flag. This matches
    // the only setDate calls with true below, while Timestamp is read and written with false on
    // both sides.
    return new CaseMapEventData(database.getLong(result, COLUMN_NAME_CASE_MAP_EVENT_ID), 
      database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID), 
      database.getDate(result, COLUMN_NAME_TIMESTAMP, false), 
      database.getEnumeration(result, COLUMN_NAME_KIND, false, CaseMapEventKind.class), 
      database.getString(result, COLUMN_NAME_STAGE, false, false), 
      database.getString(result, COLUMN_NAME_PROCESS, false, false), 
      database.getLong(result, COLUMN_NAME_PROCESS_CASE_ID), 
      database.getString(result, COLUMN_NAME_MILESTONE, false, false), 
      database.getString(result, COLUMN_NAME_REASON, false, false), 
      database.getEnumeration(result, COLUMN_NAME_PROCESSING_STATE, false, ProcessingState.class), 
      database.getString(result, COLUMN_NAME_PROCESSING_ERROR_MESSAGE, false, false), 
      database.getInt(result, COLUMN_NAME_PROCESSING_ERROR_COUNT), 
      database.getDate(result, COLUMN_NAME_PROCESSING_RETRY_TIMESTAMP, true));
  }

  @Override
  protected void writeDataToUpdateStatement(CaseMapEventData data, PreparedStatement stmt)
  {
    // Binds the twelve non-key columns at 1 to 12 in column-list order, including the parent
    // BusinessCaseId, and binds the event's own key last at 13. For example, Reason is column 9 of
    // the list but lands at index 8 here, because the key has moved to the end.
    database.setLong(stmt, 1, data.getBusinessCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setDate(stmt, 2, data.getTimestamp(), false, COLUMN_TIMESTAMP);
    database.setEnumeration(stmt, 3, data.getKind(), false, COLUMN_KIND);
    // Stage, process, milestone and reason each pass 200 as the numeric argument. The business
    // case table passes 36 for its UUID, and the error message passes 750.
    database.setString(stmt, 4, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    database.setString(stmt, 5, data.getProcess(), false, false, false, 200, COLUMN_PROCESS);
    database.setLong(stmt, 6, data.getProcessCaseId(), COLUMN_PROCESS_CASE_ID);
    database.setString(stmt, 7, data.getMilestone(), false, false, false, 200, COLUMN_MILESTONE);
    database.setString(stmt, 8, data.getReason(), false, false, false, 200, COLUMN_REASON);
    database.setEnumeration(stmt, 9, data.getProcessingState(), false, COLUMN_PROCESSING_STATE);
    // The error message is the only string bound with true as its third flag and with 750 as its
    // number. The insert method repeats the same arguments at index 11.
    database.setString(stmt, 10, data.getProcessingErrorMessage(), false, false, true, 750, COLUMN_PROCESSING_ERROR_MESSAGE);
    database.setInt(stmt, 11, data.getProcessingErrorCount(), COLUMN_PROCESSING_ERROR_COUNT);
    database.setDate(stmt, 12, data.getProcessingRetryTimestamp(), true, COLUMN_PROCESSING_RETRY_TIMESTAMP);
    database.setLong(stmt, 13, data.getCaseMapEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(CaseMapEventData data, PreparedStatement stmt)
  {
    // Insert binds all thirteen columns at the index of their place in the constructor's column
    // list, with the key first and the parent key second. Adding a column therefore means adding
    // it to that list, to both write methods with shifted indices, and to the reader.
    database.setLong(stmt, 1, data.getCaseMapEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getBusinessCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setDate(stmt, 3, data.getTimestamp(), false, COLUMN_TIMESTAMP);
    database.setEnumeration(stmt, 4, data.getKind(), false, COLUMN_KIND);
    database.setString(stmt, 5, data.getStage(), false, false, false, 200, COLUMN_STAGE);
    database.setString(stmt, 6, data.getProcess(), false, false, false, 200, COLUMN_PROCESS);
    database.setLong(stmt, 7, data.getProcessCaseId(), COLUMN_PROCESS_CASE_ID);
    database.setString(stmt, 8, data.getMilestone(), false, false, false, 200, COLUMN_MILESTONE);
    database.setString(stmt, 9, data.getReason(), false, false, false, 200, COLUMN_REASON);
    database.setEnumeration(stmt, 10, data.getProcessingState(), false, COLUMN_PROCESSING_STATE);
    database.setString(stmt, 11, data.getProcessingErrorMessage(), false, false, true, 750, COLUMN_PROCESSING_ERROR_MESSAGE);
    database.setInt(stmt, 12, data.getProcessingErrorCount(), COLUMN_PROCESSING_ERROR_COUNT);
    database.setDate(stmt, 13, data.getProcessingRetryTimestamp(), true, COLUMN_PROCESSING_RETRY_TIMESTAMP);
  }

}
