/*
 * Maps case notes to and from the IWA_CaseNote table, where each row is keyed by a long note id
 * and linked to its case through the CaseId parent key column. The constructor hands the table
 * layout to the inherited persistency service, which calls the three overrides: one turns a result
 * row into a CaseNoteData, and the other two bind a note's fields to prepared insert and update
 * statements. The column constants are shared by all three methods. A rename or type change must
 * therefore be made in the constructor layout and in every read and write together.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseNoteData extends DatabaseTableClassPersistencyService<CaseNoteData>
{
  public static final String TABLENAME = "IWA_CaseNote";

  private final static String PRIMARY_KEY_COLUMN_NAME       = "CaseNoteId";
  /**
   * Built from the same name string as COLUMN_CASE_NOTE_ID, so both constants name one column;
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID pair up the same way.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN         = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN         = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CASE_NOTE_ID      = "CaseNoteId";
  public static final ColumnName COLUMN_CASE_NOTE_ID        = new ColumnName(TABLENAME, COLUMN_NAME_CASE_NOTE_ID);
  private static final String COLUMN_NAME_CASE_ID           = "CaseId";
  public static final ColumnName COLUMN_CASE_ID             = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_CONTENT           = "Content";
  public static final ColumnName COLUMN_CONTENT             = new ColumnName(TABLENAME, COLUMN_NAME_CONTENT);
  private static final String COLUMN_NAME_AUTHOR_ID         = "AuthorId";
  public static final ColumnName COLUMN_AUTHOR_ID           = new ColumnName(TABLENAME, COLUMN_NAME_AUTHOR_ID);
  private static final String COLUMN_NAME_CREATED_AT        = "CreatedAt";
  public static final ColumnName COLUMN_CREATED_AT          = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);

  public DbCaseNoteData(DatabasePersistencyService database)
  {
    // writeDataToInsertStatement binds its parameters in exactly this column order: key, parent
    // key, content, author and creation time.
    super(database, CaseNoteData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PRIMARY_KEY),
            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, Option.PARENT_KEY),
            new TableColumn(COLUMN_CONTENT, TableColumn.Type.CLOB),
            new TableColumn(COLUMN_AUTHOR_ID, TableColumn.Type.VARCHAR),
            new TableColumn(COLUMN_CREATED_AT, TableColumn.Type.DATETIME)
            )));
  }

  @Override
  protected CaseNoteData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Reads go by the plain name strings rather than the ColumnName constants, and the arguments
    // are positional, so they must follow the CaseNoteData constructor order: note id, case id,
    // content, author id, creation time.
    return new CaseNoteData(
            database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
            database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
            database.getClob(result, COLUMN_NAME_CONTENT, false, false),
            database.getString(result, COLUMN_NAME_AUTHOR_ID, false, false),
            database.getDate(result, COLUMN_NAME_CREATED_AT, false));
  }

  @Override
  protected void writeDataToUpdateStatement(CaseNoteData data, PreparedStatement stmt)
  {
    // The four non-key values take positions 1 to 4 and the note id comes last at 5, whereas the
    // insert puts the id first. Moving one call here shifts every later placeholder.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, 2, data.getContent(), false, false, COLUMN_CONTENT);
    // The trailing arguments, including 210, are the same as in the insert binding for this
    // column, so change both together.
    database.setString(stmt, 3, data.getAuthorId(), false, false, false, 210,
            COLUMN_AUTHOR_ID);
    database.setDate(stmt, 4, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setLong(stmt, 5, data.getCaseNoteId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(CaseNoteData data, PreparedStatement stmt)
  {
    // Here the id leads at position 1, and the rest follow the constructor layout, so each column
    // sits one position later than in the update.
    database.setLong(stmt, 1, data.getCaseNoteId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, 3, data.getContent(), false, false, COLUMN_CONTENT);
    database.setString(stmt, 4, data.getAuthorId(), false, false, false, 210,
            COLUMN_AUTHOR_ID);
    database.setDate(stmt, 5, data.getCreatedAt(), false, COLUMN_CREATED_AT);
  }
}
