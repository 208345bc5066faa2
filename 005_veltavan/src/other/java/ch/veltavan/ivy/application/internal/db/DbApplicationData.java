/*
 * Maps application rows of the IWA_Application table to ApplicationData objects and back, using
 * the generic table persistency base class. The constructor describes seven columns with
 * ApplicationId as primary key. Unlike DbProjectData, this table declares no parent key.
 * createObjectFromResultSet reads one row by plain column names. The two write methods bind the
 * fields to the update and insert statements that the base class prepares. The binding indexes
 * must follow the column list given to the Table.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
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

public class DbApplicationData extends DatabaseTableClassPersistencyService<ApplicationData>
{
  /**
   * DbProjectData's ApplicationId column, its parent key, uses the same column name as this
   * table's primary key.
   */
  public static final String TABLENAME = "IWA_Application";
  
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  
  private static final String COLUMN_NAME_VERSION = "Version";
  public static final ColumnName COLUMN_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_VERSION);
  
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  
  private static final String COLUMN_NAME_RELEASE_STATE = "ReleaseState";
  public static final ColumnName COLUMN_RELEASE_STATE = new ColumnName(TABLENAME, COLUMN_NAME_RELEASE_STATE);

  private static final String COLUMN_NAME_RELEASE_TIMESTAMP = "ReleaseTimestamp";
  public static final ColumnName COLUMN_RELEASE_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_RELEASE_TIMESTAMP);
  
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  
  /**
   * This is built from the same plain name as COLUMN_APPLICATION_ID, so both name the
   * ApplicationId column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = COLUMN_NAME_APPLICATION_ID;
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * Insert binds values in this list's order: ApplicationId 1, Name 2, Version 3, State 4,
   * ReleaseState 5, ReleaseTimestamp 6, SecuritySystemId 7. State and ReleaseState are INTEGER
   * columns read and written as int. SecuritySystemId is a BIGINT handled as long.
   */
  public DbApplicationData(DatabasePersistencyService database)
  {
    super(database, ApplicationData.class, 
            new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
                new TableColumn(COLUMN_VERSION, TableColumn.Type.INTEGER),
                new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),                
                new TableColumn(COLUMN_RELEASE_STATE, TableColumn.Type.INTEGER),                
                new TableColumn(COLUMN_RELEASE_TIMESTAMP, TableColumn.Type.DATETIME),
                new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT)
                )));
  }
  
  /**
   * Values are read in the ApplicationData constructor's order. The release timestamp is read with
   * flag true, and setDate passes the same true for it. DbProjectData's Changed column passes
   * false in both places.
   */
  @Override
  protected ApplicationData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    return new ApplicationData(this.database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            this.database.getString(result, COLUMN_NAME_NAME, false, true),
            this.database.getInt(result, COLUMN_NAME_VERSION), 
            this.database.getInt(result, COLUMN_NAME_STATE),
            this.database.getInt(result, COLUMN_NAME_RELEASE_STATE),
            this.database.getDate(result, COLUMN_NAME_RELEASE_TIMESTAMP, true),
            this.database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID));
  }

  /**
   * The six non-key columns are bound at 1 to 6, in Table order, and the key goes last at 7. For
   * example, adding a column after SecuritySystemId would put it at 7 and move the key to 8.
   */
  @Override
  protected void writeDataToUpdateStatement(ApplicationData objectData, PreparedStatement statement)
  {
    database.setString(statement, 1, objectData.getName(), false, true, false, 40, COLUMN_NAME);
    database.setInt(statement, 2, objectData.getVersion(), COLUMN_VERSION);
    database.setInt(statement, 3, objectData.getState(), COLUMN_STATE);
    database.setInt(statement, 4, objectData.getReleaseState(), COLUMN_RELEASE_STATE);
    database.setDate(statement, 5, objectData.getReleaseTimestamp(), true, COLUMN_RELEASE_TIMESTAMP);
    database.setLong(statement, 6, objectData.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    
    // The primary key is bound after all data columns here, but first in the insert.
    database.setLong(statement, 7, objectData.getApplicationId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Indexes run 1 to 7 in Table order, with the key first. Arguments such as the name limit of 40
   * match the update so that both paths write the same values.
   */
  @Override
  protected void writeDataToInsertStatement(ApplicationData objectData, PreparedStatement statement)
  {
    // The id comes from the object itself, so the caller must set it before the insert.
    database.setLong(statement, 1, objectData.getApplicationId(), PRIMARY_KEY_COLUMN);
    database.setString(statement, 2, objectData.getName(), false, true, false, 40, COLUMN_NAME);
    database.setInt(statement, 3, objectData.getVersion(), COLUMN_VERSION);
    database.setInt(statement, 4, objectData.getState(), COLUMN_STATE);
    database.setInt(statement, 5, objectData.getReleaseState(), COLUMN_RELEASE_STATE);
    database.setDate(statement, 6, objectData.getReleaseTimestamp(), true, COLUMN_RELEASE_TIMESTAMP);
    database.setLong(statement, 7, objectData.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
  }
}
