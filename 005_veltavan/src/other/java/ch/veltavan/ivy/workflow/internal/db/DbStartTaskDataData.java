/*
 * Maps StartTaskDataData objects to the IWA_StartTaskData table, whose two columns are the
 * TaskSwitchEventId key and a StartTaskData large-object column. Only the key passes through the
 * object. A read rebuilds an object from the key alone, insert fills the blob with an empty byte
 * array, and update binds just the key.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.StartTaskDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database persistency for StartTaskDataData objects.
 * 
 */
public class DbStartTaskDataData extends DatabaseTableClassPersistencyService<StartTaskDataData>
{
  public DbStartTaskDataData (DatabasePersistencyService database)
  {
    super(database,
          StartTaskDataData.class,
          new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                                  new TableColumn(COLUMN_START_TASK_DATA, TableColumn.Type.BLOB, TableColumn.Option.LARGE_OBJECT))));
  }

  @Override
  protected StartTaskDataData createObjectFromResultSet (ResultSet result)
                                            throws PersistencyException, SQLException
  {
    // StartTaskData is not read here, so the object holds only the task switch event id.
    return new StartTaskDataData(database.getLong(result, COLUMN_NAME_TASK_SWITCH_EVENT_ID));
  }
  
  @Override
  protected void writeDataToUpdateStatement (StartTaskDataData data, PreparedStatement stmt)
  {
    // The single bound parameter means the update statement paired with this class can contain
    // only the key placeholder.
    database.setLong(stmt, 1, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement (StartTaskDataData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
    // A zero-length array is bound, so a fresh row starts with an empty blob and no content from
    // the object is written to it.
    database.setBlob(stmt, 2, new byte[0], false, COLUMN_START_TASK_DATA);
  }
  
  public static final String TABLENAME = "IWA_StartTaskData";
  
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskSwitchEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * This holds the same string as the primary key name; reading goes through this constant and
   * writing through PRIMARY_KEY_COLUMN.
   */
  private static final String COLUMN_NAME_TASK_SWITCH_EVENT_ID = "TaskSwitchEventId";
  public static final ColumnName COLUMN_TASK_SWITCH_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_SWITCH_EVENT_ID);
  
  private static final String COLUMN_NAME_START_TASK_DATA = "StartTaskData";
  public static final ColumnName COLUMN_START_TASK_DATA = new ColumnName(TABLENAME, COLUMN_NAME_START_TASK_DATA);
}
