/*
 * Maps rows of the IWA_CaseLocalized table to CaseLocalizedData objects and back. Each row carries
 * one language's Name and Description for a case and refers to that case through its CaseId parent
 * key. The constructor declares five columns for the generic base class. The reader builds an
 * object by column name, and the two writers bind the same values by position.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.CaseLocalizedData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseLocalizedData extends DatabaseTableClassPersistencyService<CaseLocalizedData>
{
  public static final String TABLENAME = "IWA_CaseLocalized";
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseLocalizedId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * Uses the same "CaseId" name as the primary key column of IWA_Case. The same name string is
   * also held by COLUMN_NAME_CASE_ID below.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  /**
   * Holds the same name as PRIMARY_KEY_COLUMN_NAME, so both ColumnName constants describe the same
   * column.
   */
  private static final String COLUMN_NAME_CASE_LOCALIZED_ID = "CaseLocalizedId";
  public static final ColumnName COLUMN_CASE_LOCALIZED_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_LOCALIZED_ID);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  /**
   * Description is the only CLOB column and is handled through getClob and setClob rather than the
   * string methods.
   */
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  
  /**
   * Declares the columns in the order primary key, parent key, LanguageId, Name, Description. The
   * insert binding follows this order exactly.
   */
  public DbCaseLocalizedData(DatabasePersistencyService database)
  {
    super(database, CaseLocalizedData.class,
      new Table(TABLENAME, KeyType.LONG, Arrays.asList(new TableColumn[] {
        new TableColumn(
          PRIMARY_KEY_COLUMN,
          TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(
          PARENT_FOREIGN_KEY_COLUMN,
          TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
        new TableColumn(
          COLUMN_LANGUAGE_ID,
          TableColumn.Type.BIGINT),
        new TableColumn(
          COLUMN_NAME,
          TableColumn.Type.VARCHAR),
        new TableColumn(
          COLUMN_DESCRIPTION,
          TableColumn.Type.CLOB)})));
  }
  
  @Override
  protected CaseLocalizedData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Name is read with flags (false, true) and written with (false, true, true, 200), which
    // differs from the string columns in DbCaseData. Keep reading and writing consistent when
    // changing either.
    return new CaseLocalizedData(
      database.getLong(result, COLUMN_NAME_CASE_LOCALIZED_ID),
      database.getLong(result, COLUMN_NAME_CASE_ID),
      database.getLong(result, COLUMN_NAME_LANGUAGE_ID),
      database.getString(result, COLUMN_NAME_NAME, false, true),
      database.getClob(result, COLUMN_NAME_DESCRIPTION, false, false));
  }
  
  /**
   * Binds the four non-key values at positions 1 to 4 and the primary key last at 5, one position
   * after the insert's last value.
   */
  @Override
  protected void writeDataToUpdateStatement(CaseLocalizedData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    database.setString(stmt, 3, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt, 4, data.getDescription(), false, false, COLUMN_DESCRIPTION);
    // The key index must follow the final non-key binding; a new column moves it to 6.
    database.setLong(stmt, 5, data.getCaseLocalizedId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the primary key first and the rest in declaration order, so every value here sits one
   * position higher than in the update.
   */
  @Override
  protected void writeDataToInsertStatement(CaseLocalizedData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getCaseLocalizedId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    database.setString(stmt, 4, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt, 5, data.getDescription(), false, false, COLUMN_DESCRIPTION);
  }
}
