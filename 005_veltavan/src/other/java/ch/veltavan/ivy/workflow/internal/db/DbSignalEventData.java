/*
 * Maps SignalEventData objects to and from the IWA_SignalEvent table through the
 * DatabaseTableClassPersistencyService base class. The constructor gives the base class an
 * eight-column Table description with a long primary key and a parent key.
 * createObjectFromResultSet rebuilds an object from one row, looking each column up by name. The
 * two write methods bind fields to prepared statement parameters by position: insert binds the
 * primary key first and update binds it last.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database persistency for SignalEventData objects.
 * 
 */
public class DbSignalEventData extends DatabaseTableClassPersistencyService<SignalEventData>
{
  /**
   * The column list declares SignalEventId as the BIGINT primary key and SecuritySystemId as the
   * BIGINT parent key.
   */
  public DbSignalEventData (DatabasePersistencyService database)
  {
    super(database,
          SignalEventData.class,
          new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                                  new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                                  new TableColumn(COLUMN_APPLICATION_ID, TableColumn.Type.BIGINT),
                                  new TableColumn(COLUMN_SIGNAL_CODE, TableColumn.Type.VARCHAR),
                                  new TableColumn(COLUMN_SENT_TIMESTAMP, TableColumn.Type.DATETIME),
                                  new TableColumn(COLUMN_SENT_BY_ID, TableColumn.Type.VARCHAR),
                                  new TableColumn(COLUMN_SENT_BY_TASK_ID, TableColumn.Type.BIGINT),
                                  new TableColumn(COLUMN_SENT_BY_PROCESS_ELEMENT_PID, TableColumn.Type.VARCHAR))));
  }

  @Override
  protected SignalEventData createObjectFromResultSet (ResultSet result)
                                       throws PersistencyException, SQLException
  {
    // Every value is read by column name, so the order of the Table column list does not matter
    // here. Each string and date read passes the same flag values as the matching setter in the
    // write methods; keep each read paired with its setter when changing a column.
    return new SignalEventData(database.getLong(result, COLUMN_NAME_SIGNAL_EVENT_ID),
                               database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
                               database.getLong(result, COLUMN_NAME_APPLICATION_ID),
                               database.getString(result, COLUMN_NAME_SIGNAL_CODE, false, false),
                               database.getDate(result, COLUMN_NAME_SENT_TIMESTAMP, false),
                               database.getString(result, COLUMN_NAME_SENT_BY_ID, true, false),
                               database.getLong(result, COLUMN_NAME_SENT_BY_TASK_ID),
                               database.getString(result, COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID, true, false));
  }
  
  @Override
  protected void writeDataToUpdateStatement (SignalEventData data, PreparedStatement stmt)
  {
    // Binds the seven non-key columns at indexes 1 to 7 and the primary key at 8, the reverse of
    // the insert method. The indexes must follow the update statement's placeholder order. The
    // three long ids sit at neighbouring indexes, so a shifted index could write a value into the
    // wrong column without any type error.
    database.setLong(stmt, 1, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getApplicationId(), COLUMN_APPLICATION_ID);
    // The numeric arguments 200 and 210 repeat unchanged in the insert method and must stay in
    // step with it.
    database.setString(stmt, 3, data.getSignalCode(), false, false, false, 200, COLUMN_SIGNAL_CODE);
    database.setDate(stmt, 4, data.getSentTimestamp(), false, COLUMN_SENT_TIMESTAMP);
    database.setString(stmt, 5, data.getSentById(), true, false, false, 210, COLUMN_SENT_BY_ID);
    database.setLong(stmt, 6, data.getSentByTaskId(), COLUMN_SENT_BY_TASK_ID);
    database.setString(stmt, 7, data.getSentByProcessElementPid(), true, false, false, 200, COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    database.setLong(stmt, 8, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement (SignalEventData data, PreparedStatement stmt)
  {
    // Binds all eight columns in the order of the Table column list, primary key first. For
    // example, the signal code lands at index 4 because it is the fourth declared column.
    database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setString(stmt, 4, data.getSignalCode(), false, false, false, 200, COLUMN_SIGNAL_CODE);
    database.setDate(stmt, 5, data.getSentTimestamp(), false, COLUMN_SENT_TIMESTAMP);
    database.setString(stmt, 6, data.getSentById(), true, false, false, 210, COLUMN_SENT_BY_ID);
    database.setLong(stmt, 7, data.getSentByTaskId(), COLUMN_SENT_BY_TASK_ID);
    database.setString(stmt, 8, data.getSentByProcessElementPid(), true, false, false, 200, COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
  }
  
  /**
   * TABLENAME is a compile-time constant declared above the ColumnName fields, so each of them is
   * built with the table name before any constructor uses it.
   */
  public static final String TABLENAME = "IWA_SignalEvent";
  
  private static final String PRIMARY_KEY_COLUMN_NAME = "SignalEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecuritySystemId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  /**
   * SignalEventId and SecuritySystemId each appear twice, once as a key constant and once as a
   * plain column constant, and both constants of a pair name the same column. The read method uses
   * the plain names, while the write methods use the key constants.
   */
  private static final String COLUMN_NAME_SIGNAL_EVENT_ID = "SignalEventId";
  public static final ColumnName COLUMN_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_EVENT_ID);
  
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  private static final String COLUMN_NAME_SIGNAL_CODE = "SignalCode";
  public static final ColumnName COLUMN_SIGNAL_CODE = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE);
  
  private static final String COLUMN_NAME_SENT_TIMESTAMP = "SentTimestamp";
  public static final ColumnName COLUMN_SENT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_SENT_TIMESTAMP);
  
  private static final String COLUMN_NAME_SENT_BY_ID = "SentById";
  public static final ColumnName COLUMN_SENT_BY_ID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_ID);
  
  private static final String COLUMN_NAME_SENT_BY_TASK_ID = "SentByTaskId";
  public static final ColumnName COLUMN_SENT_BY_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_TASK_ID);
  
  private static final String COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID = "SentByProcessElementPid";
  public static final ColumnName COLUMN_SENT_BY_PROCESS_ELEMENT_PID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID);
}
