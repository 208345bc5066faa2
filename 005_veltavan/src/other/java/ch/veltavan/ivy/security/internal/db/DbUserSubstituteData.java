/*
 * Maps UserSubstituteData objects to rows of the IWA_UserSubstitute table and back. The
 * constructor hands the layout to the base class: a long key, a BIGINT parent key for the
 * substituted member, two VARCHAR columns for the substituting user and role, a description and an
 * INTEGER substitution type. createObjectFromResultSet builds one object per row and reads the
 * type through getEnumeration into SubstitutionType. Update binds the five columns and then the
 * key as its condition, while insert binds the key first and then the same five columns. These
 * orders must match the placeholders of the statements they fill, so any new column needs to be
 * added in both methods at the matching position.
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
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbUserSubstituteData extends DatabaseTableClassPersistencyService<UserSubstituteData>
{

  /** The table name of the data extension table 'UserSubstitute' */
  public static final String TABLENAME = "IWA_UserSubstitute";

  /**
   * Holds the same column name as COLUMN_NAME_USER_SUBSTITUTE_ID, so PRIMARY_KEY_COLUMN and
   * COLUMN_USER_SUBSTITUTE_ID name one column.
   */
  @SuppressWarnings("hiding")
  private static final String PRIMARY_KEY_COLUMN_NAME = "UserSubstituteId";

  /**
   * The primary key column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Same text as COLUMN_NAME_SECURITY_MEMBER_ID; both constants refer to one column.
   */
  @SuppressWarnings("hiding")
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = /* UserSubstitute.SecurityMemberId */"SecurityMemberId";

  /**
   * The parent foreign key column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_USER_SUBSTITUTE_ID = /* UserSubstitute.UserSubstituteId */"UserSubstituteId";

  /**
   * The 'UserSubstituteId' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_USER_SUBSTITUTE_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_SUBSTITUTE_ID);

  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = /* UserSubstitute.SecurityMemberId */"SecurityMemberId";

  /**
   * The 'SecurityMemberId' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  @SuppressWarnings("hiding")
  private static final String COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID = /* UserSubstitute.SubstituteUserSecurityMemberId */ "SubstituteUserSecurityMemberId";

  /**
   * The 'SubstituteUserSecurityMemberId' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID);

  @SuppressWarnings("hiding")
  private static final String COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID = /* UserSubstitute.SubstituteRoleSecurityMemberId */ "SubstituteRoleSecurityMemberId";

  /**
   * The 'SubstituteRoleSecurityMemberId' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);

  private static final String COLUMN_NAME_DESCRIPTION = /* UserSubstitute.Description */"Description";

  /**
   * The 'Description' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  private static final String COLUMN_NAME_SUBSTITUTION_TYPE = /* UserSubstitute.SubstitutionType */"SubstitutionType";

  /**
   * The 'SubstitutionType' column of the data extension table 'UserSubstitute'
   */
  public static final ColumnName COLUMN_SUBSTITUTION_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_SUBSTITUTION_TYPE);

  /**
   * standard constructor
   */
  public DbUserSubstituteData(DatabasePersistencyService database)
  {
    // The key comes first here and the parent key second; only the description gets
    // CONVERT_EMPTY_STRING_TO_NULL, and the substitution type is stored as INTEGER.
    super(database, UserSubstituteData.class,
            new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                            new TableColumn(COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID, Type.VARCHAR),
                            new TableColumn(COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID, Type.VARCHAR),
                            new TableColumn(COLUMN_DESCRIPTION, Type.VARCHAR, Option.CONVERT_EMPTY_STRING_TO_NULL),
                            new TableColumn(COLUMN_SUBSTITUTION_TYPE, Type.INTEGER))));
  }

  @Override
  protected UserSubstituteData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    // Arguments follow the order the UserSubstituteData constructor expects: key, member id,
    // substitute user, substitute role, description, type.
    return new UserSubstituteData(
            // key column(s)
            this.database.getLong(result, COLUMN_NAME_USER_SUBSTITUTE_ID),
            // column(s)
            this.database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
            this.database.getString(result, COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID, false, false),
            this.database.getString(result, COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID, true, false),
            this.database.getString(result, COLUMN_NAME_DESCRIPTION, false, true),
            this.database.getEnumeration(result, COLUMN_NAME_SUBSTITUTION_TYPE, false, SubstitutionType.class));
  }

  @Override
  protected void writeDataToUpdateStatement(UserSubstituteData data, PreparedStatement stmt)
  {
    // Pre-incremented before each use, so binding starts at JDBC index 1: member id 1, substitute
    // user 2, substitute role 3, description 4, type 5, key 6.
    int parameterIndex = 0;

    // column(s)
    this.database.setString(stmt, ++parameterIndex, data.getSecurityMemberId(), false, false, false, 210,
            PARENT_FOREIGN_KEY_COLUMN);

    this.database.setString(stmt, ++parameterIndex, data.getSubstituteUserSecurityMemberId(), false, false, false, 210,
            COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID);
    this.database.setString(stmt, ++parameterIndex, data.getSubstituteRoleSecurityMemberId(), true,
            false, false, 210,
            COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);
    this.database.setString(stmt, ++parameterIndex, data.getDescription(), false, true,
            true, 200,
            COLUMN_DESCRIPTION);
    this.database.setEnumeration(stmt, ++parameterIndex, data.getSubstitutionType(), false, COLUMN_SUBSTITUTION_TYPE);

    // condition
    this.database.setLong(stmt, ++parameterIndex, data.getUserSubstituteId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(UserSubstituteData data, PreparedStatement stmt)
  {
    // Pre-incremented before each use: key 1, member id 2, substitute user 3, substitute role 4,
    // description 5, type 6.
    int parameterIndex = 0;

    // Insert sets the key explicitly, so the caller must supply the substitute id before
    // inserting.
    this.database.setLong(stmt, ++parameterIndex, data.getUserSubstituteId(), PRIMARY_KEY_COLUMN);

    // column(s)
    this.database.setString(stmt, ++parameterIndex, data.getSecurityMemberId(), false, false, false, 210,
            PARENT_FOREIGN_KEY_COLUMN);
    this.database.setString(stmt, ++parameterIndex, data.getSubstituteUserSecurityMemberId(),
            false,
            false,
            false,
            210,
            COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID);
    // Flags mirror the update method's role binding, so both statements treat this column alike.
    this.database.setString(stmt, ++parameterIndex, data.getSubstituteRoleSecurityMemberId(),
            true,
            false,
            false,
            210, COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);
    // Flags and limit are the same as in the update method's description binding.
    this.database.setString(stmt, ++parameterIndex, data.getDescription(),
            false, true, true, 200,
            COLUMN_DESCRIPTION);
    this.database.setEnumeration(stmt, ++parameterIndex, data.getSubstitutionType(), false, COLUMN_SUBSTITUTION_TYPE);
  }
  
}
