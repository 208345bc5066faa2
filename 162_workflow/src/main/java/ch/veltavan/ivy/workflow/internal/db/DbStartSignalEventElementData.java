/*
 * Maps StartSignalEventElementData objects to rows of IWA_StartSignalEventElement, keyed by a LONG
 * TaskStartId, with a signal code pattern string and a boolean AttachToBusinessCase. The generic
 * table service gets the table and three column names, and calls back into the conversions below.
 * Reads and inserts use the constructor's column order, while updates put the key last.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.StartSignalEventElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbStartSignalEventElementData extends DatabaseTableClassPersistencyService<StartSignalEventElementData>
{
  public static final String TABLENAME = "IWA_StartSignalEventElement";
  public static final String QUERY_TABLENAME = TABLENAME;

  private static final String PREFIX_TABLENAME = "IWA_";

  /**
   * Equal to COLUMN_NAME_TASK_START_ID, so the key column and the TaskStartId column are the same
   * one.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);

  private static final String COLUMN_NAME_SIGNAL_CODE_PATTERN = "SignalCodePattern";
  public static final ColumnName COLUMN_SIGNAL_CODE_PATTERN = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE_PATTERN);

  private static final String COLUMN_NAME_ATTACH_TO_BUSINESS_CASE = "AttachToBusinessCase";
  public static final ColumnName COLUMN_ATTACH_TO_BUSINESS_CASE = new ColumnName(TABLENAME, COLUMN_NAME_ATTACH_TO_BUSINESS_CASE);


  public DbStartSignalEventElementData(DatabasePersistencyService database)
  {
    // Positions follow this columnNames list: TaskStartId 1, SignalCodePattern 2,
    // AttachToBusinessCase 3. No parent or other foreign keys are declared.
    super(database, // database
          StartSignalEventElementData.class, // dataClass
          PREFIX_TABLENAME, // prefixTableName
          TABLENAME, //  definitionTableName
          QUERY_TABLENAME, //  queryTableName
          KeyType.LONG, // primaryKeyType
          PRIMARY_KEY_COLUMN_NAME,  // primaryKeyColumnName
          null, // parentForeignKeyColumnName
          new String[] {COLUMN_NAME_TASK_START_ID, COLUMN_NAME_SIGNAL_CODE_PATTERN, COLUMN_NAME_ATTACH_TO_BUSINESS_CASE}, // columnNames
          new String[] {},  // firstKeyForeignKeyColumnNames
          new String[] {},  // secondKeyForeignKeyColumnNames
          null,
          null,
          null);
  }

  @Override
  protected StartSignalEventElementData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // For a row (42, pattern, true), the object is built from 42, the pattern string and true in
    // that order. Changing the columnNames order without changing these indices would mix up the
    // values.
    return new StartSignalEventElementData(database.getLong(result, 1), database.getString(result, 2, false, true), database.getNativeBoolean(result, 3));
  }

  /**
   * SignalCodePattern goes to 1, AttachToBusinessCase to 2 and the key to 3. The key therefore has
   * to be the last placeholder of the update statement.
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, StartSignalEventElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setString(stmt, 1, data.getSignalCodePattern(), false, true, false, 200, "IWA_StartSignalEventElement.SignalCodePattern");
    database.setNativeBoolean(stmt, 2, data.getAttachToBusinessCase(), "IWA_StartSignalEventElement.AttachToBusinessCase");
    database.setLong(stmt, 3, data.getTaskStartId(), "IWA_StartSignalEventElement.TaskStartId");
  }

  /**
   * Key first, then the two value columns. The string is bound with the same flags and numeric
   * argument 200 as in the update.
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, StartSignalEventElementData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getTaskStartId(), "IWA_StartSignalEventElement.TaskStartId");
    database.setString(stmt, 2, data.getSignalCodePattern(), false, true, false, 200, "IWA_StartSignalEventElement.SignalCodePattern");
    database.setNativeBoolean(stmt, 3, data.getAttachToBusinessCase(), "IWA_StartSignalEventElement.AttachToBusinessCase");
  }

  /**
   * The transaction argument is never read, so passing null changes nothing. PersistencyException
   * can leave here undeclared only because it is unchecked.
   */
  @Override
  protected StartSignalEventElementData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToUpdateStatement(StartSignalEventElementData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Forwards with a null transaction.
   */
  @Override
  protected void writeDataToInsertStatement(StartSignalEventElementData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
