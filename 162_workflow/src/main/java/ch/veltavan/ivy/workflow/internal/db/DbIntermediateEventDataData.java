/*
 * Stores one row per intermediate event in IWA_IntermediateEventData, keyed by the same
 * IntermediateEventId used in the event table. Beside the key, the table has a BLOB column marked
 * LARGE_OBJECT for result object data. The inherited persistency service drives the three
 * overrides, and here the Java object carries only the event id. An insert writes the id plus an
 * empty byte array, while an update writes just the id.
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
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbIntermediateEventDataData extends DatabaseTableClassPersistencyService<IntermediateEventDataData>
{
  public static final String TABLENAME = "IWA_IntermediateEventData";

  private final static String PRIMARY_KEY_COLUMN_NAME       = "IntermediateEventId";
  /**
   * Same name string as COLUMN_INTERMEDIATE_EVENT_ID, so both constants refer to the key column.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN         = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_INTERMEDIATE_EVENT_ID = "IntermediateEventId";
  public static final ColumnName COLUMN_INTERMEDIATE_EVENT_ID   = new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_ID);
  private static final String COLUMN_NAME_RESULT_OBJECT_DATA    = "ResultObjectData";
  public static final ColumnName COLUMN_RESULT_OBJECT_DATA      = new ColumnName(TABLENAME, COLUMN_NAME_RESULT_OBJECT_DATA);

  public DbIntermediateEventDataData(DatabasePersistencyService database)
  {
    super(database, IntermediateEventDataData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(COLUMN_RESULT_OBJECT_DATA, TableColumn.Type.BLOB, Option.LARGE_OBJECT)
            )));
  }

  @Override
  protected IntermediateEventDataData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Builds the object from the key column alone; the ResultObjectData column is not read by this
    // method.
    return new IntermediateEventDataData(
            database.getLong(result, PRIMARY_KEY_COLUMN_NAME));
  }

  @Override
  protected void writeDataToUpdateStatement(IntermediateEventDataData data, PreparedStatement stmt)
  {
    // With no other column bound, the id is both the first and the last parameter of the update.
    database.setLong(stmt, 1, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(IntermediateEventDataData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
    // the result object data column starts out as an empty blob
    database.setBlob(stmt, 2, new byte[0], false, COLUMN_RESULT_OBJECT_DATA);
  }
}
