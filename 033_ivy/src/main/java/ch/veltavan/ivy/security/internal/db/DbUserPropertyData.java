/*
 * Maps rows of the IWA_UserProperty table to UserPropertyData objects and back, on top of a
 * generic table persistence base class. The constructor gives the superclass the table layout: a
 * parent key column, a long primary key, a property name and a CLOB value.
 * createObjectFromResultSet turns one result row into an object. The two write methods bind an
 * object's fields to a prepared update or insert statement by parameter position, so those
 * positions must agree with the column order of the statements they fill.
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
import ch.veltavan.ivy.security.internal.data.UserPropertyData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * In Memory class for the table data
 * TableName: IWA_UserProperty
 */
public class DbUserPropertyData extends DatabaseTableClassPersistencyService<UserPropertyData>
{
  public final static String TABLENAME = "IWA_UserProperty";

  private final static String PRIMARY_KEY_COLUMN_NAME      = "UserPropertyId";

  /**
   * PRIMARY_KEY_COLUMN and COLUMN_USER_PROPERTY_ID name the same "UserPropertyId" column, so
   * either constant refers to the key.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN      =  new ColumnName(TABLENAME,  PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME      = "SecurityMemberId";

  /**
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_SECURITY_MEMBER_ID both name "SecurityMemberId", so each
   * row belongs to one security member.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN      =  new ColumnName(TABLENAME,  PARENT_FOREIGN_KEY_COLUMN_NAME); 

  private final static String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);

  private final static String COLUMN_NAME_USER_PROPERTY_ID = "UserPropertyId";  //$NON-NLS-1$

  public final static ColumnName COLUMN_USER_PROPERTY_ID = new ColumnName(TABLENAME, COLUMN_NAME_USER_PROPERTY_ID);

  private final static String COLUMN_NAME_PROPERTY_NAME = "PropertyName";  //$NON-NLS-1$

  public final static ColumnName COLUMN_PROPERTY_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_NAME);

  private final static String COLUMN_NAME_PROPERTY_VALUE = "PropertyValue";  //$NON-NLS-1$

  public final static ColumnName COLUMN_PROPERTY_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_PROPERTY_VALUE);

  /**
   * Constructor Instantiate the DatabaseTableClassPersistencyService starting from constructor of the super class
   * @param db Database
   */
  public DbUserPropertyData(DatabasePersistencyService db)
  {
    // The key type is LONG. The parent key column is listed first and the primary key second,
    // which differs from the substitute table.
    super(db, UserPropertyData.class,
      new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn[] {
          new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PARENT_KEY),
          new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PRIMARY_KEY),
          new TableColumn(COLUMN_PROPERTY_NAME, TableColumn.Type.VARCHAR),
          new TableColumn(COLUMN_PROPERTY_VALUE, TableColumn.Type.CLOB)
        } )));

  }

  @Override
  protected UserPropertyData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Columns are read by their plain names, not the table-qualified ColumnName constants. The id
    // is read as a long, the member id and name as strings, and the value from its CLOB column, in
    // the order the UserPropertyData constructor takes them.
    UserPropertyData instance = new UserPropertyData (
        database.getLong(result, COLUMN_NAME_USER_PROPERTY_ID),
        database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, false, false),
        database.getString(result, COLUMN_NAME_PROPERTY_NAME, false, true),
        database.getClob(result, COLUMN_NAME_PROPERTY_VALUE, false, false) );
    return instance;
  }

  @Override
  protected void writeDataToUpdateStatement(UserPropertyData data, PreparedStatement stmt)
  {
    // For an update, the three non-key values go in positions 1 to 3 and the primary key comes
    // last at position 4, so reordering these calls would write values into the wrong
    // placeholders.
    database.setString(stmt, 1, data.getSecurityMemberId()             , false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getPropertyName()                 , false, true, false, 255, COLUMN_PROPERTY_NAME);
    database.setClob  (stmt, 3, data.getPropertyValue()                , false, false, COLUMN_PROPERTY_VALUE);
    database.setLong  (stmt, 4, data.getUserPropertyId()               , PRIMARY_KEY_COLUMN );
  }

  @Override
  protected void writeDataToInsertStatement(UserPropertyData data, PreparedStatement stmt)
  {
    // For an insert, the primary key comes first at position 1, followed by member id, name and
    // value at 2 to 4. Because this order differs from the update, the two methods cannot share
    // one binding sequence.
    database.setLong  (stmt, 1, data.getUserPropertyId()               , PRIMARY_KEY_COLUMN );
    database.setString(stmt, 2, data.getSecurityMemberId()             , false, false, false, 210, PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getPropertyName()                 , false, true, false, 255, COLUMN_PROPERTY_NAME);
    database.setClob  (stmt, 4, data.getPropertyValue()                , false, false, COLUMN_PROPERTY_VALUE);
  }
}
