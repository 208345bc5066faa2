/*
 * Maps ApplicationPropertyData objects to rows of the IWA_ApplicationProperty table. Each row
 * holds a long key, the id of the owning application, a property name and a CLOB value. The
 * constructor gives the DatabaseTableClassPersistencyService base the table name, key column,
 * parent-key column and column list. The base then calls the overrides here to build an object
 * from a result row and to bind an object's fields into prepared insert and update statements. The
 * parameter positions in those callbacks follow the column array, so the array and the three
 * callbacks must change together.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ApplicationPropertyData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbApplicationPropertyData extends DatabaseTableClassPersistencyService<ApplicationPropertyData>
{
  public final static String TABLENAME = "IWA_ApplicationProperty";
  public final static String QUERY_TABLENAME = TABLENAME;
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "ApplicationPropertyId";
  /**
   * Built from the same column name as COLUMN_APPLICATION_PROPERTY_ID, so both constants name the
   * same column. PARENT_FOREIGN_KEY_COLUMN and COLUMN_APPLICATION_ID are likewise equal.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);;
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);;

  private final static String COLUMN_NAME_APPLICATION_PROPERTY_ID = "ApplicationPropertyId";
  public final static ColumnName COLUMN_APPLICATION_PROPERTY_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_PROPERTY_ID);;
  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);;
  private final static String COLUMN_NAME_PROPERTY_NAME = "PropertyName";
  public final static ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME,
          COLUMN_NAME_PROPERTY_NAME);;
  private final static String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";
  public final static ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME,
          COLUMN_NAME_PROPERTY_VALUE);;

  public DbApplicationPropertyData(DatabasePersistencyService database)
  {
    // The column array order (id, application id, name, value) fixes positions 1 to 4 in
    // createObjectFromResultSet and in the insert binding. KeyType.LONG matches the
    // getLong/setLong calls used on the key.
    super(database, ApplicationPropertyData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME,
            KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME, new String[] {
                    COLUMN_NAME_APPLICATION_PROPERTY_ID, COLUMN_NAME_APPLICATION_ID,
                    COLUMN_NAME_PROPERTY_NAME, COLUMN_NAME_PROPERTY_VALUE }, new String[] {},
            new String[] {}, null, null, null);
  }

  @Override
  protected ApplicationPropertyData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Reads by position, not by name: 1 is the property id, 2 the application id, 3 the name as a
    // string and 4 the value as a CLOB, all in the constructor's column order.
    return new ApplicationPropertyData(database.getLong(result, 1),
            database.getLong(result, 2), database.getString(result, 3, false, false),
            database.getClob(result, 4, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ApplicationPropertyData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The update binds the three data columns at positions 1 to 3 and the key last at 4. The
    // insert binds the key first, so each order has to match the placeholders of the statement it
    // fills.
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    // The 50 passed here is also passed for PropertyName in the insert binding. Keep the two
    // values equal.
    database.setString(stmt, 2, data.getPropertyName(), false, false, false, 50, TABLENAME + "." + COLUMN_NAME_PROPERTY_NAME);
    database.setClob(stmt, 3, data.getPropertyValue(), false, false, TABLENAME + "." + COLUMN_NAME_PROPERTY_VALUE);
    database.setLong(stmt, 4, data.getApplicationPropertyId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_PROPERTY_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ApplicationPropertyData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds all four columns in the constructor's column order. The key comes from the
    // object's own getter and is not generated here.
    database.setLong(stmt, 1, data.getApplicationPropertyId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_PROPERTY_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setString(stmt, 3, data.getPropertyName(), false, false, false, 50, TABLENAME + "." + COLUMN_NAME_PROPERTY_NAME);
    database.setClob(stmt, 4, data.getPropertyValue(), false, false, TABLENAME + "." + COLUMN_NAME_PROPERTY_VALUE);
  }

  @Override
  protected ApplicationPropertyData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Variant without a transaction. It passes null as the transaction, and the delegate never
    // reads that parameter, so the row maps exactly as in the transactional version.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(ApplicationPropertyData data, PreparedStatement stmt)
  {
    // Passes null as the transaction. The delegate uses only data and stmt, so the bound values
    // match the transactional call.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(ApplicationPropertyData data, PreparedStatement stmt)
  {
    // Same delegation for inserts. The null transaction does not reach any of the setter calls.
    writeDataToInsertStatement(null, data, stmt);
  }
}
