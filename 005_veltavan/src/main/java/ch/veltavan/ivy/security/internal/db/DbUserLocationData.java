package ch.veltavan.ivy.security.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PARENT_KEY;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.DATETIME;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.DECIMAL;
import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.security.internal.data.UserLocationData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps UserLocationData to/from DB.
 */
public class DbUserLocationData extends DatabaseTableClassPersistencyService<UserLocationData>
{
  // Constants:
  // Format:
  // TABLENAME is the persistent table name
  // PRIMARY_KEY_COLUMN_NAME is the primary key column name if the table has a primary key. If the table has a primary key, the type of the primary key is specified with
  //                         the KeyType member of the table name variable.
  // PARENT_FOREIGN_KEY_COLUMN_NAME is the parent foreign key column name if the table has a parent foreign key. If the table has a parent foreign key, the type of the parent
  //                                foreign key is specified with the KeyType member of the table name variable.
  // COLUMN_NAME_<COLUMN> is the column name for DB specific code
  // COLUMN_<COLUMN> is the column name for non DB specific code
  /**
   * Table name "IWA_UserLocation" constant. 
   */
  public final static String TABLENAME = "IWA_UserLocation";
  /**
   * This is repeated in COLUMN_NAME_USER_LOCATION_ID, so both constants must keep naming the same
   * column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "UserLocationId";
  /**
   * Primary key column constant.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * This is repeated in COLUMN_NAME_SECURITY_MEMBER_ID. The name matches the primary key column of
   * IWA_User in DbUserData, and the value written here uses the same 210 as that key.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecurityMemberId";
  /**
   * Parent foreign key column constant.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_USER_LOCATION_ID = "UserLocationId";
  /**
   * User location id column constant. Original name "UserLocationId".
   */
  public final static ColumnName COLUMN_USER_LOCATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_LOCATION_ID);
  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  /**
   * Security member id column constant. Original name "SecurityMemberId".
   */
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);
  private static final String COLUMN_NAME_TYPE = "Type";
  /**
   * Type column constant. Original name "Type".
   */
  public final static ColumnName COLUMN_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_TYPE);
  private static final String COLUMN_NAME_NOTE = "Note";
  /**
   * Note column constant. Original name "Note".
   */
  public final static ColumnName COLUMN_NOTE = new ColumnName(TABLENAME, COLUMN_NAME_NOTE);
  private static final String COLUMN_NAME_NAME = "Name";
  /**
   * Name column constant. Original name "Name".
   */
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_ADDRESS = "Address";
  /**
   * Address column constant. Original name "Address".
   */
  public final static ColumnName COLUMN_ADDRESS = new ColumnName(TABLENAME, COLUMN_NAME_ADDRESS);
  private static final String COLUMN_NAME_LATITUDE = "Latitude";
  /**
   * Latitude column constant. Original name "Latitude".
   */
  public final static ColumnName COLUMN_LATITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LATITUDE);
  private static final String COLUMN_NAME_LONGITUDE = "Longitude";
  /**
   * Longitude column constant. Original name "Longitude".
   */
  public final static ColumnName COLUMN_LONGITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LONGITUDE);
  private static final String COLUMN_NAME_ALTITUDE = "Altitude";
  /**
   * Altitude column constant. Original name "Altitude".
   */
  public final static ColumnName COLUMN_ALTITUDE = new ColumnName(TABLENAME, COLUMN_NAME_ALTITUDE);
  private static final String COLUMN_NAME_ACCURACY_HORIZONTAL = "AccuracyHorizontal";
  /**
   * Accuracy horizontal column constant. Original name "AccuracyHorizontal".
   */
  public final static ColumnName COLUMN_ACCURACY_HORIZONTAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_HORIZONTAL);
  private static final String COLUMN_NAME_ACCURACY_VERTICAL = "AccuracyVertical";
  /**
   * Accuracy vertical column constant. Original name "AccuracyVertical".
   */
  public final static ColumnName COLUMN_ACCURACY_VERTICAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_VERTICAL);
  private static final String COLUMN_NAME_SPEED = "Speed";
  /**
   * Speed column constant. Original name "Speed".
   */
  public final static ColumnName COLUMN_SPEED = new ColumnName(TABLENAME, COLUMN_NAME_SPEED);
  private static final String COLUMN_NAME_BEARING = "Bearing";
  /**
   * Bearing column constant. Original name "Bearing".
   */
  public final static ColumnName COLUMN_BEARING = new ColumnName(TABLENAME, COLUMN_NAME_BEARING);
  private static final String COLUMN_NAME_LOCATION_TIMESTAMP = "LocationTimestamp";
  /**
   * Location timestamp column constant. Original name "LocationTimestamp".
   */
  public final static ColumnName COLUMN_LOCATION_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_LOCATION_TIMESTAMP);

  public DbUserLocationData(DatabasePersistencyService database)
  {
    // KeyType.LONG agrees with the BIGINT primary key UserLocationId. The fourteen columns listed
    // equal the number of values each write method binds. Adding one means a new read, a new
    // position in both writers, and renumbering every later position.
    super(database, UserLocationData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                    new TableColumn(DbUserLocationData.PRIMARY_KEY_COLUMN, BIGINT, PRIMARY_KEY),
                    new TableColumn(DbUserLocationData.PARENT_FOREIGN_KEY_COLUMN, VARCHAR, PARENT_KEY),
                    new TableColumn(DbUserLocationData.COLUMN_TYPE, VARCHAR),
                    new TableColumn(DbUserLocationData.COLUMN_NOTE, VARCHAR),
                    new TableColumn(DbUserLocationData.COLUMN_NAME, VARCHAR),
                    new TableColumn(DbUserLocationData.COLUMN_ADDRESS, VARCHAR),
                    new TableColumn(DbUserLocationData.COLUMN_LATITUDE, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_LONGITUDE, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_ALTITUDE, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_ACCURACY_HORIZONTAL, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_ACCURACY_VERTICAL, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_SPEED, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_BEARING, DECIMAL),
                    new TableColumn(DbUserLocationData.COLUMN_LOCATION_TIMESTAMP, DATETIME)
      )));
  }

  @Override
  protected UserLocationData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Columns are read by name, so the order in the result set does not matter, but the argument
    // order must match the UserLocationData constructor. Latitude, longitude and altitude are read
    // with false. Accuracies, speed, bearing and timestamp use true, the same flags the writers
    // pass.
    return new UserLocationData(database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
            database.getString(result, PARENT_FOREIGN_KEY_COLUMN_NAME, false, false),
            database.getString(result, COLUMN_NAME_TYPE, false, false),
            database.getString(result, COLUMN_NAME_NOTE, false, false),
            database.getString(result, COLUMN_NAME_NAME, false, false),
            database.getString(result, COLUMN_NAME_ADDRESS, false, false),
            database.getNumber(result, COLUMN_NAME_LATITUDE, false),
            database.getNumber(result, COLUMN_NAME_LONGITUDE, false),
            database.getNumber(result, COLUMN_NAME_ALTITUDE, false),
            database.getNumber(result, COLUMN_NAME_ACCURACY_HORIZONTAL, true),
            database.getNumber(result, COLUMN_NAME_ACCURACY_VERTICAL, true),
            database.getNumber(result, COLUMN_NAME_SPEED, true),
            database.getNumber(result, COLUMN_NAME_BEARING, true),
            database.getDate(result, COLUMN_NAME_LOCATION_TIMESTAMP, true));
  }

  /**
   * Binds the same values as the insert, but the primary key moves from position 1 to position 14,
   * so every other column sits one position lower. Positions must follow the placeholder order of
   * the statement passed in.
   */
  @Override
  protected void writeDataToUpdateStatement(UserLocationData data, PreparedStatement stmt)
  {
    database.setString(stmt, 1, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getType(), false, false, false, 200, COLUMN_TYPE);
    // Note is the only string column with 2000 instead of 200, and the insert repeats it.
    database.setString(stmt, 3, data.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt, 4, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt, 5, data.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    // The two numbers are total and fractional digits. 10 and 8 leave two integer digits, enough
    // for a latitude such as -47.12345678 within plus or minus 90.
    database.setNumber(stmt, 6, data.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    // 11 and 8 leave three integer digits, which covers longitudes up to plus or minus 180 with
    // eight decimals, for example 179.99999999.
    database.setNumber(stmt, 7, data.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    // 8 and 3 leave five integer digits, so the largest magnitude is 99999.999.
    database.setNumber(stmt, 8, data.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt, 9, data.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt, 10, data.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt, 11, data.getSpeed(), true, 8, 3, COLUMN_SPEED);
    // 6 and 3 leave three integer digits, so the largest value is 999.999.
    database.setNumber(stmt, 12, data.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt, 13, data.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
    // The key is bound last here, while the insert binds it first.
    database.setLong(stmt, 14, data.getUserLocationId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the key, the parent key and the remaining columns in update order. Flags, digit pairs
   * and string numbers must equal those in writeDataToUpdateStatement so that both paths store a
   * field the same way.
   */
  @Override
  protected void writeDataToInsertStatement(UserLocationData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getUserLocationId(), PRIMARY_KEY_COLUMN);
    // This uses the same 210 that DbUserData passes for the SecurityMemberId primary key of
    // IWA_User, so keep the two equal.
    database.setString(stmt, 2, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getType(), false, false, false, 200, COLUMN_TYPE);
    database.setString(stmt, 4, data.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt, 5, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt, 6, data.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    database.setNumber(stmt, 7, data.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    database.setNumber(stmt, 8, data.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    database.setNumber(stmt, 9, data.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt, 10, data.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt, 11, data.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt, 12, data.getSpeed(), true, 8, 3, COLUMN_SPEED);
    database.setNumber(stmt, 13, data.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt, 14, data.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
  }
}
