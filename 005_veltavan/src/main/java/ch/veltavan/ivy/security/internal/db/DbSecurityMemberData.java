/*
 * Reads and writes rows of IWA_SecurityMember as SecurityMemberData objects. The table is keyed by
 * a VARCHAR id instead of a number, and it carries name fields, a security system id, an enabled
 * bit and an enumerated type. The base persistency service receives the column layout from the
 * constructor. It calls createObjectFromResultSet for rows it reads and one of the two write
 * methods to bind statement parameters, and all type conversion goes through the inherited
 * database field.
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
import ch.veltavan.ivy.security.internal.data.SecurityMemberData;
import ch.veltavan.ivy.security.internal.securitymember.SecurityMemberType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Persistency service for instances of class SecurityMemberData. <br>
 */
public class DbSecurityMemberData extends DatabaseTableClassPersistencyService<SecurityMemberData>
{

  public static final String TABLENAME = "IWA_SecurityMember";

  /**
   * This constructor creates a data mapper.
   */
  public DbSecurityMemberData(DatabasePersistencyService database)
  {
    // KeyType.STRING matches the VARCHAR primary key column. Column order here is the same as the
    // binding order in writeDataToInsertStatement.
    super(database, SecurityMemberData.class,
        new Table(TABLENAME, KeyType.STRING,
            Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, Type.VARCHAR, Option.PRIMARY_KEY),
                new TableColumn(COLUMN_NAME, Type.VARCHAR),
                new TableColumn(COLUMN_MEMBER_NAME, Type.VARCHAR),
                new TableColumn(COLUMN_DISPLAY_NAME, Type.VARCHAR),
                new TableColumn(COLUMN_SECURITY_SYSTEM_ID, Type.BIGINT),
                new TableColumn(COLUMN_ENABLED, Type.BIT),
                new TableColumn(COLUMN_TYPE, Type.INTEGER)
        )));
  }

  /**
   * The key column is declared twice under the same name "SecurityMemberId". Reading uses
   * COLUMN_NAME_SECURITY_MEMBER_ID, and writing uses PRIMARY_KEY_COLUMN.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "SecurityMemberId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private final static String COLUMN_NAME_MEMBER_NAME = "MemberName";
  public final static ColumnName COLUMN_MEMBER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_MEMBER_NAME);
  private final static String COLUMN_NAME_DISPLAY_NAME = "DisplayName";
  public final static ColumnName COLUMN_DISPLAY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_DISPLAY_NAME);
  private final static String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private final static String COLUMN_NAME_ENABLED = "Enabled";
  public final static ColumnName COLUMN_ENABLED = new ColumnName(TABLENAME, COLUMN_NAME_ENABLED);
  private final static String COLUMN_NAME_TYPE = "Type";
  public final static ColumnName COLUMN_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_TYPE);

  /**
   * These two constants name columns in other tables, IWA_CaseOwner and IWA_NotificationReceiver.
   * They are not part of the Table definition, so this mapper neither reads nor writes them.
   */
  public final static String ASSOCIATION_CASE_OWNER_TABLE_NAME = "IWA_CaseOwner";
  public final static ColumnName ASSOCIATION_CASE_OWNER_COLUMN_OWNER_ID = new ColumnName(ASSOCIATION_CASE_OWNER_TABLE_NAME, "OwnerId");

  public final static String ASSOCIATION_NOTIFICATION_RECEIVER_TABLE_NAME = "IWA_NotificationReceiver";
  public final static ColumnName ASSOCIATION_NOTIFICATION_RECEIVER_COLUMN_RECEIVER_ID = new ColumnName(ASSOCIATION_NOTIFICATION_RECEIVER_TABLE_NAME, "ReceiverId");

  @Override
  protected SecurityMemberData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // DisplayName is the only string read here with true as its first flag; name, member name and
    // id pass false. The Type column is turned into a SecurityMemberType constant by
    // getEnumeration, and Enabled is read through getNativeBoolean to match its BIT column.
    return new SecurityMemberData(
    this.database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
    this.database.getString(result, COLUMN_NAME_NAME, false, false),
    this.database.getString(result, COLUMN_NAME_MEMBER_NAME, false, false),
    this.database.getString(result, COLUMN_NAME_DISPLAY_NAME, true, false),
    this.database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),
    this.database.getNativeBoolean(result, COLUMN_NAME_ENABLED),
    this.database.getEnumeration(result, COLUMN_NAME_TYPE, false, SecurityMemberType.class));
  }

  @Override
  protected void writeDataToUpdateStatement(SecurityMemberData data, PreparedStatement stmt)
  {
    // The update binds the six data columns first and the id last. The flag and number arguments
    // for each column are the same as in the insert, so a change to one method's call for a column
    // must be made in the other too.
    int i = 1;
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setString(stmt, i++, data.getMemberName(), false, false, false, 201, COLUMN_MEMBER_NAME);
    this.database.setString(stmt, i++, data.getDisplayName(), true, false, false, 200, COLUMN_DISPLAY_NAME);
    this.database.setLong(stmt, i++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    this.database.setNativeBoolean(stmt, i++, data.getEnabled(), COLUMN_ENABLED);
    this.database.setEnumeration(stmt, i++, data.getType(), false, COLUMN_TYPE);

    // The id uses 210 where the other strings use 200 or 201. The same 210 appears for the
    // SecurityMemberId parent key in DbUserAbsenceData.
    this.database.setString(stmt, i++, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(SecurityMemberData data, PreparedStatement stmt)
  {
    // The insert binds the id first and then the same six columns in the same order as the update.
    // This gives seven parameters in total, the same count as the update.
    int i = 1;
    this.database.setString(stmt, i++, data.getSecurityMemberId(), false, false, false, 210, PRIMARY_KEY_COLUMN);
    this.database.setString(stmt, i++, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setString(stmt, i++, data.getMemberName(), false, false, false, 201, COLUMN_MEMBER_NAME);
    this.database.setString(stmt, i++, data.getDisplayName(), true, false, false, 200, COLUMN_DISPLAY_NAME);
    this.database.setLong(stmt, i++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    this.database.setNativeBoolean(stmt, i++, data.getEnabled(), COLUMN_ENABLED);
    this.database.setEnumeration(stmt, i++, data.getType(), false, COLUMN_TYPE);
  }

}
