package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.CaseNoteData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database object for {@link CaseNoteData}
 *
 */
public class DbCaseNoteData extends DatabaseTableClassPersistencyService<CaseNoteData>
{
  /**
   * Name of the table in the database (value "IWA_CaseNote")
   */
  public final static String TABLENAME = "IWA_CaseNote";
  
  /**
   * Name of primary key column in database
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "CaseNoteId"; 
  /**
   * Same column as COLUMN_CASE_NOTE_ID; both resolve to "CaseNoteId".
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * Name of parent foreign key column CASE in database
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId"; 
  /**
   * Same column as COLUMN_CASE_ID ("CaseId"). This is the one declared as the parent key in the
   * constructor.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
 
  /***
   * Name of column CaseNoteId in database
   */ 
  private final static String COLUMN_NAME_CASE_NOTE_ID = "CaseNoteId";
  public final static ColumnName COLUMN_CASE_NOTE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_NOTE_ID);
  
  /***
   * Name of column CaseId in database
   */ 
  private final static String COLUMN_NAME_CASE_ID = "CaseId";
  public final static ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  
  /***
   * Name of column Content in database
   */ 
  private final static String COLUMN_NAME_CONTENT = "Content";
  public final static ColumnName COLUMN_CONTENT = new ColumnName(TABLENAME, COLUMN_NAME_CONTENT);
  
  /***
   * Name of column AuthorId user id in database
   */ 
  private final static String COLUMN_NAME_AUTHOR_ID = "AuthorId";
  public final static ColumnName COLUMN_AUTHOR_ID = new ColumnName(TABLENAME, COLUMN_NAME_AUTHOR_ID);
  
  /***
   * Name of column CreatedAt in database
   */ 
  private final static String COLUMN_NAME_CREATED_AT = "CreatedAt";
  public final static ColumnName COLUMN_CREATED_AT = new ColumnName(TABLENAME, COLUMN_NAME_CREATED_AT);
  
  /**
   * Initializes this DbCaseNoteData for the given database
   * 
   * @param database the database to work with
   */
  public DbCaseNoteData(DatabasePersistencyService database)
  {
    // The insert writer binds in exactly this column order. The update writer uses the same order
    // without the key and appends the key at the end.
    super(database, CaseNoteData.class,
    new Table( TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn( PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
      
      new TableColumn( PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY ),
      
      new TableColumn( COLUMN_CONTENT , TableColumn.Type.CLOB  ),
      new TableColumn( COLUMN_AUTHOR_ID , TableColumn.Type.VARCHAR  ),
      new TableColumn( COLUMN_CREATED_AT , TableColumn.Type.DATETIME )
    )));
  }

  @Override
  protected CaseNoteData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Arguments are positional and must follow the CaseNoteData constructor: key, case id,
    // content, author id, created at.
    return new CaseNoteData(
      database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
      database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
      database.getClob(result, COLUMN_NAME_CONTENT, false, false),
      database.getString(result, COLUMN_NAME_AUTHOR_ID, false, false),
      database.getDate(result, COLUMN_NAME_CREATED_AT, false)
    );
  }

  @Override
  protected void writeDataToUpdateStatement(CaseNoteData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1!
    int i=1;

    // Parameters are positional: CaseId 1, Content 2, AuthorId 3, CreatedAt 4, key 5.
    database.setLong(stmt, i++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, i++, data.getContent(), false, false, COLUMN_CONTENT);
    // AuthorId is written with length 210 in both writers; keep them equal.
    database.setString(stmt, i++, data.getAuthorId(), false, false, false, 210, COLUMN_AUTHOR_ID);
    database.setDate(stmt, i++, data.getCreatedAt(), false, COLUMN_CREATED_AT);
    database.setLong(stmt, i++, data.getCaseNoteId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(CaseNoteData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1!
    int i=1;

    // Insert binds the key first: key 1, CaseId 2, Content 3, AuthorId 4, CreatedAt 5.
    database.setLong(stmt, i++, data.getCaseNoteId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, i++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setClob(stmt, i++, data.getContent(), false, false, COLUMN_CONTENT);
    database.setString(stmt, i++, data.getAuthorId(), false, false, false, 210, COLUMN_AUTHOR_ID);
    database.setDate(stmt, i++, data.getCreatedAt(), false, COLUMN_CREATED_AT);
  }
}
