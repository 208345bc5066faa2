/*
 * Maps rows of the IWA_ContentObjectType table to ContentObjectTypeData objects and back through
 * the same superclass hooks. The constructor declares twelve ordered columns with an integer
 * primary key. createObjectFromResultSet reads a row by those positions, and the insert and update
 * writers bind a ContentObjectTypeData's fields into prepared statements. Unlike
 * DbContentObjectData, no parent foreign key is given, so the superclass receives null for it.
 * When a column is added or moved, the column array, the reader and the writers must stay in step.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.ContentObjectTypeData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Access to database persistence layer for table IWA_ContentObjectType
 * 
 */
@SuppressWarnings("unused")
public class DbContentObjectTypeData extends DatabaseTableClassPersistencyService<ContentObjectTypeData>
{
  /**
   * TABLENAME has the same value as QUERY_TABLENAME. The setter labels use TABLENAME, and the
   * ColumnName constants use QUERY_TABLENAME.
   */
  public static final String TABLENAME = "IWA_"+"ContentObjectType";
  public static final String QUERY_TABLENAME = "IWA_"+"ContentObjectType";

  private static final String PREFIX_TABLENAME = "IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME = "ContentObjectTypeId";
  /**
   * Refers to the same column as COLUMN_CONTENT_OBJECT_TYPE_ID.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CONTENT_OBJECT_TYPE_ID = "ContentObjectTypeId";
  public static final ColumnName COLUMN_CONTENT_OBJECT_TYPE_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DESCRIPTION);
  private static final String COLUMN_NAME_MIME_TYPE = "MimeType";
  public static final ColumnName COLUMN_MIME_TYPE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_MIME_TYPE);
  private static final String COLUMN_NAME_DATA_TYPE = "DataType";
  public static final ColumnName COLUMN_DATA_TYPE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DATA_TYPE);
  private static final String COLUMN_NAME_FILE_EXTENSION = "FileExtension";
  public static final ColumnName COLUMN_FILE_EXTENSION = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_FILE_EXTENSION);
  private static final String COLUMN_NAME_DOWNLOADABLE = "Downloadable";
  public static final ColumnName COLUMN_DOWNLOADABLE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DOWNLOADABLE);
  private static final String COLUMN_NAME_ICON_KEY = "IconKey";
  public static final ColumnName COLUMN_ICON_KEY = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_ICON_KEY);
  private static final String COLUMN_NAME_EDITOR_NAME = "EditorName";
  public static final ColumnName COLUMN_EDITOR_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_EDITOR_NAME);
  private static final String COLUMN_NAME_GUID = "Guid";
  public static final ColumnName COLUMN_GUID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_GUID);
  private static final String COLUMN_NAME_VISUAL_ORDER = "VisualOrder";
  public static final ColumnName COLUMN_VISUAL_ORDER = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_VISUAL_ORDER);
  private static final String COLUMN_NAME_RENDERER_NAME = "RendererName";
  public static final ColumnName COLUMN_RENDERER_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_RENDERER_NAME);

  /**
   * Passes null where DbContentObjectData passes its parent foreign key column name, so this table
   * is registered with a primary key only. The order of the column array fixes the read indexes 1
   * to 12 and the insert parameter order.
   */
  public DbContentObjectTypeData(DatabasePersistencyService database)
  {
    super(database, ContentObjectTypeData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME,
            KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, null,
            new String[]{COLUMN_NAME_CONTENT_OBJECT_TYPE_ID, COLUMN_NAME_NAME, COLUMN_NAME_DESCRIPTION, COLUMN_NAME_MIME_TYPE, COLUMN_NAME_DATA_TYPE, COLUMN_NAME_FILE_EXTENSION, COLUMN_NAME_DOWNLOADABLE, COLUMN_NAME_ICON_KEY, COLUMN_NAME_EDITOR_NAME, COLUMN_NAME_GUID, COLUMN_NAME_VISUAL_ORDER, COLUMN_NAME_RENDERER_NAME},
            new String[]{},
            new String[]{},
            null,
            null,
            null);
  }

  /**
   * Reads by position in the constructor's column order, for example 1 is ContentObjectTypeId, 2
   * is Name, 3 is Description, 7 is Downloadable and 12 is RendererName. Downloadable is the only
   * column read with getNativeBoolean, and it is written with setNativeBoolean. Name, Description
   * and Guid are read with the flags false,true and the other text columns with true,false,
   * matching the first two flags of their setString calls.
   */
  protected ContentObjectTypeData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
              throws PersistencyException, SQLException
  {
    return new ContentObjectTypeData(
                database.getLong(result, 1),
                database.getString(result, 2, false, true),
                database.getString(result, 3, false, true),
                database.getString(result, 4, true, false),
                database.getString(result, 5, true, false),
                database.getString(result, 6, true, false),
                database.getNativeBoolean(result, 7),
                database.getString(result, 8, true, false),
                database.getString(result, 9, true, false),
                database.getString(result, 10, false, true),
                database.getInt(result, 11),
                database.getString(result, 12, true, false));
  }

  /**
   * Binds the eleven business columns at indexes 1 to 11 and the primary key last at 12. These
   * indexes must follow the parameter order of the update statement the superclass builds.
   */
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, ContentObjectTypeData data, PreparedStatement stmt)
              throws PersistencyException
  {
    // business columns
    database.setString(stmt, 1, data.getName(), false, true, false, 50, TABLENAME + "." + COLUMN_NAME_NAME);
    // Description is the only column in this table whose third setString flag is true; every other
    // setString call here passes false.
    database.setString(stmt, 2, data.getDescription(), false, true, true, 255, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 3, data.getMimeType(), true, false, false, 255, TABLENAME + "." + COLUMN_NAME_MIME_TYPE);
    database.setString(stmt, 4, data.getDataType(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_DATA_TYPE);
    // The integer argument varies by column: 50 for Name, 10 for FileExtension, 16 for Guid, and
    // 255 for MimeType and RendererName. Revisit it when copying a line to another column.
    database.setString(stmt, 5, data.getFileExtension(), true, false, false, 10, TABLENAME + "." + COLUMN_NAME_FILE_EXTENSION);
    // Unlike the string columns, Downloadable takes no flags or length, only the value and its
    // label.
    database.setNativeBoolean(stmt, 6, data.getDownloadable(), TABLENAME + "." + COLUMN_NAME_DOWNLOADABLE);
    database.setString(stmt, 7, data.getIconKey(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_ICON_KEY);
    database.setString(stmt, 8, data.getEditorName(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_EDITOR_NAME);
    database.setString(stmt, 9, data.getGuid(), false, true, false, 16, TABLENAME + "." + COLUMN_NAME_GUID);
    database.setInt(stmt, 10, data.getVisualOrder(), TABLENAME + "." + COLUMN_NAME_VISUAL_ORDER);
    database.setString(stmt, 11, data.getRendererName(), true, false, false, 255, TABLENAME + "." + COLUMN_NAME_RENDERER_NAME);

    // primary key
    database.setLong(stmt, 12, key2Long(data.getContentObjectTypeId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);

  }

  /**
   * Binds the primary key at index 1 and the business columns at 2 to 12, which is the order of
   * the constructor's column array. Apart from that one-place shift, each call matches
   * writeDataToUpdateStatement.
   */
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, ContentObjectTypeData data, PreparedStatement stmt)
              throws PersistencyException
  {
    // primary key
    database.setLong(stmt, 1, key2Long(data.getContentObjectTypeId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_TYPE_ID);

    // business columns
    database.setString(stmt, 2, data.getName(), false, true, false, 50, TABLENAME + "." + COLUMN_NAME_NAME);
    database.setString(stmt, 3, data.getDescription(), false, true, true, 255, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
    database.setString(stmt, 4, data.getMimeType(), true, false, false, 255, TABLENAME + "." + COLUMN_NAME_MIME_TYPE);
    database.setString(stmt, 5, data.getDataType(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_DATA_TYPE);
    database.setString(stmt, 6, data.getFileExtension(), true, false, false, 10, TABLENAME + "." + COLUMN_NAME_FILE_EXTENSION);
    database.setNativeBoolean(stmt, 7, data.getDownloadable(), TABLENAME + "." + COLUMN_NAME_DOWNLOADABLE);
    database.setString(stmt, 8, data.getIconKey(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_ICON_KEY);
    database.setString(stmt, 9, data.getEditorName(), true, false, false, 50, TABLENAME + "." + COLUMN_NAME_EDITOR_NAME);
    database.setString(stmt, 10, data.getGuid(), false, true, false, 16, TABLENAME + "." + COLUMN_NAME_GUID);
    database.setInt(stmt, 11, data.getVisualOrder(), TABLENAME + "." + COLUMN_NAME_VISUAL_ORDER);
    // RendererName is the twelfth column, so this index must match the last entry of the column
    // array and the last getString in createObjectFromResultSet.
    database.setString(stmt, 12, data.getRendererName(), true, false, false, 255, TABLENAME + "." + COLUMN_NAME_RENDERER_NAME);

  }

}
