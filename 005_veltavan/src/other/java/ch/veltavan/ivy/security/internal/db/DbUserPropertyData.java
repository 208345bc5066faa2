/*
 * Maps UserPropertyData objects to rows of the IWA_UserProperty table and back. The constructor
 * hands the table layout to the base class: a long key, a BIGINT parent-key column for the
 * security member, a property name column and a CLOB value column. createObjectFromResultSet
 * builds one object per row. The two write methods bind statement parameters in a fixed order:
 * update binds the columns first and the key last as its condition, while insert binds the key
 * first. Each order must match the placeholders of the statement it fills; changing it moves
 * values into wrong columns.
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
import ch.veltavan.ivy.security.internal.data.UserPropertyData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbUserPropertyData extends DatabaseTableClassPersistencyService<UserPropertyData>
{

  /** The table name of the data extension table 'UserProperty' */
  public static final String TABLENAME = "IWA_UserProperty";

  /**
   * Holds the same column name as COLUMN_NAME_USER_PROPERTY_ID, so PRIMARY_KEY_COLUMN and
   * COLUMN_USER_PROPERTY_ID name one column.
   */
  @SuppressWarnings("hiding")
  private static final String PRIMARY_KEY_COLUMN_NAME = "UserPropertyId";

  /**
   * The primary key column of the data extension table 'UserProperty'
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Same text as COLUMN_NAME_SECURITY_MEMBER_ID; both constants refer to one column.
   */
  @SuppressWarnings("hiding")
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = /* UserProperty.SecurityMemberId */"SecurityMemberId";

  /**
   * The parent foreign key column of the data extension table 'UserProperty'
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = /* UserProperty.SecurityMemberId */"SecurityMemberId";

  /**
   * The 'SecurityMemberId' column of the data extension table 'UserProperty'
   */
  public static final ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  private static final String COLUMN_NAME_USER_PROPERTY_ID = /* UserProperty.UserPropertyId */"UserPropertyId";

  /**
   * The 'UserPropertyId' column of the data extension table 'UserProperty'
   */
  public static final ColumnName COLUMN_USER_PROPERTY_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_PROPERTY_ID);

  private static final String COLUMN_NAME_PROPERTY_NAME = /* UserProperty.PropertyName */"PropertyName";

  /**
   * The 'PropertyName' column of the data extension table 'UserProperty'
   */
  public static final ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_NAME);

  private static final String COLUMN_NAME_PROPERTY_VALUE = /* UserProperty.PropertyValue */"PropertyValue";

  /**
   * The 'PropertyValue' column of the data extension table 'UserProperty'
   */
  public static final ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_VALUE);

  /**
   * standard constructor
   */
  public DbUserPropertyData(DatabasePersistencyService database)
  {
    // The member id is marked as parent key, the property id as primary key, and the name column
    // gets CONVERT_EMPTY_STRING_TO_NULL.
    super(database, UserPropertyData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
            new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(COLUMN_PROPERTY_NAME, Type.VARCHAR, Option.CONVERT_EMPTY_STRING_TO_NULL),
            new TableColumn(COLUMN_PROPERTY_VALUE, Type.CLOB))));
  }

  @Override
  protected UserPropertyData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    // The key comes from UserPropertyId, the column also declared as primary key; the arguments
    // follow the order the UserPropertyData constructor expects: key, member id, name, value.
    return new UserPropertyData(
            // key column(s)
            this.database.getLong(result, COLUMN_NAME_USER_PROPERTY_ID),
            // column(s)
            this.database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
            this.database.getString(result, COLUMN_NAME_PROPERTY_NAME, false, true),
            this.database.getClob(result, COLUMN_NAME_PROPERTY_VALUE, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(UserPropertyData data, PreparedStatement stmt)
  {
    // Pre-incremented before each use, so binding starts at JDBC index 1: member id 1, name 2,
    // value 3, key 4.
    int parameterIndex = 0;

    // column(s)
    this.database.setString(stmt, ++parameterIndex, data.getSecurityMemberId(), false, false, false, 210,
            PARENT_FOREIGN_KEY_COLUMN);

    this.database.setString(stmt, ++parameterIndex, data.getPropertyName(), false, true, false, 255,
            COLUMN_PROPERTY_NAME);
    this.database.setClob(stmt, ++parameterIndex, data.getPropertyValue(), false, false,
            COLUMN_PROPERTY_VALUE);

    // condition
    this.database.setLong(stmt, ++parameterIndex, data.getUserPropertyId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(UserPropertyData data, PreparedStatement stmt)
  {
    // Pre-incremented before each use: key 1, member id 2, name 3, value 4.
    int parameterIndex = 0;

    // Insert sets the key explicitly, so the caller must supply the property id before inserting.
    this.database.setLong(stmt, ++parameterIndex, data.getUserPropertyId(), PRIMARY_KEY_COLUMN);

    // column(s)
    this.database.setString(stmt, ++parameterIndex, data.getSecurityMemberId(), false, false, false, 210,
            PARENT_FOREIGN_KEY_COLUMN);

    this.database.setString(stmt, ++parameterIndex, data.getPropertyName(), false,
            true, false, 255, COLUMN_PROPERTY_NAME);

    this.database.setClob(stmt, ++parameterIndex, data.getPropertyValue(), false, false,
            COLUMN_PROPERTY_VALUE);
  }

}
