/*
 * Maps rows of the IWA_PageArchive table to PageArchiveData objects and back, as one concrete
 * table description for DatabaseTableClassPersistencyService. The constructor gives the base class
 * the table names, a LONG primary key, the PageElementId parent key and eleven column names. The
 * read method takes result columns 1 to 11 in that list order. The insert method binds all eleven
 * in the same order, while the update method binds the ten non-key columns first and the key last.
 * The overloads without a transaction delegate with a null transaction.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.PageArchiveData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbPageArchiveData extends DatabaseTableClassPersistencyService<PageArchiveData>
{
  /**
   * TABLENAME and QUERY_TABLENAME hold the same text but go to separate base constructor
   * parameters, so changing one alone makes them disagree; every ColumnName here is qualified with
   * QUERY_TABLENAME.
   */
  public final static String TABLENAME = "IWA_PageArchive";
  public final static String QUERY_TABLENAME = "IWA_PageArchive";
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "PageArchiveId";
  /**
   * Built from the same table and column strings as COLUMN_PAGE_ARCHIVE_ID, so both describe the
   * key column.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);
  /**
   * The parent key column has the same name as the primary key of IWA_PageElement in
   * DbPageElementData; the other two table classes pass null in this constructor position.
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "PageElementId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);
  // column definitions
  private final static String COLUMN_NAME_PAGE_ARCHIVE_ID = "PageArchiveId";
  public final static ColumnName COLUMN_PAGE_ARCHIVE_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_PAGE_ARCHIVE_ID);
  private final static String COLUMN_NAME_USER_ID = "UserId";
  public final static ColumnName COLUMN_USER_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_USER_ID);
  private final static String COLUMN_NAME_USER_NAME = "UserName";
  public final static ColumnName COLUMN_USER_NAME = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_USER_NAME);
  private final static String COLUMN_NAME_PAGE_ELEMENT_ID = "PageElementId";
  public final static ColumnName COLUMN_PAGE_ELEMENT_ID = new ColumnName(
          QUERY_TABLENAME, COLUMN_NAME_PAGE_ELEMENT_ID);
  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_TASK_ID);
  private final static String COLUMN_NAME_SUBMIT_TIMESTAMP = "SubmitTimestamp";
  public final static ColumnName COLUMN_SUBMIT_TIMESTAMP = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_SUBMIT_TIMESTAMP);
  private final static String COLUMN_NAME_PAGE_CONTENT = "PageContent";
  public final static ColumnName COLUMN_PAGE_CONTENT = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_PAGE_CONTENT);
  private final static String COLUMN_NAME_PAGE_CONTENT_TYPE = "PageContentType";
  public final static ColumnName COLUMN_PAGE_CONTENT_TYPE = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_PAGE_CONTENT_TYPE);
  private final static String COLUMN_NAME_FORM_DATA = "FormData";
  public final static ColumnName COLUMN_FORM_DATA = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_FORM_DATA);
  private final static String COLUMN_NAME_ORIGINAL_TEMPLATE_URI = "OriginalTemplateUri";
  public final static ColumnName COLUMN_ORIGINAL_TEMPLATE_URI = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_ORIGINAL_TEMPLATE_URI);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_NAME);

  public DbPageArchiveData(DatabasePersistencyService database)
  {
    // The order of this array is the position contract for the methods below: entry n is read from
    // result column n and bound at insert position n. Adding or moving a column therefore means
    // changing all three methods together.
    super(database, PageArchiveData.class, PREFIX_TABLENAME, QUERY_TABLENAME,
            TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[]
            {
              COLUMN_NAME_PAGE_ARCHIVE_ID, COLUMN_NAME_PAGE_ELEMENT_ID,
              COLUMN_NAME_USER_ID, COLUMN_NAME_USER_NAME,
              COLUMN_NAME_TASK_ID, COLUMN_NAME_SUBMIT_TIMESTAMP,
              COLUMN_NAME_PAGE_CONTENT, COLUMN_NAME_PAGE_CONTENT_TYPE,
              COLUMN_NAME_FORM_DATA, COLUMN_NAME_ORIGINAL_TEMPLATE_URI,
              COLUMN_NAME_NAME
            }, new String[0], new String[0], null, null, null);
  }

  @Override
  protected PageArchiveData createObjectFromResultSet(
          IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Values are read by position, not by name: 1 PageArchiveId, 2 PageElementId, 3 UserId, 4
    // UserName, 5 TaskId, 6 SubmitTimestamp, 7 PageContent, 8 PageContentType, 9 FormData, 10
    // OriginalTemplateUri, 11 Name, and they reach the PageArchiveData constructor in that
    // sequence.
    return new PageArchiveData(
            database.getLong(result, 1),
            database.getLong(result, 2),
            database.getLong(result, 3),
            database.getString(result, 4, true, false),
            database.getLong(result, 5),
            database.getDate(result, 6, false),
            database.getClob(result, 7, false, false),
            database.getString(result, 8, false, false),
            database.getClob(result, 9, false, false),
            database.getString(result, 10, false, false),
            database.getString(result, 11, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          PageArchiveData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Positions 1 to 10 follow the column array without its first entry, so each index is one
    // lower than in the insert method; the statement's placeholders must come in this order.
    database.setLong(stmt, 1, data.getPageElementId(),
            "IWA_PageArchive.PageElementId");
    database.setLong(stmt, 2, data.getUserId(), "IWA_PageArchive.UserId");
    // UserName is the only column here read and written with a true first flag; each write's flags
    // match its read, so change both sides together.
    database.setString(stmt, 3, data.getUserName(), true, false, false, 200,
            "IWA_PageArchive.UserName");
    database.setLong(stmt, 4, data.getTaskId(), "IWA_PageArchive.TaskId");
    database.setDate(stmt, 5, data.getSubmitTimestamp(), false,
            "IWA_PageArchive.SubmitTimestamp");
    database.setClob(stmt, 6, data.getPageContent(), false, false,
            "IWA_PageArchive.PageContent");
    database.setString(stmt, 7, data.getPageContentType(), false, false, false,
            255, "IWA_PageArchive.PageContentType");
    database.setClob(stmt, 8, data.getFormData(), false, false,
            "IWA_PageArchive.FormData");
    database.setString(stmt, 9, data.getOriginalTemplateUri(), false, false,
            false, 500, "IWA_PageArchive.OriginalTemplateUri");
    database.setString(stmt, 10, data.getName(), false, false, false, 200,
            "IWA_PageArchive.Name");
    // The primary key is bound last, at 11, after all the columns it identifies.
    database.setLong(stmt, 11, data.getPageArchiveId(),
            "IWA_PageArchive.PageArchiveId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          PageArchiveData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Binds all eleven columns at the positions they are read from, with the key first.
    database.setLong(stmt, 1, data.getPageArchiveId(),
            "IWA_PageArchive.PageArchiveId");
    database.setLong(stmt, 2, data.getPageElementId(),
            "IWA_PageArchive.PageElementId");
    database.setLong(stmt, 3, data.getUserId(), "IWA_PageArchive.UserId");
    database.setString(stmt, 4, data.getUserName(), true, false, false, 200,
            "IWA_PageArchive.UserName");
    database.setLong(stmt, 5, data.getTaskId(), "IWA_PageArchive.TaskId");
    database.setDate(stmt, 6, data.getSubmitTimestamp(), false,
            "IWA_PageArchive.SubmitTimestamp");
    database.setClob(stmt, 7, data.getPageContent(), false, false,
            "IWA_PageArchive.PageContent");
    database.setString(stmt, 8, data.getPageContentType(), false, false, false,
            255, "IWA_PageArchive.PageContentType");
    database.setClob(stmt, 9, data.getFormData(), false, false,
            "IWA_PageArchive.FormData");
    database.setString(stmt, 10, data.getOriginalTemplateUri(), false, false,
            false, 500, "IWA_PageArchive.OriginalTemplateUri");
    database.setString(stmt, 11, data.getName(), false, false, false, 200,
            "IWA_PageArchive.Name");
  }

  /**
   * Passes a null transaction; declaring only SQLException compiles only because
   * PersistencyException is unchecked.
   */
  @Override
  protected PageArchiveData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Both write overloads delegate the same way and declare no exceptions.
   */
  @Override
  protected void writeDataToUpdateStatement(PageArchiveData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(PageArchiveData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
