/*
 * Maps rows of IWA_IntermediateEventElement, keyed by a long TaskStartId, to
 * IntermediateEventElementData objects and back. The constructor registers four columns in order,
 * and the reader takes them by positions 1 to 4. The insert binds them in that same order, while
 * the update binds the three non-key values first and the key last. The bean config goes through
 * the CLOB accessors and the enabled flag through the native boolean accessors. The
 * transaction-free overloads forward with null.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Persistency service class for the table IWA_IntermediateEventElement. */
public class DbIntermediateEventElementData extends DatabaseTableClassPersistencyService<IntermediateEventElementData>
{
  public static final String TABLENAME = "IWA_IntermediateEventElement";
  public static final String QUERY_TABLENAME = "IWA_IntermediateEventElement";
  private static final String PREFIX_TABLENAME = "IWA_";
  /**
   * COLUMN_NAME_TASK_START_ID below holds the same string, so both ColumnName constants refer to
   * one column, which appears only once in the constructor's list.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CLASS_NAME = "IntermediateEventBeanClassName";
  public static final ColumnName COLUMN_INTERMEDIATE_EVENT_BEAN_CLASS_NAME =
      new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CLASS_NAME);
  private static final String COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CONFIG = "IntermediateEventBeanConfig";
  public static final ColumnName COLUMN_INTERMEDIATE_EVENT_BEAN_CONFIG =
      new ColumnName(TABLENAME, COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CONFIG);
  private static final String COLUMN_NAME_IS_INTERMEDIATE_EVENT_BEAN_ENABLED = "IsIntermediateEventBeanEnabled";
  public static final ColumnName COLUMN_IS_INTERMEDIATE_EVENT_BEAN_ENABLED =
      new ColumnName(TABLENAME, COLUMN_NAME_IS_INTERMEDIATE_EVENT_BEAN_ENABLED);
  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);

  /**
   * The column order here fixes the positions: TaskStartId 1, bean class name 2, bean config 3,
   * enabled flag 4. KeyType.LONG matches the getLong and setLong calls on the key.
   */
  public DbIntermediateEventElementData(DatabasePersistencyService database) {
    super(database, IntermediateEventElementData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG,
        PRIMARY_KEY_COLUMN_NAME, null, new String[] {
            PRIMARY_KEY_COLUMN_NAME,
            COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CLASS_NAME,
            COLUMN_NAME_INTERMEDIATE_EVENT_BEAN_CONFIG,
            COLUMN_NAME_IS_INTERMEDIATE_EVENT_BEAN_ENABLED, },
    new String[] {},
    new String[] {},
    null, null, null);
  }

  /**
   * Reads the class name with false as its first flag and the config CLOB with true. Both writers
   * repeat this false/true split. The transaction argument is not read.
   */
  @Override
  protected IntermediateEventElementData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
            throws PersistencyException, SQLException
  {
    return new IntermediateEventElementData(
      this.database.getLong(result, 1),
      this.database.getString(result, 2, false, false),
      this.database.getClob(result, 3, true, false),
      this.database.getNativeBoolean(result, 4)
    );
  }


  /**
   * Binds the three non-key values at 1 to 3 and TaskStartId at 4, so each value sits one position
   * lower than in the insert. The class name and config keep the same arguments in both writers.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, IntermediateEventElementData data, PreparedStatement stmt)
            throws PersistencyException
  {
    this.database.setString(stmt, 1, data.getIntermediateEventBeanClassName(), false, false, false,  200, "IWA_IntermediateEventElement.IntermediateEventBeanClassName");
    this.database.setClob(stmt, 2, data.getIntermediateEventBeanConfig(), true, false, "IWA_IntermediateEventElement.IntermediateEventBeanConfig");
    this.database.setNativeBoolean(stmt, 3, data.getIsIntermediateEventBeanEnabled(), "IWA_IntermediateEventElement.IsIntermediateEventBeanEnabled");
    this.database.setLong(stmt, 4, data.getTaskStartId(), "IWA_IntermediateEventElement.TaskStartId");
  }

  /**
   * Binds in constructor order with the key first, so every position matches the one read in
   * createObjectFromResultSet. The key comes from the data object.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, IntermediateEventElementData data, PreparedStatement stmt)
            throws PersistencyException
  {
    this.database.setLong(stmt, 1, data.getTaskStartId(), "IWA_IntermediateEventElement.TaskStartId");
    this.database.setString(stmt, 2, data.getIntermediateEventBeanClassName(), false, false, false,  200, "IWA_IntermediateEventElement.IntermediateEventBeanClassName");
    this.database.setClob(stmt, 3, data.getIntermediateEventBeanConfig(), true, false, "IWA_IntermediateEventElement.IntermediateEventBeanConfig");
    this.database.setNativeBoolean(stmt, 4, data.getIsIntermediateEventBeanEnabled(), "IWA_IntermediateEventElement.IsIntermediateEventBeanEnabled");
  }

  /**
   * Forwards with a null transaction, which none of the three-argument methods here read.
   */
  @Override
  protected IntermediateEventElementData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(IntermediateEventElementData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(IntermediateEventElementData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
