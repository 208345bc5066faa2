/*
 * Maps BlobData records to rows of the IWA_Blob table through the base
 * DatabaseTableClassPersistencyService. The constructor declares the columns, their SQL types and
 * UUID as the string primary key. The base class then calls back here to turn a result row into a
 * BlobData and to bind a BlobData's values into insert and update statements. Reading looks up
 * columns by name, while writing binds by parameter index, so those indices must follow the column
 * order of the statement that is passed in.
 */
package ch.veltavan.ivy.blob.storage.core.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.blob.storage.core.data.BlobData;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

@SuppressWarnings("squid:S2436")
public class DbBlobData extends DatabaseTableClassPersistencyService<BlobData>
{

  /**
   * Each column has a bare name and a table-qualified ColumnName. The bare name is used when
   * reading a ResultSet. The ColumnName is used in the table definition and when binding values.
   */
  public static final String TABLENAME = "IWA_Blob";
  private static final String PRIMARY_KEY_COLUMN_NAME = "UUID";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_UUID both name the UUID column. Binding uses PRIMARY_KEY_COLUMN.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_BLOB_ID = "BlobId";
  public static final ColumnName COLUMN_BLOB_ID = new ColumnName(TABLENAME, COLUMN_NAME_BLOB_ID);
  private static final String COLUMN_NAME_UUID = "UUID";
  public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_FILE_NAME = "FileName";
  public static final ColumnName COLUMN_FILE_NAME = new ColumnName(TABLENAME, COLUMN_NAME_FILE_NAME);
  private static final String COLUMN_NAME_FILE_PATH = "FilePath";
  public static final ColumnName COLUMN_FILE_PATH = new ColumnName(TABLENAME, COLUMN_NAME_FILE_PATH);
  private static final String COLUMN_NAME_PATH = "Path";
  public static final ColumnName COLUMN_PATH = new ColumnName(TABLENAME, COLUMN_NAME_PATH);
  private static final String COLUMN_NAME_CREATOR_ID = "CreatorId";
  public static final ColumnName COLUMN_CREATOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_CREATOR_ID);
  private static final String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public static final ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);
  private static final String COLUMN_NAME_SIZE = "Size";
  public static final ColumnName COLUMN_SIZE = new ColumnName(TABLENAME, COLUMN_NAME_SIZE);
  private static final String COLUMN_NAME_MODIFIER_ID = "ModifierId";
  public static final ColumnName COLUMN_MODIFIER_ID = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIER_ID);
  private static final String COLUMN_NAME_MODIFIED_AT = "ModifiedAt";
  public static final ColumnName COLUMN_MODIFIED_AT = new ColumnName(TABLENAME, COLUMN_NAME_MODIFIED_AT);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  /**
   * Long fields are declared as BIGINT, strings as VARCHAR and dates as DATETIME. Only UUID
   * carries PRIMARY_KEY, and KeyType.STRING agrees with the String key that BlobData stores.
   */
  public DbBlobData(DatabasePersistencyService database)
  {
    super(database, BlobData.class, new Table(TABLENAME, KeyType.STRING, Arrays.asList(
            new TableColumn(COLUMN_BLOB_ID, Type.BIGINT), 
            new TableColumn(PRIMARY_KEY_COLUMN, Type.VARCHAR, Option.PRIMARY_KEY),
            new TableColumn(COLUMN_APPLICATION_ID, Type.BIGINT), 
            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, Type.BIGINT), 
            new TableColumn(COLUMN_FILE_NAME, Type.VARCHAR), 
            new TableColumn(COLUMN_FILE_PATH, Type.VARCHAR), 
            new TableColumn(COLUMN_PATH, Type.VARCHAR),
            new TableColumn(COLUMN_CREATOR_ID, Type.VARCHAR), 
            new TableColumn(COLUMN_CREATED_AT, Type.DATETIME), 
            new TableColumn(COLUMN_SIZE, Type.BIGINT), 
            new TableColumn(COLUMN_MODIFIER_ID, Type.VARCHAR), 
            new TableColumn(COLUMN_MODIFIED_AT, Type.DATETIME), 
            new TableColumn(COLUMN_DESCRIPTION, Type.VARCHAR) )));
  }

  /**
   * The arguments follow the BlobData constructor order, not the table order. Several long
   * arguments sit side by side, so a swapped pair would still compile and silently mix up fields.
   * CreatorId, ModifierId and Description pass true as the first string flag, as their setString
   * calls also do.
   */
  @Override
  protected BlobData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    return new BlobData(database.getString(result, COLUMN_NAME_UUID, false, false), 
            database.getLong(result, COLUMN_NAME_BLOB_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID), 
            database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID), 
            database.getString(result, COLUMN_NAME_FILE_NAME, false, false),
            database.getString(result, COLUMN_NAME_FILE_PATH, false, false),
            database.getString(result, COLUMN_NAME_PATH, false, false),
            database.getString(result, COLUMN_NAME_CREATOR_ID, true, false), 
            database.getDate(result, COLUMN_NAME_CREATED_AT, false), 
            database.getLong(result, COLUMN_NAME_SIZE),
            database.getString(result, COLUMN_NAME_MODIFIER_ID, true, false), 
            database.getDate(result, COLUMN_NAME_MODIFIED_AT, false), 
            database.getString(result, COLUMN_NAME_DESCRIPTION, true, false) );
  }

  /**
   * Binds the twelve data columns at indices 1 to 12 and the UUID last, at 13. The insert binds
   * the same values in a different order, so any new column needs an index in both methods.
   */
  @Override
  protected void writeDataToUpdateStatement(BlobData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getBlobId(), COLUMN_BLOB_ID);
    database.setLong(stmt, 2, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 3, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    // The length limits of 255, 750, 210 and 1024 appear again in writeDataToInsertStatement.
    // Changing a column's limit means changing it in both places.
    database.setString(stmt, 4, data.getFileName(), false, false, false, 255, COLUMN_FILE_NAME);
    database.setString(stmt, 5, data.getFilePath(), false, false, false, 750, COLUMN_FILE_PATH);
    database.setString(stmt, 6, data.getPath(), false, false, false, 750, COLUMN_PATH);
    database.setString(stmt, 7, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setDate(stmt, 8, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setLong(stmt, 9, data.getSize(), COLUMN_SIZE);
    database.setString(stmt, 10, data.getModifierId(), true, false, false, 210, COLUMN_MODIFIER_ID);
    database.setDate(stmt, 11, data.getModifiedAt(), false, COLUMN_MODIFIED_AT);
    // Only Description passes true as the third string flag, here and in the insert.
    database.setString(stmt, 12, data.getDescription(), true, false, true, 1024, COLUMN_DESCRIPTION);    
    database.setString(stmt, 13, data.getUUID(), false, false, false, 36, PRIMARY_KEY_COLUMN);   
  }

  /**
   * Binds the UUID first, at index 1, then the same twelve values as the update, each moved up by
   * one. For example, Size moves from 9 to 10 and Description from 12 to 13.
   */
  @Override
  protected void writeDataToInsertStatement(BlobData data, PreparedStatement stmt)
  {
    // 36 is the length of a UUID in its standard text form: 32 hex digits in groups of 8-4-4-4-12,
    // plus four hyphens.
    database.setString(stmt, 1, data.getUUID(), false, false, false, 36, PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getBlobId(), COLUMN_BLOB_ID);
    database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setLong(stmt, 4, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
    database.setString(stmt, 5, data.getFileName(), false, false, false, 255, COLUMN_FILE_NAME);
    database.setString(stmt, 6, data.getFilePath(), false, false, false, 750, COLUMN_FILE_PATH);
    database.setString(stmt, 7, data.getPath(), false, false, false, 750, COLUMN_PATH);
    database.setString(stmt, 8, data.getCreatorId(), true, false, false, 210, COLUMN_CREATOR_ID);
    database.setDate(stmt, 9, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setLong(stmt, 10, data.getSize(), COLUMN_SIZE);
    database.setString(stmt, 11, data.getModifierId(), true, false, false, 210, COLUMN_MODIFIER_ID);
    database.setDate(stmt, 12, data.getModifiedAt(), false, COLUMN_MODIFIED_AT);
    database.setString(stmt, 13, data.getDescription(), true, false, true, 1024, COLUMN_DESCRIPTION);    
  }

}
