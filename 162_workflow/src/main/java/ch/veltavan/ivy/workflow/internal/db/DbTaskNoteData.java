/*
 * Stores and loads TaskNoteData records in the IWA_TaskNote table with the same pattern as the
 * other table mappers. The constructor describes five columns, with TaskNoteId as the long primary
 * key, TaskId as the parent key and the note body in a CLOB. One method reads a result row into a
 * data object, and two methods bind update or insert parameters through the inherited database
 * service.
 */
package ch.veltavan.ivy.workflow.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskNoteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskNoteData extends DatabaseTableClassPersistencyService<TaskNoteData>
{
  /**
   * Qualifies every ColumnName in this class.
   */
  public final static String TABLENAME = "IWA_TaskNote";
  /**
   * TaskNoteId is also declared as COLUMN_TASK_NOTE_ID. TaskId is likewise declared both as the
   * parent key and as COLUMN_TASK_ID.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "TaskNoteId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_TASK_NOTE_ID = "TaskNoteId";
  public final static ColumnName COLUMN_TASK_NOTE_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_NOTE_ID);
  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private final static String COLUMN_NAME_CONTENT = "Content";
  public final static ColumnName COLUMN_CONTENT = new ColumnName(TABLENAME, COLUMN_NAME_CONTENT);
  private final static String COLUMN_NAME_AUTHOR_ID = "AuthorId";
  public final static ColumnName COLUMN_AUTHOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_AUTHOR_ID);
  private final static String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public final static ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);

  public DbTaskNoteData(DatabasePersistencyService database)
  {
    // The order of this list is the insert parameter order 1 to 5. Content is declared as CLOB, so
    // it is read and written with getClob and setClob instead of the string methods.
    super(database, TaskNoteData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(
                    new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, PRIMARY_KEY),
                    new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                    new TableColumn(COLUMN_CONTENT, Type.CLOB),
                    new TableColumn(COLUMN_AUTHOR_ID, Type.VARCHAR),
                    new TableColumn(COLUMN_CREATED_AT, Type.DATETIME)
                    )));
  }

  @Override
  protected TaskNoteData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // CreatedAt is read with the flag false, unlike the location timestamp, and the writers pass
    // the same false.
    return new TaskNoteData(database.getLong(result, COLUMN_NAME_TASK_NOTE_ID),
                            database.getLong(result, COLUMN_NAME_TASK_ID),
                            database.getClob(result, COLUMN_NAME_CONTENT, false, false),
                            database.getString(result, COLUMN_NAME_AUTHOR_ID, false, false),
                            database.getDate(result, COLUMN_NAME_CREATED_AT, false));
  }

  /**
   * Binds TaskId, content, author and creation time at 1 to 4, then the key last at 5. The insert
   * writer puts the key first.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskNoteData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, 2, data.getContent(), false, false, COLUMN_CONTENT);
    // 210 is the author length argument here and in the insert writer.
    database.setString(stmt, 3, data.getAuthorId(), false, false, false, 210, COLUMN_AUTHOR_ID);
    database.setDate(stmt, 4, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setLong(stmt, 5, data.getTaskNoteId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Follows the Table list exactly: key at 1, TaskId at 2, content at 3, author at 4, creation
   * time at 5.
   */
  @Override
  protected void writeDataToInsertStatement(TaskNoteData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskNoteId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, 3, data.getContent(), false, false, COLUMN_CONTENT);
    database.setString(stmt, 4, data.getAuthorId(), false, false, false, 210, COLUMN_AUTHOR_ID);
    database.setDate(stmt, 5, data.getCreatedAt(), false, COLUMN_CREATED_AT);
  }
}
