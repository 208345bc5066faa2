/*
 * Maps NoteData objects to rows of the IWA_Note table for the generic table persistence base
 * class. The constructor declares the table: a BIGINT primary key followed by security member id,
 * user name, timestamp and a CLOB note. Reading builds a NoteData from one result row; writing
 * binds a note's fields to the parameters of a prepared insert or update. The overloads without a
 * transaction delegate to the transactional ones with null, which those implementations never
 * read. Column name constants are public, so other code can refer to these columns and to the note
 * id columns of the task and case join tables.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.NoteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbNoteData extends DatabaseTableClassPersistencyService<NoteData>
{
  public static final String TABLENAME = "IWA_Note";
  
  private static final String PRIMARY_KEY_COLUMN_NAME = "NoteId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * PRIMARY_KEY_COLUMN and COLUMN_NOTE_ID both name the NoteId column; reading uses this name,
   * while binding uses PRIMARY_KEY_COLUMN.
   */
  private static final String COLUMN_NAME_NOTE_ID = "NoteId";
  public static final ColumnName COLUMN_NOTE_ID = new ColumnName(TABLENAME, COLUMN_NAME_NOTE_ID);
  
  private static final String COLUMN_NAME_SECURITY_MEMBER_ID = "SecurityMemberId";
  public static final ColumnName COLUMN_SECURITY_MEMBER_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_MEMBER_ID);
  
  private static final String COLUMN_NAME_USER_NAME = "UserName";
  public static final ColumnName COLUMN_USER_NAME = new ColumnName(TABLENAME, COLUMN_NAME_USER_NAME);
  
  private static final String COLUMN_NAME_TIMESTAMP = "Timestamp";
  public static final ColumnName COLUMN_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_TIMESTAMP);
  
  private static final String COLUMN_NAME_NOTE = "Note";
  public static final ColumnName COLUMN_NOTE = new ColumnName(TABLENAME, COLUMN_NAME_NOTE);

  public static final String ASSOCIATION_TASK_NOTE_TABLE_NAME = "IWA_TaskNote";
  /**
   * The join tables reuse the same NoteId column name for their note reference.
   */
  public static final ColumnName ASSOCIATION_TASK_NOTE_COLUMN_NOTE_ID = new ColumnName(ASSOCIATION_TASK_NOTE_TABLE_NAME, COLUMN_NAME_NOTE_ID);

  public static final String ASSOCIATION_CASE_NOTE_TABLE_NAME = "IWA_CaseNote";
  public static final ColumnName ASSOCIATION_CASE_NOTE_COLUMN_NOTE_ID = new ColumnName(ASSOCIATION_CASE_NOTE_TABLE_NAME, COLUMN_NAME_NOTE_ID);
  
  public DbNoteData(DatabasePersistencyService database)
  {
    // Column order here matches the insert parameter order below: key, security member id, user
    // name, timestamp, note.
    super(database, 
          NoteData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(COLUMN_SECURITY_MEMBER_ID, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_USER_NAME, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_TIMESTAMP, TableColumn.Type.DATETIME),
                            new TableColumn(COLUMN_NOTE, TableColumn.Type.CLOB))));

  }

  @Override
  protected NoteData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // Reads every column by name from the current row; the transaction argument is ignored.
    return new NoteData(
            database.getLong(result, COLUMN_NAME_NOTE_ID), 
            database.getString(result, COLUMN_NAME_SECURITY_MEMBER_ID, true, false),
            database.getString(result, COLUMN_NAME_USER_NAME, false, false),
            database.getDate(result, COLUMN_NAME_TIMESTAMP, false),
            database.getClob(result, COLUMN_NAME_NOTE, false, false));
  }
  
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, NoteData data, PreparedStatement stmt)
  {
    // Update binds the four data columns at positions 1 to 4 and the note id last at 5, whereas
    // insert puts the id first; the positions must keep this layout.
    database.setString(stmt, 1, data.getSecurityMemberId(), true, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
    database.setString(stmt, 2, data.getUserName(), false, false, false, 200, COLUMN_USER_NAME);
    database.setDate(stmt, 3, data.getTimestamp(), false, COLUMN_TIMESTAMP);
    database.setClob(stmt, 4, data.getNote(), false, false, COLUMN_NOTE);
    database.setLong(stmt, 5, data.getNoteId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, NoteData data, PreparedStatement stmt)
  {
    // Insert binds all five columns in the declared table order, note id first.
    database.setLong(stmt, 1, data.getNoteId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getSecurityMemberId(), true, false, false, 210, COLUMN_SECURITY_MEMBER_ID);
    database.setString(stmt, 3, data.getUserName(), false, false, false, 200, COLUMN_USER_NAME);
    database.setDate(stmt, 4, data.getTimestamp(), false, COLUMN_TIMESTAMP);
    database.setClob(stmt, 5, data.getNote(), false, false, COLUMN_NOTE);
  }

  @Override
  protected NoteData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Delegates with a null transaction; the transactional version does not use it.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(NoteData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(NoteData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
