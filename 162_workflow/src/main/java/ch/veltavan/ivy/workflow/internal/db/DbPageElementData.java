/*
 * Maps rows of the IWA_PageElement table to PageElementData objects and back through
 * DatabaseTableClassPersistencyService, with the LONG key PageElementId and no parent key. Reading
 * takes result columns 1 to 5 in the order of the constructor's column array, and insert binds the
 * same five columns in that order. Update binds the four non-key columns first and the key at
 * position 5. The overloads without a transaction pass null.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.PageElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbPageElementData extends
        DatabaseTableClassPersistencyService<PageElementData>
{
  public final static String TABLENAME = "IWA_PageElement";
  public final static String QUERY_TABLENAME = "IWA_PageElement";
  private final static String PREFIX_TABLENAME = "IWA_";
  private final static String PRIMARY_KEY_COLUMN_NAME = "PageElementId";
  /**
   * Names the same column as COLUMN_PAGE_ELEMENT_ID; that name also matches the parent key column
   * declared by DbPageArchiveData.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(
          QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  // column definitions
  private final static String COLUMN_NAME_PAGE_ELEMENT_ID = "PageElementId";
  public final static ColumnName COLUMN_PAGE_ELEMENT_ID = new ColumnName(
          QUERY_TABLENAME, COLUMN_NAME_PAGE_ELEMENT_ID);
  private final static String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public final static ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(
          QUERY_TABLENAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);
  private final static String COLUMN_NAME_PID = "PID";
  public final static ColumnName COLUMN_PID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_PID);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_NAME);
  private final static String COLUMN_NAME_PAGE_ARCHIVE_ENABLED = "PageArchiveEnabled";
  public final static ColumnName COLUMN_PAGE_ARCHIVE_ENABLED = new ColumnName(
          QUERY_TABLENAME, COLUMN_NAME_PAGE_ARCHIVE_ENABLED);

  public DbPageElementData(DatabasePersistencyService database)
  {
    // Passes null where DbPageArchiveData passes its parent key name; the order of the array fixes
    // the read and insert positions below.
    super(database, PageElementData.class, PREFIX_TABLENAME, QUERY_TABLENAME,
            TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, null,
            new String[]
            {
              COLUMN_NAME_PAGE_ELEMENT_ID, COLUMN_NAME_PROCESS_MODEL_VERSION_ID,
              COLUMN_NAME_PID, COLUMN_NAME_NAME,
              COLUMN_NAME_PAGE_ARCHIVE_ENABLED
            }, new String[0], new String[0], null, null, null);
  }

  @Override
  protected PageElementData createObjectFromResultSet(
          IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // PID at 3 and Name at 4 are read with flags false, true, matching the false, true, false used
    // when writing them; PageArchiveEnabled at 5 goes through the native boolean accessor.
    return new PageElementData(
            database.getLong(result, 1),
            database.getLong(result, 2),
            database.getString(result, 3, false, true),
            database.getString(result, 4, false, true),
            database.getNativeBoolean(result, 5));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          PageElementData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Update moves each non-key column one position down from insert, for example
    // ProcessModelVersionId to 1 instead of 2 and PageArchiveEnabled to 4 instead of 5, which
    // leaves 5 for the key.
    database.setLong(stmt, 1, data.getProcessModelVersionId(),
            "IWA_PageElement.ProcessModelVersionId");
    database.setString(stmt, 2, data.getPID(), false, true, false, 200,
            "IWA_PageElement.PID");
    database.setString(stmt, 3, data.getName(), false, true, false, 200,
            "IWA_PageElement.Name");
    database.setNativeBoolean(stmt, 4, data.getPageArchiveEnabled(),
            "IWA_PageElement.PageArchiveEnabled");
    database.setLong(stmt, 5, data.getPageElementId(),
            "IWA_PageElement.PageElementId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          PageElementData data, PreparedStatement stmt)
          throws PersistencyException
  {
    // Insert positions equal the read positions, with the key first.
    database.setLong(stmt, 1, data.getPageElementId(),
            "IWA_PageElement.PageElementId");
    database.setLong(stmt, 2, data.getProcessModelVersionId(),
            "IWA_PageElement.ProcessModelVersionId");
    database.setString(stmt, 3, data.getPID(), false, true, false, 200,
            "IWA_PageElement.PID");
    database.setString(stmt, 4, data.getName(), false, true, false, 200,
            "IWA_PageElement.Name");
    database.setNativeBoolean(stmt, 5, data.getPageArchiveEnabled(),
            "IWA_PageElement.PageArchiveEnabled");
  }

  /**
   * Passes a null transaction; declaring only SQLException compiles because PersistencyException
   * is unchecked.
   */
  @Override
  protected PageElementData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * The write overloads delegate the same way and declare no exceptions.
   */
  @Override
  protected void writeDataToUpdateStatement(PageElementData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(PageElementData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
