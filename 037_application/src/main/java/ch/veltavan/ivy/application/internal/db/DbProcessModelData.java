/*
 * Maps process model records to and from the IWA_ProcessModel table. The constructor describes
 * four columns for the generic persistence base class. The overridden hooks convert a result row
 * into a ProcessModelData and bind its fields into insert and update statements. Each process
 * model is tied to a parent row through the ApplicationId column, which the table marks as parent
 * key.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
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

/**
 * This class is used to create SQL Strings for the ProcessModelData class.
 *
 * In addition it provides methods to create the table and to create/read/update objects in the database.
 */
public class DbProcessModelData extends DatabaseTableClassPersistencyService<ProcessModelData>
{
  public final static String TABLENAME = "IWA_ProcessModel";

  /**
   * PRIMARY_KEY_COLUMN and COLUMN_PROCESS_MODEL_ID both name "ProcessModelId"; likewise
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_APPLICATION_ID both name "ApplicationId".
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "ProcessModelId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_PROCESS_MODEL_ID = "ProcessModelId";
  public final static ColumnName COLUMN_PROCESS_MODEL_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_ID);

  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  private final static String COLUMN_NAME_STATE = "State";
  public final static ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);

  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);

  public DbProcessModelData(DatabasePersistencyService database)
  {
    // Here the parent key is declared last, after Name and State, while the insert writer binds it
    // second, right after the id.
    super(database, ProcessModelData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                  new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                  new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR),
                  new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),
                  new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY))));
  }

  @Override
  protected ProcessModelData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Constructor order is id, application id, name, state. Name is read with flags false, true,
    // the same first two flags its writers pass to setString.
    return new ProcessModelData(
            database.getLong(result, COLUMN_NAME_PROCESS_MODEL_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            database.getString(result, COLUMN_NAME_NAME, false, true),
            database.getInt(result, COLUMN_NAME_STATE)
);
  }

  @Override
  protected void writeDataToUpdateStatement(ProcessModelData data, PreparedStatement stmt){

      // Indexes are positional from 1. The id is bound last, after application id, name and state,
      // so the update statement's placeholders must follow that sequence.
      int index = 1;
      database.setLong(stmt, index++, data.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setString(stmt, index++, data.getName(), false, true, false, 40, COLUMN_NAME);
      database.setInt(stmt, index++, data.getState(), COLUMN_STATE);
      database.setLong(stmt, index++, data.getProcessModelId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(ProcessModelData data, PreparedStatement stmt)
  {
      // Inserts bind the id first, then application id, name and state. The name is written with
      // the same flag and 40 arguments as in an update, so keep the two calls alike.
      int index = 1;
      database.setLong(stmt, index++, data.getProcessModelId(),PRIMARY_KEY_COLUMN);
      database.setLong(stmt, index++, data.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setString(stmt, index++, data.getName(), false, true, false, 40, COLUMN_NAME);
      database.setInt(stmt, index++, data.getState(), COLUMN_STATE);
  }
}
