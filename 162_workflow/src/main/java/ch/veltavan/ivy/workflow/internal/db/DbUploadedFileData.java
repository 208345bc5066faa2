/*
 * Maps UploadedFileData objects to and from rows of the IWA_UploadedFile table for the generic
 * table persistency base class. The constructor gives the base class a twelve-column schema keyed
 * by the BIGINT FileId. createObjectFromResultSet turns one row into a new object, and the two
 * write methods bind an object's fields to the parameters of prepared insert and update
 * statements. Insert binds the key first and update binds it last, so each method's binding order
 * has to match the column order of the statement it fills. The overloads without a transaction
 * pass null, which works because the transaction argument is never read.
 */
package ch.veltavan.ivy.workflow.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.UploadedFileData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbUploadedFileData extends DatabaseTableClassPersistencyService<UploadedFileData>
{
  /**
   * Names the schema and qualifies every ColumnName below, so changing it moves all columns with
   * it.
   */
  public final static String TABLENAME = "IWA_UploadedFile";

  /**
   * PRIMARY_KEY_COLUMN and COLUMN_FILE_ID name the same FileId column. The schema and both write
   * methods use PRIMARY_KEY_COLUMN, while reading uses COLUMN_NAME_FILE_ID, so both names must
   * stay equal.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "FileId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_FILE_ID = "FileId";
  public final static ColumnName COLUMN_FILE_ID = new ColumnName(TABLENAME, COLUMN_NAME_FILE_ID);

  private final static String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);

  private final static String COLUMN_NAME_FILE_NAME = "FileName";
  public final static ColumnName COLUMN_FILE_NAME = new ColumnName(TABLENAME, COLUMN_NAME_FILE_NAME);

  private final static String COLUMN_NAME_FILE_PATH = "FilePath";
  public final static ColumnName COLUMN_FILE_PATH = new ColumnName(TABLENAME, COLUMN_NAME_FILE_PATH);

  private final static String COLUMN_NAME_CREATION_USER_ID = "CreationUserId";
  public final static ColumnName COLUMN_CREATION_USER_ID = new ColumnName(TABLENAME, COLUMN_NAME_CREATION_USER_ID);

  private final static String COLUMN_NAME_CREATION_DATE = "CreationDate";
  public final static ColumnName COLUMN_CREATION_DATE = new ColumnName(TABLENAME, COLUMN_NAME_CREATION_DATE);

  private final static String COLUMN_NAME_CREATION_TIME = "CreationTime";
  public final static ColumnName COLUMN_CREATION_TIME = new ColumnName(TABLENAME, COLUMN_NAME_CREATION_TIME);

  private final static String COLUMN_NAME_FILE_SIZE = "FileSize";
  public final static ColumnName COLUMN_FILE_SIZE = new ColumnName(TABLENAME, COLUMN_NAME_FILE_SIZE);

  private final static String COLUMN_NAME_MODIFICATION_USER_ID = "ModificationUserId";
  public final static ColumnName COLUMN_MODIFICATION_USER_ID = new ColumnName(TABLENAME, COLUMN_NAME_MODIFICATION_USER_ID);

  private final static String COLUMN_NAME_MODIFICATION_DATE = "ModificationDate";
  public final static ColumnName COLUMN_MODIFICATION_DATE = new ColumnName(TABLENAME, COLUMN_NAME_MODIFICATION_DATE);

  private final static String COLUMN_NAME_MODIFICATION_TIME = "ModificationTime";
  public final static ColumnName COLUMN_MODIFICATION_TIME = new ColumnName(TABLENAME, COLUMN_NAME_MODIFICATION_TIME);

  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  public DbUploadedFileData(DatabasePersistencyService database)
  {
    // Only FileId and ApplicationId are numeric. Dates, times and the file size are declared
    // VARCHAR, so they travel as strings in both directions, matching the getString and setString
    // calls below. KeyType.LONG agrees with the BIGINT primary key.
    super(database, UploadedFileData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, PRIMARY_KEY),
        new TableColumn(COLUMN_APPLICATION_ID, Type.BIGINT),
        new TableColumn(COLUMN_FILE_NAME, Type.VARCHAR),
        new TableColumn(COLUMN_FILE_PATH, Type.VARCHAR),
        new TableColumn(COLUMN_CREATION_USER_ID, Type.VARCHAR),
        new TableColumn(COLUMN_CREATION_DATE, Type.VARCHAR),
        new TableColumn(COLUMN_CREATION_TIME, Type.VARCHAR),
        new TableColumn(COLUMN_FILE_SIZE, Type.VARCHAR),
        new TableColumn(COLUMN_MODIFICATION_USER_ID, Type.VARCHAR),
        new TableColumn(COLUMN_MODIFICATION_DATE, Type.VARCHAR),
        new TableColumn(COLUMN_MODIFICATION_TIME, Type.VARCHAR),
        new TableColumn(COLUMN_DESCRIPTION, Type.VARCHAR))));
  }

  @Override
  protected UploadedFileData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Builds the object from the current row by plain column names, in the constructor's argument
    // order with FileId first. FileName and FilePath are read with the first flag false and every
    // other text column with true. The write methods pass their first setString flag with the same
    // split, so keep both sides aligned when a column is added.
    return new UploadedFileData(
            database.getLong(result, COLUMN_NAME_FILE_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            database.getString(result, COLUMN_NAME_FILE_NAME, false, false),
            database.getString(result, COLUMN_NAME_FILE_PATH, false, false),
            database.getString(result, COLUMN_NAME_CREATION_USER_ID, true, false),
            database.getString(result, COLUMN_NAME_CREATION_DATE, true, false),
            database.getString(result, COLUMN_NAME_CREATION_TIME, true, false),
            database.getString(result, COLUMN_NAME_FILE_SIZE, true, false),
            database.getString(result, COLUMN_NAME_MODIFICATION_USER_ID, true, false),
            database.getString(result, COLUMN_NAME_MODIFICATION_DATE, true, false),
            database.getString(result, COLUMN_NAME_MODIFICATION_TIME, true, false),
            database.getString(result, COLUMN_NAME_DESCRIPTION, true, false)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(
          IPersistentTransaction transaction, UploadedFileData data, PreparedStatement stmt)
  {
    // Parameters are numbered from 1, so the counter starts at 0 and is pre-incremented:
    // ApplicationId binds to 1, Description to 11 and FileId to 12.
    int i = 0;
    database.setLong(stmt, ++i, data.getApplicationId(), COLUMN_APPLICATION_ID);
    // The integer argument is set per column (255 here, 750 for the path, 1024 for the
    // description) and repeated with the same values in the insert method, so a change on one side
    // must be made on the other too.
    database.setString(stmt, ++i, data.getFileName(), false, false, false, 255, COLUMN_FILE_NAME);
    database.setString(stmt, ++i, data.getFilePath(), false, false, false, 750, COLUMN_FILE_PATH);
    database.setString(stmt, ++i, data.getCreationUserId(), true, false, false, 200, COLUMN_CREATION_USER_ID);
    database.setString(stmt, ++i, data.getCreationDate(), true, false, false, 10, COLUMN_CREATION_DATE);
    database.setString(stmt, ++i, data.getCreationTime(), true, false, false, 8, COLUMN_CREATION_TIME);
    database.setString(stmt, ++i, data.getFileSize(), true, false, false, 20, COLUMN_FILE_SIZE);
    database.setString(stmt, ++i, data.getModificationUserId(), true, false, false, 200, COLUMN_MODIFICATION_USER_ID);
    database.setString(stmt, ++i, data.getModificationDate(), true, false, false, 10, COLUMN_MODIFICATION_DATE);
    database.setString(stmt, ++i, data.getModificationTime(), true, false, false, 8, COLUMN_MODIFICATION_TIME);
    // Description is the only column passed true as its third flag, in both write methods.
    database.setString(stmt, ++i, data.getDescription(), true, false, true, 1024, COLUMN_DESCRIPTION);
    // The key is bound last, after the eleven value columns, so the update statement must take
    // FileId as its final parameter.
    database.setLong(stmt, ++i, data.getFileId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, UploadedFileData data, PreparedStatement stmt)
  {
    // Binds the same fields as the update, but with FileId first: the key binds to 1,
    // ApplicationId to 2 and Description to 12, so the insert statement's column list must start
    // with the key.
    int i = 0;
    database.setLong(stmt, ++i, data.getFileId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, ++i, data.getApplicationId(), COLUMN_APPLICATION_ID);
    database.setString(stmt, ++i, data.getFileName(), false, false, false, 255, COLUMN_FILE_NAME);
    database.setString(stmt, ++i, data.getFilePath(), false, false, false, 750, COLUMN_FILE_PATH);
    database.setString(stmt, ++i, data.getCreationUserId(), true, false, false, 200, COLUMN_CREATION_USER_ID);
    database.setString(stmt, ++i, data.getCreationDate(), true, false, false, 10, COLUMN_CREATION_DATE);
    database.setString(stmt, ++i, data.getCreationTime(), true, false, false, 8, COLUMN_CREATION_TIME);
    database.setString(stmt, ++i, data.getFileSize(), true, false, false, 20, COLUMN_FILE_SIZE);
    database.setString(stmt, ++i, data.getModificationUserId(), true, false, false, 200, COLUMN_MODIFICATION_USER_ID);
    database.setString(stmt, ++i, data.getModificationDate(), true, false, false, 10, COLUMN_MODIFICATION_DATE);
    database.setString(stmt, ++i, data.getModificationTime(), true, false, false, 8, COLUMN_MODIFICATION_TIME);
    database.setString(stmt, ++i, data.getDescription(), true, false, true, 1024, COLUMN_DESCRIPTION);
  }

  /**
   * Reuses the transaction-taking version with a null transaction. This holds only while that
   * version leaves its transaction argument unused, as it does now, and the two write overloads
   * below rely on the same thing.
   */
  @Override
  protected UploadedFileData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(UploadedFileData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(UploadedFileData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
