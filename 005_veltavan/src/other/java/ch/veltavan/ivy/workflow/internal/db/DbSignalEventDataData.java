/*
 * Maps SignalEventDataData objects to the IWA_SignalEventData table, whose two columns are the
 * SignalEventId key and a SignalData large-object column. Only the key travels through the object.
 * A read rebuilds an object from the key alone, insert stores an empty byte array in the blob
 * column, and update binds only the key.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.SignalEventDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database persistency for SignalEventDataData objects.
 * 
 */
public class DbSignalEventDataData extends DatabaseTableClassPersistencyService<SignalEventDataData>
{
  public DbSignalEventDataData (DatabasePersistencyService database)
  {
    super(database,
          SignalEventDataData.class,
          new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                                  new TableColumn(COLUMN_SIGNAL_DATA, TableColumn.Type.BLOB, TableColumn.Option.LARGE_OBJECT))));
  }

  @Override
  protected SignalEventDataData createObjectFromResultSet (ResultSet result)
                                           throws PersistencyException, SQLException
  {
    // The SignalData column is not read, so the returned object carries only the id.
    return new SignalEventDataData(database.getLong(result, COLUMN_NAME_SIGNAL_EVENT_ID));
  }
  
  @Override
  protected void writeDataToUpdateStatement (SignalEventDataData data, PreparedStatement stmt)
  {
    // Only index 1 is bound, so the update statement used with this class can hold the key as its
    // only placeholder.
    database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement (SignalEventDataData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
    // A zero-length array is bound, so every newly inserted row starts with an empty blob rather
    // than with any content from the object.
    database.setBlob(stmt, 2, new byte[0], false, COLUMN_SIGNAL_DATA);
  }
  
  public static final String TABLENAME = "IWA_SignalEventData";
  
  private static final String PRIMARY_KEY_COLUMN_NAME = "SignalEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * This holds the same string as the primary key name, and the read method looks the id up under
   * it.
   */
  private static final String COLUMN_NAME_SIGNAL_EVENT_ID = "SignalEventId";
  public static final ColumnName COLUMN_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_EVENT_ID);
  
  private static final String COLUMN_NAME_SIGNAL_DATA = "SignalData";
  public static final ColumnName COLUMN_SIGNAL_DATA = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_DATA);
}
