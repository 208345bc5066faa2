/*
 * Maps rows of IWA_IntermediateEvent to IntermediateEventData objects and back through the hooks
 * of DatabaseTableClassPersistencyService. The constructor describes twelve columns: a long
 * primary key, the parent TaskStartId key, ids for security system, application and task, an event
 * id, a state, two timestamps, a timeout start element id, a timeout action and additional
 * information. Rows are read by column name and written by parameter position. For that reason the
 * insert binds the key first and the update binds it last, and each column's flags and numbers are
 * repeated identically in both write methods.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database object for {@link IntermediateEventData}
 *
 */
public class DbIntermediateEventData extends DatabaseTableClassPersistencyService<IntermediateEventData>
{
  /**
   * Name of the table in the database (value "IWA_IntermediateEvent")
   */
  public final static String TABLENAME = "IWA_IntermediateEvent";
  
  /**
   * Name of primary key column in database
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "IntermediateEventId"; 
  /**
   * Names the same column as COLUMN_INTERMEDIATE_EVENT_ID. The read path uses that constant's name
   * string and the write paths use this one, so renaming one without the other would read and
   * write different columns.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * Name of parent foreign key column TASK_START in database
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskStartId"; 
  /**
   * Names the same column as COLUMN_TASK_START_ID. The table description and write methods use
   * this constant, and the read path uses its name string.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
 
  /***
   * Name of column IntermediateEventId in database
   */ 
  private final static String COLUMN_NAME_INTERMEDIATE_EVENT_ID = "IntermediateEventId";
  public final static ColumnName COLUMN_INTERMEDIATE_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_ID);
  
  /***
   * Name of column TaskStartId in database
   */ 
  private final static String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public final static ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);
  
  /***
   * Name of column SecuritySystemId in database
   */ 
  private final static String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  
  /***
   * Name of column ApplicationId in database
   */ 
  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  /***
   * Name of column TaskId in database
   */ 
  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  
  /***
   * Name of column EventId in database
   */ 
  private final static String COLUMN_NAME_EVENT_ID = "EventId";
  public final static ColumnName COLUMN_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_ID);
  
  /***
   * Name of column State in database
   */ 
  private final static String COLUMN_NAME_STATE = "State";
  public final static ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  
  /***
   * Name of column EventTimestamp in database
   */ 
  private final static String COLUMN_NAME_EVENT_TIMESTAMP = "EventTimestamp";
  public final static ColumnName COLUMN_EVENT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_TIMESTAMP);

  /***
   * Name of column TimeoutTimestamp in database
   */ 
  private final static String COLUMN_NAME_TIMEOUT_TIMESTAMP = "TimeoutTimestamp";
  public final static ColumnName COLUMN_TIMEOUT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_TIMESTAMP);
  
  /***
   * Name of column TimeoutTaskStartElementId in database
   */ 
  private final static String COLUMN_NAME_TIMEOUT_TASK_START_ELEMENT_ID = "TimeoutTaskStartElementId";
  public final static ColumnName COLUMN_TIMEOUT_TASK_START_ELEMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_TASK_START_ELEMENT_ID);
  
  /***
   * Name of column TimeoutAction in database
   */ 
  private final static String COLUMN_NAME_TIMEOUT_ACTION = "TimeoutAction";
  public final static ColumnName COLUMN_TIMEOUT_ACTION = new ColumnName(TABLENAME, COLUMN_NAME_TIMEOUT_ACTION);

  /***
   * Name of column AdditionalInformation in database
   */ 
  private final static String COLUMN_NAME_ADDITIONAL_INFORMATION = "AdditionalInformation";
  public final static ColumnName COLUMN_ADDITIONAL_INFORMATION = new ColumnName(TABLENAME, COLUMN_NAME_ADDITIONAL_INFORMATION);

  /**
   * Initializes this DbIntermediateEventData for the given database
   * 
   * @param database the database to work with
   */
  public DbIntermediateEventData(DatabasePersistencyService database)
  {
    // Declares twelve columns in the order the insert binds them, listing the key and TaskStartId
    // once each. EventId, TimeoutTaskStartElementId and AdditionalInformation are VARCHAR, State
    // and TimeoutAction are INTEGER, and both timestamps are DATETIME.
    super(database, IntermediateEventData.class,
    new Table( TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn( PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
      
      
      new TableColumn( PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY ),
      
      new TableColumn( COLUMN_SECURITY_SYSTEM_ID , TableColumn.Type.BIGINT  ),
      new TableColumn( COLUMN_APPLICATION_ID , TableColumn.Type.BIGINT  ),
      new TableColumn( COLUMN_TASK_ID , TableColumn.Type.BIGINT ),
      new TableColumn( COLUMN_EVENT_ID , TableColumn.Type.VARCHAR ),
      new TableColumn( COLUMN_STATE , TableColumn.Type.INTEGER  ),
      new TableColumn( COLUMN_EVENT_TIMESTAMP , TableColumn.Type.DATETIME ),
      new TableColumn( COLUMN_TIMEOUT_TIMESTAMP , TableColumn.Type.DATETIME ),
      new TableColumn( COLUMN_TIMEOUT_TASK_START_ELEMENT_ID , TableColumn.Type.VARCHAR ),
      new TableColumn( COLUMN_TIMEOUT_ACTION , TableColumn.Type.INTEGER ),
      new TableColumn( COLUMN_ADDITIONAL_INFORMATION , TableColumn.Type.VARCHAR )
    )));
  }

  @Override
  protected IntermediateEventData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Builds the object from twelve reads in the argument order of the IntermediateEventData
    // constructor. EventId passes false as its first flag, while TimeoutTaskStartElementId,
    // AdditionalInformation and both dates pass true. The write methods pass the same first flag
    // for each column, so keep read and write flags matched when a column changes.
    return new IntermediateEventData(
      database.getLong(result, COLUMN_NAME_INTERMEDIATE_EVENT_ID),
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
      database.getString(result, COLUMN_NAME_ADDITIONAL_INFORMATION, true, false)
    );
  }

  /**
   * Binds eleven data columns at parameters 1 to 11 and the key at 12: for example TaskStartId at
   * 1, EventId at 5, State at 6, TimeoutAction at 10 and AdditionalInformation at 11. The update
   * statement's placeholders must follow this order, and inserting or removing a line shifts every
   * later position.
   */
  @Override
  protected void writeDataToUpdateStatement(IntermediateEventData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1!
    int i=1;

    	
   	// The parent key is written like any data column, so an update can move the row to another
   	// TaskStartId.
   	database.setLong(stmt, i++, data.getTaskStartId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, i++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, i++, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, i++, data.getTaskId(), COLUMN_TASK_ID);
    // EventId gets first flag false and the number 200, the same arguments the insert path passes.
    database.setString(stmt, i++, data.getEventId(), false, false, false, 200, COLUMN_EVENT_ID);
    // State and TimeoutAction are bound with setInt and read back with getInt, which matches their
    // INTEGER declaration.
    database.setInt(stmt, i++, data.getState(), COLUMN_STATE);
    // Both timestamps pass true, the same flag the read path gives getDate for these columns.
    database.setDate(stmt, i++, data.getEventTimestamp(), true, COLUMN_EVENT_TIMESTAMP);
    database.setDate(stmt, i++, data.getTimeoutTimestamp(), true, COLUMN_TIMEOUT_TIMESTAMP);
    // Unlike EventId, this string passes true as its first flag, matching its read.
    database.setString(stmt, i++, data.getTimeoutTaskStartElementId(), true, false, false, 200, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    database.setInt(stmt, i++, data.getTimeoutAction(), COLUMN_TIMEOUT_ACTION);
    // AdditionalInformation passes 2000 where the other two strings pass 200. The insert path
    // repeats 2000, so change both together.
    database.setString(stmt, i++, data.getAdditionalInformation(), true, false, false, 2000, COLUMN_ADDITIONAL_INFORMATION);
    // The key is bound last, as parameter 12, after all data columns.
    database.setLong(stmt, i++, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the key at 1 and then the same eleven data columns in the same relative order as the
   * update, so each sits one position later: TaskStartId at 2, State at 7, TimeoutAction at 11,
   * AdditionalInformation at 12.
   */
  @Override
  protected void writeDataToInsertStatement(IntermediateEventData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1! 
    int i=1;

    // The key value is taken from the object, so it must already be assigned when the insert
    // parameters are bound.
    database.setLong(stmt, i++, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);

    database.setLong(stmt, i++, data.getTaskStartId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, i++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setLong(stmt, i++, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, i++, data.getTaskId(), COLUMN_TASK_ID);
    database.setString(stmt, i++, data.getEventId(), false, false, false, 200, COLUMN_EVENT_ID);
    database.setInt(stmt, i++, data.getState(), COLUMN_STATE);
    database.setDate(stmt, i++, data.getEventTimestamp(), true, COLUMN_EVENT_TIMESTAMP);
    database.setDate(stmt, i++, data.getTimeoutTimestamp(), true, COLUMN_TIMEOUT_TIMESTAMP);
    database.setString(stmt, i++, data.getTimeoutTaskStartElementId(), true, false, false, 200, COLUMN_TIMEOUT_TASK_START_ELEMENT_ID);
    database.setInt(stmt, i++, data.getTimeoutAction(), COLUMN_TIMEOUT_ACTION);
    // Last parameter, 12, which matches the twelfth column declared in the constructor.
    database.setString(stmt, i++, data.getAdditionalInformation(), true, false, false, 2000, COLUMN_ADDITIONAL_INFORMATION);
  }
}
