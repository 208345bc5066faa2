/*
 * Maps rows of the IWA_ContentObject table to ContentObjectData objects and back by filling in the
 * column hooks of DatabaseTableClassPersistencyService. The constructor gives the superclass the
 * table names, the integer primary key, the parent foreign key and an ordered list of twelve
 * columns. createObjectFromResultSet reads a row in that same order. The two write methods bind a
 * ContentObjectData's fields into prepared insert and update statements. Every hook works by
 * position, so the column array, the reader and both writers must be changed together.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.ContentObjectData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Access to database persistence layer for table IWA_ContentObject
 * 
 */
@SuppressWarnings("unused")
public class DbContentObjectData extends DatabaseTableClassPersistencyService<ContentObjectData>
{
  /**
   * TABLENAME holds the same value as QUERY_TABLENAME. TABLENAME builds the "table.column" labels
   * passed to each setter, while QUERY_TABLENAME qualifies the public ColumnName constants.
   */
  public static final String TABLENAME = "IWA_"+"ContentObject";
  public static final String QUERY_TABLENAME = "IWA_"+"ContentObject";

  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "ContentObjectId";
  /**
   * This names the same column as COLUMN_CONTENT_OBJECT_ID, just as PARENT_FOREIGN_KEY_COLUMN
   * repeats COLUMN_PARENT_CONTENT_OBJECT_ID. The key-name strings go to the superclass as their
   * own constructor arguments, apart from the column list.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ParentContentObjectId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CONTENT_OBJECT_ID = "ContentObjectId";
  public static final ColumnName COLUMN_CONTENT_OBJECT_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CONTENT_OBJECT_ID);
  private static final String COLUMN_NAME_PARENT_CONTENT_OBJECT_ID = "ParentContentObjectId";
  public static final ColumnName COLUMN_PARENT_CONTENT_OBJECT_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PARENT_CONTENT_OBJECT_ID);
  private static final String COLUMN_NAME_TREE_LEVEL = "TreeLevel";
  public static final ColumnName COLUMN_TREE_LEVEL = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_TREE_LEVEL);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DESCRIPTION);
  private static final String COLUMN_NAME_URI = "Uri";
  public static final ColumnName COLUMN_URI = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_URI);
  private static final String COLUMN_NAME_CONTENT_OBJECT_TYPE_ID = "ContentObjectTypeId";
  public static final ColumnName COLUMN_CONTENT_OBJECT_TYPE_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);
  private static final String COLUMN_NAME_CHANGED = "Changed";
  public static final ColumnName COLUMN_CHANGED = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CHANGED);
  private static final String COLUMN_NAME_CHANGED_BY = "ChangedBy";
  public static final ColumnName COLUMN_CHANGED_BY = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CHANGED_BY);
  private static final String COLUMN_NAME_GUID = "Guid";
  public static final ColumnName COLUMN_GUID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_GUID);
  private static final String COLUMN_NAME_VISUAL_ORDER = "VisualOrder";
  public static final ColumnName COLUMN_VISUAL_ORDER = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_VISUAL_ORDER);
  private static final String COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID = "ContentManagementSystemId";
  public static final ColumnName COLUMN_CONTENT_MANAGEMENT_SYSTEM_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);

  /**
   * Registers the table with integer keys, ContentObjectId as the primary key and
   * ParentContentObjectId as the parent foreign key. The order of the column array fixes the
   * result set indexes read in createObjectFromResultSet and the parameter order in
   * writeDataToInsertStatement. The two empty arrays and the three nulls are passed as they stand.
   */
  public DbContentObjectData(DatabasePersistencyService database)
  {
    super(database, ContentObjectData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME,
            KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[]{COLUMN_NAME_CONTENT_OBJECT_ID, COLUMN_NAME_PARENT_CONTENT_OBJECT_ID, COLUMN_NAME_TREE_LEVEL, COLUMN_NAME_NAME, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_URI, COLUMN_NAME_CONTENT_OBJECT_TYPE_ID, COLUMN_NAME_CHANGED, COLUMN_NAME_CHANGED_BY, COLUMN_NAME_GUID, COLUMN_NAME_VISUAL_ORDER, COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID},
            new String[]{},
            new String[]{},
            null,
            null,
            null);
  }

  /**
   * Reads one row by position, so index n is the n-th name in the constructor's column array: 1 is
   * ContentObjectId, 2 is ParentContentObjectId, 3 is TreeLevel, and so on up to 12,
   * ContentManagementSystemId. The ContentObjectData constructor arguments follow the same
   * sequence. The getString flags differ per column (true,false for Description and ChangedBy;
   * false,true for Name, Uri and Guid) and match the first two flags used when that column is
   * written.
   */
  protected ContentObjectData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
              throws PersistencyException, SQLException
  {
    return new ContentObjectData(
                database.getLong(result, 1),
                database.getLong(result, 2),
                database.getInt(result, 3),
                database.getString(result, 4, false, true),
                database.getString(result, 5, true, false),
                database.getString(result, 6, false, true),
                database.getLong(result, 7),
                database.getDate(result, 8, false),
                database.getString(result, 9, true, false),
                database.getString(result, 10, false, true),
                database.getInt(result, 11),
                database.getLong(result, 12));
  }

  /**
   * Binds the eleven business columns at indexes 1 to 11, in column-array order without the
   * primary key, and then the primary key at index 12. These indexes must match the parameter
   * order of the update statement the superclass prepares.
   */
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ContentObjectData data, PreparedStatement stmt)
              throws PersistencyException
  {
    // business columns
    database.setLong(stmt, 1, key2Long(data.getParentContentObjectId()), TABLENAME + "." + COLUMN_NAME_PARENT_CONTENT_OBJECT_ID);
    database.setInt(stmt, 2, data.getTreeLevel(), TABLENAME + "." + COLUMN_NAME_TREE_LEVEL);
    // The integer after the three flags differs per column: 200 for Name, 255 for Description and
    // Uri, 50 for ChangedBy, 16 for Guid. Check it whenever a setString line is copied to another
    // column. The last argument is a label such as "IWA_ContentObject.Name".
    database.setString(stmt, 3, data.getName(), false, true, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 4, data.getDescription(), true, false, true, 255, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 5, data.getUri(), false, true, false, 255, TABLENAME + "." + COLUMN_NAME_URI);
    database.setLong(stmt, 6, key2Long(data.getContentObjectTypeId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);
    // Changed is bound with a false flag, which matches the false passed to getDate when the row
    // is read back.
    database.setDate(stmt, 7, data.getChanged(), false, TABLENAME + "." + COLUMN_NAME_CHANGED);
    database.setString(stmt, 8, data.getChangedBy(), true, false, true, 50, TABLENAME + "." + COLUMN_NAME_CHANGED_BY);
    database.setString(stmt, 9, data.getGuid(), false, true, false, 16, TABLENAME + "." + COLUMN_NAME_GUID);
    database.setInt(stmt, 10, data.getVisualOrder(), TABLENAME + "." + COLUMN_NAME_VISUAL_ORDER);
    database.setLong(stmt, 11, key2Long(data.getContentManagementSystemId()), TABLENAME + "." + COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);

    // primary key
    database.setLong(stmt, 12, key2Long(data.getContentObjectId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_ID);

  }

  /**
   * The primary key comes first at index 1 and the business columns follow at 2 to 12, exactly the
   * order of the constructor's column array. Apart from this one-place shift of every index, each
   * call is the same as in writeDataToUpdateStatement.
   */
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ContentObjectData data, PreparedStatement stmt)
              throws PersistencyException
  {
    // primary key
    database.setLong(stmt, 1, key2Long(data.getContentObjectId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_ID);

    // business columns
    database.setLong(stmt, 2, key2Long(data.getParentContentObjectId()), TABLENAME + "." + COLUMN_NAME_PARENT_CONTENT_OBJECT_ID);
    database.setInt(stmt, 3, data.getTreeLevel(), TABLENAME + "." + COLUMN_NAME_TREE_LEVEL);
    database.setString(stmt, 4, data.getName(), false, true, false, 200, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 5, data.getDescription(), true, false, true, 255, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 6, data.getUri(), false, true, false, 255, TABLENAME + "." + COLUMN_NAME_URI);
    database.setLong(stmt, 7, key2Long(data.getContentObjectTypeId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);
    database.setDate(stmt, 8, data.getChanged(), false, TABLENAME + "." + COLUMN_NAME_CHANGED);
    database.setString(stmt, 9, data.getChangedBy(), true, false, true, 50, TABLENAME + "." + COLUMN_NAME_CHANGED_BY);
    database.setString(stmt, 10, data.getGuid(), false, true, false, 16, TABLENAME + "." + COLUMN_NAME_GUID);
    database.setInt(stmt, 11, data.getVisualOrder(), TABLENAME + "." + COLUMN_NAME_VISUAL_ORDER);
    // ContentManagementSystemId, like the other id columns, goes through the inherited key2Long
    // before setLong binds it.
    database.setLong(stmt, 12, key2Long(data.getContentManagementSystemId()), TABLENAME + "." + COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);

  }

}
