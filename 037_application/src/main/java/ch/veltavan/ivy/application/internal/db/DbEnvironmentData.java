/*
 * Maps EnvironmentData objects to rows of the IWA_Environment table. Each row holds a long key,
 * its application id, a name, a CLOB description and a business calendar id. The base
 * DatabaseTableClassPersistencyService receives the table and column layout in the constructor. It
 * then calls back into the overrides here to build objects from result rows and to bind object
 * fields into insert and update statements. Environments are tied to a parent application through
 * ApplicationId, and every position used in the callbacks depends on the constructor's column
 * array order.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.EnvironmentData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbEnvironmentData extends DatabaseTableClassPersistencyService<EnvironmentData>
{
  public final static String TABLENAME = "IWA_Environment";
  public final static String QUERY_TABLENAME = TABLENAME;
  private final static String PREFIX_TABLENAME = "IWA_";
  
  private final static String PRIMARY_KEY_COLUMN_NAME = "EnvironmentId";
  /**
   * Equal to COLUMN_ENVIRONMENT_ID, since both are built from "EnvironmentId".
   * PARENT_FOREIGN_KEY_COLUMN likewise equals COLUMN_APPLICATION_ID.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);;
  
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);;

  private final static String COLUMN_NAME_ENVIRONMENT_ID = "EnvironmentId";
  public final static ColumnName COLUMN_ENVIRONMENT_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_ENVIRONMENT_ID);;
  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);;
  private final static String COLUMN_NAME_NAME = "Name";
  /**
   * COLUMN_NAME is the ColumnName for the "Name" column. It is not one of the COLUMN_NAME_* string
   * constants, despite the shared prefix.
   */
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);;
  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME,
          COLUMN_NAME_DESCRIPTION);;
  private final static String COLUMN_NAME_BUSINESS_CALENDAR_ID = "BusinessCalendarId";
  public final static ColumnName COLUMN_BUSINESS_CALENDAR_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_BUSINESS_CALENDAR_ID);;

  public DbEnvironmentData(DatabasePersistencyService database)
  {
    // Five columns in the order environment id, application id, name, description, business
    // calendar id. That order gives the positions 1 to 5 used when reading and inserting.
    super(database, EnvironmentData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME,
            KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME, new String[] {
                    COLUMN_NAME_ENVIRONMENT_ID, COLUMN_NAME_APPLICATION_ID, COLUMN_NAME_NAME,
                    COLUMN_NAME_DESCRIPTION, COLUMN_NAME_BUSINESS_CALENDAR_ID }, new String[] {},
            new String[] {}, null, null, null);
  }

  @Override
  protected EnvironmentData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Reads columns by position in the constructor's order. The description is read as a CLOB and
    // the business calendar id as a long at position 5.
    return new EnvironmentData(database.getLong(result, 1),
            database.getLong(result, 2), database.getString(result, 3, false, false),
            database.getClob(result, 4, false, false), database.getLong(result, 5));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EnvironmentData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // For an update the four data columns go to positions 1 to 4 and the environment key goes last
    // to 5, unlike the insert, which binds the key first.
    database.setLong(stmt, 1, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    // The 200 given for Name is repeated in the insert binding. Change both together.
    database.setString(stmt, 2, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setClob(stmt, 3, data.getDescription(), false, false, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    // The business calendar id is bound with setLong, here at position 4 and in the insert at
    // position 5.
    database.setLong(stmt, 4, data.getBusinessCalendarId(), TABLENAME + "." + COLUMN_NAME_BUSINESS_CALENDAR_ID);
    database.setLong(stmt, 5, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EnvironmentData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // The insert binds all five columns in constructor order. The key is read from the object
    // rather than generated.
    database.setLong(stmt, 1, data.getEnvironmentId(), TABLENAME + "." + COLUMN_NAME_ENVIRONMENT_ID);
    database.setLong(stmt, 2, data.getApplicationId(), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setClob(stmt, 4, data.getDescription(), false, false, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setLong(stmt, 5, data.getBusinessCalendarId(), TABLENAME + "." + COLUMN_NAME_BUSINESS_CALENDAR_ID);
  }

  @Override
  protected EnvironmentData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Transaction-free read. It passes null as the transaction, which the delegate ignores, so the
    // result matches the transactional version.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(EnvironmentData data, PreparedStatement stmt)
  {
    // Delegates with a null transaction. No setter call in the delegate uses it.
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(EnvironmentData data, PreparedStatement stmt)
  {
    // Delegates inserts with a null transaction, giving the same bindings as the transactional
    // call.
    writeDataToInsertStatement(null, data, stmt);
  }
}
