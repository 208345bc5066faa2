/*
 * Maps WorkflowEventData objects to rows of the IWA_WorkflowEvent table and back. The constructor
 * gives the base persistency service a description of the table, with a long primary key and the
 * case id marked as the parent key. createObjectFromResultSet rebuilds one object from a result
 * row by reading each column by name. The two write methods bind an object's fields to the
 * numbered parameters of an insert or update statement. The column constants are public, so other
 * code can refer to these columns.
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
  public final static String TABLENAME = "IWA_WorkflowEvent";
  private final static  String PRIMARY_KEY_COLUMN_NAME = "WorkflowEventId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * CaseId is the parent foreign key. The constructor tags it with the PARENT_KEY option, which
   * ties each event row to a case row.
   */
  private final static  String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /**
   * Names the same WorkflowEventId column as PRIMARY_KEY_COLUMN. The read path uses this name,
   * while both write paths bind the id through PRIMARY_KEY_COLUMN.
   */
  private final static String COLUMN_NAME_WORKFLOW_EVENT_ID = "WorkflowEventId";
  public final static ColumnName COLUMN_WORKFLOW_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_WORKFLOW_EVENT_ID);

  private final static String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);

  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);

  /**
   * This is the same CaseId column as PARENT_FOREIGN_KEY_COLUMN. Reading goes through this name
   * and writing goes through the parent key constant, so renaming only one of them would make
   * reads and writes target different columns.
   */
  private final static String COLUMN_NAME_CASE_ID = "CaseId";
  public final static ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);

  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);

  /**
   * Declared as DATETIME. It is read with getDate and written with setDate, and both calls pass
   * the same false flag.
   */
  private final static String COLUMN_NAME_EVENT_TIMESTAMP = "EventTimestamp";
  public final static ColumnName COLUMN_EVENT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_TIMESTAMP);

  /**
   * Stored as VARCHAR. The write methods pass 210 for this column, where the additional info
   * columns pass 200.
   */
  private final static String COLUMN_NAME_USER_ID = "UserId";
  public final static ColumnName COLUMN_USER_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_ID);

  /**
   * Held as an INTEGER and read with getInt. Unlike the two state columns, its value gets no enum
   * conversion.
   */
  private final static String COLUMN_NAME_EVENT_KIND = "EventKind";
  public final static ColumnName COLUMN_EVENT_KIND = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_KIND);

  /**
   * The five AdditionalInfo columns are all VARCHAR. Each is read and written with identical
   * arguments and differs only in its column and parameter position.
   */
  private final static String COLUMN_NAME_ADDITIONAL_INFO1 = "AdditionalInfo1";
  public final static ColumnName COLUMN_ADDITIONAL_INFO1 = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO1);

  private final static String COLUMN_NAME_ADDITIONAL_INFO2 = "AdditionalInfo2";
  public final static ColumnName COLUMN_ADDITIONAL_INFO2 = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO2);

  private final static String COLUMN_NAME_ADDITIONAL_INFO3 = "AdditionalInfo3";
  public final static ColumnName COLUMN_ADDITIONAL_INFO3 = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO3);

  private final static String COLUMN_NAME_ADDITIONAL_INFO4 = "AdditionalInfo4";
  public final static ColumnName COLUMN_ADDITIONAL_INFO4 = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO4);

  private final static String COLUMN_NAME_ADDITIONAL_INFO5 = "AdditionalInfo5";
  public final static ColumnName COLUMN_ADDITIONAL_INFO5 = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFO5);

  /**
   * Both state columns are INTEGER in the table, but they are read and written through
   * getEnumeration and setEnumeration as CaseState and TaskState. The case state passes false for
   * the flag where the task state passes true, both when reading and when writing.
   */
  private final static String COLUMN_NAME_CASE_STATE = "CaseState";
  public final static ColumnName COLUMN_CASE_STATE = new ColumnName(TABLENAME, COLUMN_NAME_CASE_STATE);

  private final static String COLUMN_NAME_TASK_STATE = "TaskState";
  public final static ColumnName COLUMN_TASK_STATE = new ColumnName(TABLENAME, COLUMN_NAME_TASK_STATE);
  
  public DbWorkflowEventData(DatabasePersistencyService database)
  {
    // Declares fifteen columns: a BIGINT primary key, BIGINT security system, application, case
    // and task ids, a DATETIME timestamp, INTEGER event kind and states, and VARCHAR user id and
    // infos. This order differs from the bind order in the write methods, which put CaseId ahead
    // of SecuritySystemId and ApplicationId.
    super(database, WorkflowEventData.class, new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(new TableColumn(DbWorkflowEventData.PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_APPLICATION_ID, TableColumn.Type.BIGINT)
                                                           ,new TableColumn(DbWorkflowEventData.PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_TASK_ID, TableColumn.Type.BIGINT)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_EVENT_TIMESTAMP, TableColumn.Type.DATETIME)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_USER_ID, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_EVENT_KIND, TableColumn.Type.INTEGER)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_ADDITIONAL_INFO1, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_ADDITIONAL_INFO2, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_ADDITIONAL_INFO3, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_ADDITIONAL_INFO4, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_ADDITIONAL_INFO5, TableColumn.Type.VARCHAR)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_CASE_STATE, TableColumn.Type.INTEGER)
                                                           ,new TableColumn(DbWorkflowEventData.COLUMN_TASK_STATE, TableColumn.Type.INTEGER)

                                                       )));
  }

  @Override
  protected WorkflowEventData createObjectFromResultSet(ResultSet result) throws PersistencyException,
  SQLException
  {
    // Columns are fetched by name, so their order in the result set does not matter. The
    // constructor arguments follow WorkflowEventData's own order: event id, case id, security
    // system id, application id, task id, then timestamp, user, kind, the five infos and the two
    // states.
    return new WorkflowEventData(database.getLong(result, COLUMN_NAME_WORKFLOW_EVENT_ID),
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
                                 database.getEnumeration(result, COLUMN_NAME_TASK_STATE, true, TaskState.class));
  }

  /**
   * Binds the fourteen data values at positions 1 to 14 and the event id last, at 15. Each
   * position must match the placeholder order of the update statement passed in, so adding a
   * column also means moving the id.
   */
  @Override
  protected void writeDataToUpdateStatement(WorkflowEventData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 4, data.getTaskId(), COLUMN_TASK_ID);
    database.setDate(stmt, 5, data.getEventTimestamp(), false, COLUMN_EVENT_TIMESTAMP);
    // The third boolean is false for the user id but true for every additional info column. Keep
    // these flags and the 210 value identical to the matching call in the insert method.
    database.setString(stmt, 6, data.getUserId(), true, false, false, 210, COLUMN_USER_ID);
    database.setInt(stmt, 7, data.getEventKind(), COLUMN_EVENT_KIND);
    database.setString(stmt, 8, data.getAdditionalInfo1(), true, false, true, 200, COLUMN_ADDITIONAL_INFO1);
    database.setString(stmt, 9, data.getAdditionalInfo2(), true, false, true, 200, COLUMN_ADDITIONAL_INFO2);
    database.setString(stmt, 10, data.getAdditionalInfo3(), true, false, true, 200, COLUMN_ADDITIONAL_INFO3);
    database.setString(stmt, 11, data.getAdditionalInfo4(), true, false, true, 200, COLUMN_ADDITIONAL_INFO4);
    database.setString(stmt, 12, data.getAdditionalInfo5(), true, false, true, 200, COLUMN_ADDITIONAL_INFO5);
    database.setEnumeration(stmt, 13, data.getCaseState(), false, COLUMN_CASE_STATE);
    database.setEnumeration(stmt, 14, data.getTaskState(), true, COLUMN_TASK_STATE);
    // The id is bound last here, after all the values it updates, while the insert method binds it
    // first.
    database.setLong(stmt, 15, data.getWorkflowEventId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the event id at position 1 and then the same fourteen values as the update method, each
   * shifted up by one: case id at 2 through task state at 15.
   */
  @Override
  protected void writeDataToInsertStatement(WorkflowEventData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getWorkflowEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, 4, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 5, data.getTaskId(), COLUMN_TASK_ID);
    database.setDate(stmt, 6, data.getEventTimestamp(), false, COLUMN_EVENT_TIMESTAMP);
    database.setString(stmt, 7, data.getUserId(), true, false, false, 210, COLUMN_USER_ID);
    database.setInt(stmt, 8, data.getEventKind(), COLUMN_EVENT_KIND);
    database.setString(stmt, 9, data.getAdditionalInfo1(), true, false, true, 200, COLUMN_ADDITIONAL_INFO1);
    database.setString(stmt, 10, data.getAdditionalInfo2(), true, false, true, 200, COLUMN_ADDITIONAL_INFO2);
    database.setString(stmt, 11, data.getAdditionalInfo3(), true, false, true, 200, COLUMN_ADDITIONAL_INFO3);
    database.setString(stmt, 12, data.getAdditionalInfo4(), true, false, true, 200, COLUMN_ADDITIONAL_INFO4);
    database.setString(stmt, 13, data.getAdditionalInfo5(), true, false, true, 200, COLUMN_ADDITIONAL_INFO5);
    database.setEnumeration(stmt, 14, data.getCaseState(), false, COLUMN_CASE_STATE);
    database.setEnumeration(stmt, 15, data.getTaskState(), true, COLUMN_TASK_STATE);
  }
}
