/*
 * Maps AdditionalPropertyData to rows of IWA_AdditionalProperty, which has an id key, a name
 * column and a value column, through the generic table service it extends. The constructor hands
 * the base class the key type, the key column and the column list. Three hooks read a row by
 * column position and bind an object's fields to prepared insert and update statements. The
 * two-argument hooks pass a null transaction to the three-argument ones, which do not use it.
 * Public column constants, including those of the task and case association tables, let other code
 * name these columns.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.AdditionalPropertyData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbAdditionalPropertyData extends DatabaseTableClassPersistencyService<AdditionalPropertyData>
{
  public static final String TABLENAME = "IWA_AdditionalProperty";

  public static final String QUERY_TABLENAME = TABLENAME;

  private static final String PREFIX_TABLENAME = "IWA_";

  private static final String COLUMN_NAME_ADDITIONAL_PROPERTY_ID = "AdditionalPropertyId";

  private static final String PRIMARY_KEY_COLUMN_NAME = COLUMN_NAME_ADDITIONAL_PROPERTY_ID;

  /**
   * Same column as COLUMN_ADDITIONAL_PROPERTY_ID; both refer to the key.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  public static final ColumnName COLUMN_ADDITIONAL_PROPERTY_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_ADDITIONAL_PROPERTY_ID);

  private static final String COLUMN_NAME_NAME = "Name";

  public static final ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_NAME);

  private static final String COLUMN_NAME_VALUE = "Value";

  public static final ColumnName COLUMN_VALUE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_VALUE);

  public static final String ASSOCIATION_TASK_ADDITIONAL_PROPERTY_TABLE_NAME = "IWA_TaskAdditionalProperty";

  /**
   * The task and case association tables reuse the property id column name, so the id column in
   * each of them has the same name as the key column here.
   */
  public static final ColumnName ASSOCIATION_TASK_ADDITIONAL_PROPERTY_COLUMN_ADDITIONAL_PROPERTY_ID = new ColumnName(ASSOCIATION_TASK_ADDITIONAL_PROPERTY_TABLE_NAME, COLUMN_NAME_ADDITIONAL_PROPERTY_ID);

  public static final String ASSOCIATION_CASE_ADDITIONAL_PROPERTY_TABLE_NAME = "IWA_CaseAdditionalProperty";

  public static final ColumnName ASSOCIATION_CASE_ADDITIONAL_PROPERTY_COLUMN_ADDITIONAL_PROPERTY_ID = new ColumnName(ASSOCIATION_CASE_ADDITIONAL_PROPERTY_TABLE_NAME, COLUMN_NAME_ADDITIONAL_PROPERTY_ID);

  public DbAdditionalPropertyData(DatabasePersistencyService database)
  {
    // The column order id, name, value fixes the positions read in createObjectFromResultSet and
    // bound in the insert statement.
    super(database, AdditionalPropertyData.class, PREFIX_TABLENAME, QUERY_TABLENAME, TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, null, new String[]{COLUMN_NAME_ADDITIONAL_PROPERTY_ID,
                                                                                                                                                        COLUMN_NAME_NAME,
                                                                                                                                                        COLUMN_NAME_VALUE}, new String[0], new String[0], null, null, null);
  }

  @Override
  protected AdditionalPropertyData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    return new AdditionalPropertyData(
            database.getLong(result, 1),
            database.getString(result, 2, false, false),
            database.getClob(result, 3, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, AdditionalPropertyData data, PreparedStatement stmt) throws PersistencyException
  {
    // The key is bound last, at index 3, after name and value; these indexes must match the
    // placeholders of the update statement the base class prepares, so a change to the column list
    // needs this order changed too.
    database.setString(stmt, 1, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setClob(stmt, 2, data.getValue(), false, false, TABLENAME + "." + COLUMN_NAME_VALUE);
    database.setLong(stmt, 3, data.getAdditionalPropertyId(), TABLENAME + "." + COLUMN_NAME_ADDITIONAL_PROPERTY_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, AdditionalPropertyData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, data.getAdditionalPropertyId(), TABLENAME + "." + COLUMN_NAME_ADDITIONAL_PROPERTY_ID);
    // Passes the same 200-character length for Name as the update does, and the two must stay in
    // step.
    database.setString(stmt, 2, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setClob(stmt, 3, data.getValue(), false, false, TABLENAME + "." + COLUMN_NAME_VALUE);
  }

  @Override
  protected AdditionalPropertyData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // The overloads above never read the transaction, so passing null here does not change the
    // result.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(AdditionalPropertyData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(AdditionalPropertyData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
