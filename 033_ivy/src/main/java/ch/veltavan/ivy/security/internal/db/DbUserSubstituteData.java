/*
 * Maps rows of the IWA_UserSubstitute table to UserSubstituteData objects and back through the
 * generic table persistence base class. Each row links a security member to a substitute user
 * member, a substitute role member, a description and a SubstitutionType stored as an integer. The
 * constructor describes the columns to the superclass. createObjectFromResultSet builds an object
 * from one row. The insert and update writers bind the same six values, but in different parameter
 * orders.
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
import ch.veltavan.ivy.security.SubstitutionType;
import ch.veltavan.ivy.security.internal.data.UserSubstituteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * In Memory class for the table data
 * TableName: IWA_UserSubstitute
 */
public class DbUserSubstituteData extends DatabaseTableClassPersistencyService<UserSubstituteData>
{
  public final static String TABLENAME = "IWA_UserSubstitute";

  private final static String PRIMARY_KEY_COLUMN_NAME      = "UserSubstituteId";

  /**
   * Shares the "UserSubstituteId" column name with COLUMN_USER_SUBSTITUTE_ID, so the two constants
   * are interchangeable.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN      =  new ColumnName(TABLENAME,  PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME      = "SecurityMemberId";

  /**
   * Shares the "SecurityMemberId" column name with COLUMN_SECURITY_MEMBER_ID, marking the owning
   * member as the parent key.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN      =  new ColumnName(TABLENAME,  PARENT_FOREIGN_KEY_COLUMN_NAME); 

  private final static String COLUMN_NAME_USER_SUBSTITUTE_ID = "UserSubstituteId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_USER_SUBSTITUTE_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_SUBSTITUTE_ID);

  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID = "SubstituteUserSecurityMemberId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID = "SubstituteRoleSecurityMemberId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_DESCRIPTION = "Description";  //$NON-NLS-1$

  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  private final static String COLUMN_NAME_SUBSTITUTION_TYPE = "SubstitutionType";  //$NON-NLS-1$

  public final static ColumnName COLUMN_SUBSTITUTION_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_SUBSTITUTION_TYPE);

  /**
   * Constructor Instantiate the DatabaseTableClassPersistencyService starting from constructor of the super class
   * @param db Database
   */
  public DbUserSubstituteData(DatabasePersistencyService db)
  {
    // Unlike the property table, the primary key is listed before the parent key here. The
    // substitution type column is INTEGER because the enum is stored in numeric form through
    // getEnumeration and setEnumeration.
    super(db, UserSubstituteData.class,
      new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn[] {
          new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PRIMARY_KEY),
          new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PARENT_KEY),
          new TableColumn(COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID, TableColumn.Type.VARCHAR),
          new TableColumn(COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID, TableColumn.Type.VARCHAR),
          new TableColumn(COLUMN_DESCRIPTION, TableColumn.Type.VARCHAR),
          new TableColumn(COLUMN_SUBSTITUTION_TYPE, TableColumn.Type.INTEGER)
        } )));

  }

  @Override
  protected UserSubstituteData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The substitute role member id is read with a different first flag than the other strings,
    // and the matching writers use that same flag. Read and write must keep these flags in step.
    // SubstitutionType.class tells getEnumeration which enum to build from the stored integer.
    UserSubstituteData instance = new UserSubstituteData (
        database.getLong(result, COLUMN_NAME_USER_SUBSTITUTE_ID),
        database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
        database.getString(result, COLUMN_NAME_SUBSTITUTE_USER_SECURITY_MEMBER_ID, false, false),
        database.getString(result, COLUMN_NAME_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID, true, false),
        database.getString(result, COLUMN_NAME_DESCRIPTION, false, true),
        database.getEnumeration(result, COLUMN_NAME_SUBSTITUTION_TYPE, false, SubstitutionType.class));
    return instance;
  }

  @Override
  protected void writeDataToUpdateStatement(UserSubstituteData data, PreparedStatement stmt)
  {
    // For an update, the five non-key values occupy positions 1 to 5 and the primary key is bound
    // last at 6.
    database.setString     (stmt, 1, data.getSecurityMemberId()             , false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString     (stmt, 2, data.getSubstituteUserSecurityMemberId() , false, false, false, 210, COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID);
    database.setString     (stmt, 3, data.getSubstituteRoleSecurityMemberId() , true, false, false, 210, COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);
    // The description is the only string bound with its last flag set, both here and in the insert
    // writer, and it uses its own length argument.
    database.setString     (stmt, 4, data.getDescription()                    , false, true, true, 200, COLUMN_DESCRIPTION);
    database.setEnumeration(stmt, 5, data.getSubstitutionType()               , false, COLUMN_SUBSTITUTION_TYPE);
    database.setLong       (stmt, 6, data.getUserSubstituteId()               , PRIMARY_KEY_COLUMN );
  }

  @Override
  protected void writeDataToInsertStatement(UserSubstituteData data, PreparedStatement stmt)
  {
    // For an insert, the key is bound first at position 1, and every other value shifts up by one
    // compared with the update, ending with the substitution type at 6.
    database.setLong       (stmt, 1, data.getUserSubstituteId()               , PRIMARY_KEY_COLUMN );
    database.setString     (stmt, 2, data.getSecurityMemberId()             , false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString     (stmt, 3, data.getSubstituteUserSecurityMemberId() , false, false, false, 210, COLUMN_SUBSTITUTE_USER_SECURITY_MEMBER_ID);
    database.setString     (stmt, 4, data.getSubstituteRoleSecurityMemberId() , true, false, false, 210, COLUMN_SUBSTITUTE_ROLE_SECURITY_MEMBER_ID);
    database.setString     (stmt, 5, data.getDescription()                    , false, true, true, 200, COLUMN_DESCRIPTION);
    database.setEnumeration(stmt, 6, data.getSubstitutionType()               , false, COLUMN_SUBSTITUTION_TYPE);
  }
}
