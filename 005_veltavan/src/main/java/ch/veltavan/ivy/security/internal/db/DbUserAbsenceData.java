/*
 * Maps IWA_UserAbsence rows to UserAbsenceData objects and back. Each row has a numeric key and a
 * SecurityMemberId column declared as the parent key, which ties it to a security member. It also
 * has a start and a stop timestamp and an optional description. The base persistency service
 * receives the layout from the constructor. It calls createObjectFromResultSet to read rows and
 * the two write methods to bind parameters, using the inherited database field for all
 * conversions.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.security.internal.data.UserAbsenceData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Persistency service for instances of class UserAbsenceData. <br>
 */
public class DbUserAbsenceData extends DatabaseTableClassPersistencyService<UserAbsenceData>
{

  public static final String TABLENAME = "IWA_UserAbsence";

  /**
   * This constructor creates a data mapper.
   */
  public DbUserAbsenceData(DatabasePersistencyService database)
  {
    // This is the only table here with a PARENT_KEY column. Its VARCHAR type matches the VARCHAR
    // key of IWA_SecurityMember. Description is the only column declared with
    // CONVERT_EMPTY_STRING_TO_NULL.
    super(database, UserAbsenceData.class,
        new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.VARCHAR, Option.PARENT_KEY),
                new TableColumn(COLUMN_START_TIMESTAMP, Type.DATETIME),
                new TableColumn(COLUMN_STOP_TIMESTAMP, Type.DATETIME),
                new TableColumn(COLUMN_DESCRIPTION, Type.VARCHAR, Option.CONVERT_EMPTY_STRING_TO_NULL)
        )));
  }

  private static final String PRIMARY_KEY_COLUMN_NAME = "UserAbsenceId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * The parent key and COLUMN_SECURITY_MEMBER_ID both name "SecurityMemberId". Reads use the plain
   * name, while the Table definition and both write methods use PARENT_FOREIGN_KEY_COLUMN.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecurityMemberId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_USER_ABSENCE_ID = "UserAbsenceId";
  public final static ColumnName COLUMN_USER_ABSENCE_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_ABSENCE_ID);
  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);
  private final static String COLUMN_NAME_START_TIMESTAMP = "StartTimestamp";
  public final static ColumnName COLUMN_START_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_START_TIMESTAMP);
  private final static String COLUMN_NAME_STOP_TIMESTAMP = "StopTimestamp";
  public final static ColumnName COLUMN_STOP_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_STOP_TIMESTAMP);
  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  @Override
  protected UserAbsenceData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // The start timestamp is read with false and the stop timestamp with true. The write methods
    // pass the same flags for each column. Description passes true as its second flag, unlike
    // every other string read in this package.
    return new UserAbsenceData(
    this.database.getLong(result, COLUMN_NAME_USER_ABSENCE_ID),
    this.database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
    this.database.getDate(result, COLUMN_NAME_START_TIMESTAMP, false),
    this.database.getDate(result, COLUMN_NAME_STOP_TIMESTAMP, true),
    this.database.getString(result, COLUMN_NAME_DESCRIPTION, false, true));
  }

  @Override
  protected void writeDataToUpdateStatement(UserAbsenceData data, PreparedStatement stmt)
  {
    // The update binds member id, start, stop and description as parameters 1 to 4, and the
    // absence id as parameter 5.
    int i = 1;
    // The member id is bound with 210, the same value DbSecurityMemberData uses for the key of
    // IWA_SecurityMember.
    this.database.setString(stmt, i++, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    this.database.setDate(stmt, i++, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    this.database.setDate(stmt, i++, data.getStopTimestamp(), true, COLUMN_STOP_TIMESTAMP);
    // Description is the only string here bound with true in both the second and third flag
    // positions. This matches the CONVERT_EMPTY_STRING_TO_NULL option on its column.
    this.database.setString(stmt, i++, data.getDescription(), false, true, true, 200, COLUMN_DESCRIPTION);

    this.database.setLong(stmt, i++, data.getUserAbsenceId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(UserAbsenceData data, PreparedStatement stmt)
  {
    // The insert binds the absence id first, then the parent key and the remaining columns in the
    // order the constructor lists them. This gives five parameters, the same count as the update.
    int i = 1;
    this.database.setLong(stmt, i++, data.getUserAbsenceId(), PRIMARY_KEY_COLUMN);
    this.database.setString(stmt, i++, data.getSecurityMemberId(), false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    this.database.setDate(stmt, i++, data.getStartTimestamp(), false, COLUMN_START_TIMESTAMP);
    this.database.setDate(stmt, i++, data.getStopTimestamp(), true, COLUMN_STOP_TIMESTAMP);
    this.database.setString(stmt, i++, data.getDescription(), false, true, true, 200, COLUMN_DESCRIPTION);
  }

}
