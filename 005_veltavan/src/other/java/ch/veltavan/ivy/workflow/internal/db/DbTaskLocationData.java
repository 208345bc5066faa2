package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps TaskLocationData to IWA_TaskLocation. There are thirteen columns beside the key, and each
 * row belongs to a parent through TaskId.
 */
public class DbTaskLocationData extends DatabaseTableClassPersistencyService<TaskLocationData> {
  //
  // public static constants
  //

  /** The database table name. */
  public static final String TABLENAME = "IWA_TaskLocation";

  /** Primary key column. */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskLocationId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /** Foreign key column (parent). */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** Column names. */
  private static final String COLUMN_NAME_TASK_LOCATION_ID = "TaskLocationId";
  public static final ColumnName COLUMN_TASK_LOCATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_LOCATION_ID);
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_TYPE = "Type";
  public static final ColumnName COLUMN_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_TYPE);
  private static final String COLUMN_NAME_NOTE = "Note";
  public static final ColumnName COLUMN_NOTE = new ColumnName(TABLENAME, COLUMN_NAME_NOTE);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_ADDRESS = "Address";
  public static final ColumnName COLUMN_ADDRESS = new ColumnName(TABLENAME, COLUMN_NAME_ADDRESS);
  private static final String COLUMN_NAME_LATITUDE = "Latitude";
  public static final ColumnName COLUMN_LATITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LATITUDE);
  private static final String COLUMN_NAME_LONGITUDE = "Longitude";
  public static final ColumnName COLUMN_LONGITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LONGITUDE);
  private static final String COLUMN_NAME_ALTITUDE = "Altitude";
  public static final ColumnName COLUMN_ALTITUDE = new ColumnName(TABLENAME, COLUMN_NAME_ALTITUDE);
  private static final String COLUMN_NAME_ACCURACY_HORIZONTAL = "AccuracyHorizontal";
  public static final ColumnName COLUMN_ACCURACY_HORIZONTAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_HORIZONTAL);
  private static final String COLUMN_NAME_ACCURACY_VERTICAL = "AccuracyVertical";
  public static final ColumnName COLUMN_ACCURACY_VERTICAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_VERTICAL);
  private static final String COLUMN_NAME_SPEED = "Speed";
  public static final ColumnName COLUMN_SPEED = new ColumnName(TABLENAME, COLUMN_NAME_SPEED);
  private static final String COLUMN_NAME_BEARING = "Bearing";
  public static final ColumnName COLUMN_BEARING = new ColumnName(TABLENAME, COLUMN_NAME_BEARING);
  private static final String COLUMN_NAME_LOCATION_TIMESTAMP = "LocationTimestamp";
  public static final ColumnName COLUMN_LOCATION_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_LOCATION_TIMESTAMP);

  //
  // public constructors
  //

  /**
   * Constructor.
   * 
   * @param db The database.
   */
  public DbTaskLocationData(DatabasePersistencyService db) {
    // This column order fixes the insert indices 1 to 14. The update binds the same non-key
    // columns one index lower and puts the key at 14.
    super(db, TaskLocationData.class, new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                    new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PARENT_KEY),
                    new TableColumn(COLUMN_TYPE, Type.VARCHAR),
                    new TableColumn(COLUMN_NOTE, Type.VARCHAR),
                    new TableColumn(COLUMN_NAME, Type.VARCHAR),
                    new TableColumn(COLUMN_ADDRESS, Type.VARCHAR),
                    new TableColumn(COLUMN_LATITUDE, Type.DECIMAL),
                    new TableColumn(COLUMN_LONGITUDE, Type.DECIMAL),
                    new TableColumn(COLUMN_ALTITUDE, Type.DECIMAL),
                    new TableColumn(COLUMN_ACCURACY_HORIZONTAL, Type.DECIMAL),
                    new TableColumn(COLUMN_ACCURACY_VERTICAL, Type.DECIMAL),
                    new TableColumn(COLUMN_SPEED, Type.DECIMAL),
                    new TableColumn(COLUMN_BEARING, Type.DECIMAL),
                    new TableColumn(COLUMN_LOCATION_TIMESTAMP, Type.DATETIME))));
  }

  //
  // protected methods
  //

  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#createObjectFromResultSet(java.sql.ResultSet)
   */
  @Override
  protected TaskLocationData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
    // The boolean given to getNumber and getDate must match the one given to setNumber and setDate
    // for the same column. It is false for latitude, longitude and altitude, and true for the
    // accuracies, speed, bearing and timestamp.
    return new TaskLocationData(database.getLong(result, COLUMN_NAME_TASK_LOCATION_ID),
            database.getLong(result, COLUMN_NAME_TASK_ID), database.getString(result, COLUMN_NAME_TYPE, false, false),
            database.getString(result, COLUMN_NAME_NOTE, false, false),
            database.getString(result, COLUMN_NAME_NAME, false, false),
            database.getString(result, COLUMN_NAME_ADDRESS, false, false),
            database.getNumber(result, COLUMN_NAME_LATITUDE, false), database.getNumber(result, COLUMN_NAME_LONGITUDE, false),
            database.getNumber(result, COLUMN_NAME_ALTITUDE, false),
            database.getNumber(result, COLUMN_NAME_ACCURACY_HORIZONTAL, true),
            database.getNumber(result, COLUMN_NAME_ACCURACY_VERTICAL, true),
            database.getNumber(result, COLUMN_NAME_SPEED, true), database.getNumber(result, COLUMN_NAME_BEARING, true),
            database.getDate(result, COLUMN_NAME_LOCATION_TIMESTAMP, true));
  }

  /**
   * Binds all non-key columns at indices 1 to 13 and the key last at 14. Every argument after the
   * value must stay identical to writeDataToInsertStatement, or an updated row is stored
   * differently from a new one.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskLocationData obj_p, PreparedStatement stmt_p) {
    database.setLong(stmt_p, 1, obj_p.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt_p, 2, obj_p.getType(), false, false, false, 200, COLUMN_TYPE);
    // Note is the only string column passed 2000 instead of 200.
    database.setString(stmt_p, 3, obj_p.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt_p, 4, obj_p.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt_p, 5, obj_p.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    // Latitude passes 10 and 8 and longitude 11 and 8. That leaves 10 − 8 = 2 digits before the
    // point, enough for 90, and 11 − 8 = 3, enough for 180.
    database.setNumber(stmt_p, 6, obj_p.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    database.setNumber(stmt_p, 7, obj_p.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    // Altitude and the three values after it pass 8 and 3, leaving 5 digits before the point, up
    // to 99999.999.
    database.setNumber(stmt_p, 8, obj_p.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt_p, 9, obj_p.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt_p, 10, obj_p.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt_p, 11, obj_p.getSpeed(), true, 8, 3, COLUMN_SPEED);
    // Bearing passes 6 and 3, leaving 3 digits before the point, enough for 359.999.
    database.setNumber(stmt_p, 12, obj_p.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt_p, 13, obj_p.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
    database.setLong(stmt_p, 14, obj_p.getTaskLocationId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * The key comes first at index 1, then the columns in constructor order up to index 14.
   */
  @Override
  protected void writeDataToInsertStatement(TaskLocationData obj_p, PreparedStatement stmt_p) {
    database.setLong(stmt_p, 1, obj_p.getTaskLocationId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt_p, 2, obj_p.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt_p, 3, obj_p.getType(), false, false, false, 200, COLUMN_TYPE);
    database.setString(stmt_p, 4, obj_p.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt_p, 5, obj_p.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt_p, 6, obj_p.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    database.setNumber(stmt_p, 7, obj_p.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    database.setNumber(stmt_p, 8, obj_p.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    database.setNumber(stmt_p, 9, obj_p.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt_p, 10, obj_p.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt_p, 11, obj_p.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt_p, 12, obj_p.getSpeed(), true, 8, 3, COLUMN_SPEED);
    database.setNumber(stmt_p, 13, obj_p.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt_p, 14, obj_p.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
  }

}
