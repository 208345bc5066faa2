/*
 * Maps StartEventElementData objects to rows of IWA_StartEventElement by handing the generic table
 * service this table, a LONG key and five column names. It then supplies the three conversions the
 * service calls: row to object, object to insert parameters and object to update parameters. All
 * three rely on one column order: reads and inserts follow the constructor's list, while updates
 * bind the non-key columns first and the key last.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.StartEventElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbStartEventElementData extends DatabaseTableClassPersistencyService<StartEventElementData>
{
  /**
   * Serves as both the definition and the query table, and is the table part of every ColumnName
   * below.
   */
  public static final String TABLENAME = "IWA_StartEventElement";
  public static final String QUERY_TABLENAME = TABLENAME;

  private static final String PREFIX_TABLENAME = "IWA_";

  /**
   * Same string as COLUMN_NAME_TASK_START_ID, so PRIMARY_KEY_COLUMN and COLUMN_TASK_START_ID
   * denote one column; keep the two equal.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_EVENT_BEAN_CLASS_NAME = "EventBeanClassName";
  public static final ColumnName COLUMN_EVENT_BEAN_CLASS_NAME = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_BEAN_CLASS_NAME);

  private static final String COLUMN_NAME_EVENT_BEAN_CONFIGURATION = "EventBeanConfiguration";
  public static final ColumnName COLUMN_EVENT_BEAN_CONFIGURATION = new ColumnName(TABLENAME, COLUMN_NAME_EVENT_BEAN_CONFIGURATION);

  private static final String COLUMN_NAME_IS_EVENT_BEAN_ENABLED = "IsEventBeanEnabled";
  public static final ColumnName COLUMN_IS_EVENT_BEAN_ENABLED = new ColumnName(TABLENAME, COLUMN_NAME_IS_EVENT_BEAN_ENABLED);

  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);

  private static final String COLUMN_NAME_ACTIVATOR_ROLE_ID = "ActivatorRoleId";
  public static final ColumnName COLUMN_ACTIVATOR_ROLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_ACTIVATOR_ROLE_ID);


  public DbStartEventElementData(DatabasePersistencyService database)
  {
    // The columnNames order fixes the positions that reads and inserts use: TaskStartId 1,
    // EventBeanClassName 2, EventBeanConfiguration 3, IsEventBeanEnabled 4, ActivatorRoleId 5.
    // This table has no parent foreign key and no other foreign keys.
    super(database, // database
          StartEventElementData.class, // dataClass
          PREFIX_TABLENAME, // prefixTableName
          TABLENAME, //  definitionTableName
          QUERY_TABLENAME, //  queryTableName
          KeyType.LONG, // primaryKeyType
          PRIMARY_KEY_COLUMN_NAME,  // primaryKeyColumnName
          null, // parentForeignKeyColumnName
          new String[] {COLUMN_NAME_TASK_START_ID, COLUMN_NAME_EVENT_BEAN_CLASS_NAME, COLUMN_NAME_EVENT_BEAN_CONFIGURATION, COLUMN_NAME_IS_EVENT_BEAN_ENABLED, COLUMN_NAME_ACTIVATOR_ROLE_ID}, // columnNames
          new String[] {},  // firstKeyForeignKeyColumnNames
          new String[] {},  // secondKeyForeignKeyColumnNames
          null,
          null,
          null);
  }

  @Override
  protected StartEventElementData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // Reads by position, so reordering columnNames silently shifts every argument. A row with
    // TaskStartId 42 and ActivatorRoleId 7 yields an object built with 42 first and 7 last. The
    // configuration is read as a CLOB with the same two flags used when writing it.
    return new StartEventElementData(database.getLong(result, 1), database.getString(result, 2, false, true), database.getClob(result, 3, true, false), database.getNativeBoolean(result, 4), database.getLong(result, 5));
  }

  /**
   * Binds the four non-key columns at 1 to 4 and TaskStartId at 5, unlike the insert, so the
   * update statement must place its key placeholder last.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, StartEventElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setString(stmt, 1, data.getEventBeanClassName(), false, true, false, 200, "IWA_StartEventElement.EventBeanClassName");
    database.setClob(stmt, 2, data.getEventBeanConfiguration(), true, false, "IWA_StartEventElement.EventBeanConfiguration");
    database.setNativeBoolean(stmt, 3, data.getIsEventBeanEnabled(), "IWA_StartEventElement.IsEventBeanEnabled");
    database.setLong(stmt, 4, data.getActivatorRoleId(), "IWA_StartEventElement.ActivatorRoleId");
    database.setLong(stmt, 5, data.getTaskStartId(), "IWA_StartEventElement.TaskStartId");
  }

  /**
   * Binds all five columns in constructor order, key first. It uses the same flags, numeric
   * argument 200 and column labels as the update, so both paths store a value identically.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, StartEventElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getTaskStartId(), "IWA_StartEventElement.TaskStartId");
    database.setString(stmt, 2, data.getEventBeanClassName(), false, true, false, 200, "IWA_StartEventElement.EventBeanClassName");
    database.setClob(stmt, 3, data.getEventBeanConfiguration(), true, false, "IWA_StartEventElement.EventBeanConfiguration");
    database.setNativeBoolean(stmt, 4, data.getIsEventBeanEnabled(), "IWA_StartEventElement.IsEventBeanEnabled");
    database.setLong(stmt, 5, data.getActivatorRoleId(), "IWA_StartEventElement.ActivatorRoleId");
  }

  /**
   * Passing null is harmless because the transactional version never reads its transaction. A
   * PersistencyException passes through here undeclared, which the compiler accepts only for an
   * unchecked exception.
   */
  @Override
  protected StartEventElementData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction, as the read overload does.
   */
  @Override
  protected void writeDataToUpdateStatement(StartEventElementData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Same null-transaction forwarding for inserts.
   */
  @Override
  protected void writeDataToInsertStatement(StartEventElementData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
