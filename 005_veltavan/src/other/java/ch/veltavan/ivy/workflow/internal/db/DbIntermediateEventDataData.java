/*
 * Maps rows of IWA_IntermediateEventData, keyed by IntermediateEventId, to
 * IntermediateEventDataData objects. The table holds the key and one ResultObjectData BLOB marked
 * LARGE_OBJECT. The object is built from the key alone, and of the two write methods only the
 * insert touches the blob, binding zero bytes.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database object for {@link IntermediateEventDataData}
 *
 */
public class DbIntermediateEventDataData extends DatabaseTableClassPersistencyService<IntermediateEventDataData>
{
  /**
   * Name of the table in the database (value "IWA_IntermediateEventData")
   */
  public final static String TABLENAME = "IWA_IntermediateEventData";
  
  /**
   * Name of primary key column in database
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "IntermediateEventId"; 
  /**
   * Shares the column name IntermediateEventId with COLUMN_INTERMEDIATE_EVENT_ID. Reading uses
   * that constant's string and writing uses this one.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
 
  /***
   * Name of column IntermediateEventId in database
   */ 
  private final static String COLUMN_NAME_INTERMEDIATE_EVENT_ID = "IntermediateEventId";
  public final static ColumnName COLUMN_INTERMEDIATE_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_ID);

  /***
   * Name of column ResultObjectData in database
   */ 
  private final static String COLUMN_NAME_RESULT_OBJECT_DATA = "ResultObjectData";
  /**
   * Declared in the table and bound only by the insert path; no method in this class reads it.
   */
  public final static ColumnName COLUMN_RESULT_OBJECT_DATA = new ColumnName(TABLENAME, COLUMN_NAME_RESULT_OBJECT_DATA);


  /**
   * Registers a two-column table with the base class: the BIGINT key and the BLOB column.
   */
  public DbIntermediateEventDataData(DatabasePersistencyService database)
  {
    super(database, IntermediateEventDataData.class,
    new Table( TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn( PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
      
      
      new TableColumn( COLUMN_RESULT_OBJECT_DATA, TableColumn.Type.BLOB, TableColumn.Option.LARGE_OBJECT )
    )));
  }

  @Override
  protected IntermediateEventDataData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Only the key is read, so the returned object carries nothing from ResultObjectData.
    return new IntermediateEventDataData(
      database.getLong(result, COLUMN_NAME_INTERMEDIATE_EVENT_ID)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(IntermediateEventDataData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1!
    int i=1;

    // Only the key is bound, at parameter 1; no data column is set by this method.
    database.setLong(stmt, i++, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(IntermediateEventDataData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1! 
    int i=1;

    // The key comes from the object and takes parameter 1.
    database.setLong(stmt, i++, data.getIntermediateEventId(), PRIMARY_KEY_COLUMN);

    // Binds a new zero-length array at parameter 2 without consulting the object, so each insert
    // writes an empty ResultObjectData value.
    database.setBlob(stmt, i++, new byte[0], false, COLUMN_RESULT_OBJECT_DATA);
  }
}
