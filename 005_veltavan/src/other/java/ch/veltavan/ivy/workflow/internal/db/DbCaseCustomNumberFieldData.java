/*
 * Persists CaseCustomNumberFieldData in IWA_CaseCustomNumberField, where each row is a named
 * DECIMAL value attached to a case. The table description gives a long primary key and a CaseId
 * column flagged as the parent key, which ties each row to its case. createObjectFromResultSet
 * rebuilds rows by column name. The insert and update binders fill positional parameters in the
 * order the superclass's statements expect.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomNumberFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseCustomNumberFieldData extends DatabaseTableClassPersistencyService<CaseCustomNumberFieldData>
{
  public static final String TABLENAME = "IWA_CaseCustomNumberField";
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomNumberFieldId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName("IWA_CaseCustomNumberField", "CaseCustomNumberFieldId");
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName("IWA_CaseCustomNumberField", "CaseId");
  private static final String COLUMN_NAME_CASE_CUSTOM_NUMBER_FIELD_ID = "CaseCustomNumberFieldId";
  public static final ColumnName COLUMN_CASE_CUSTOM_NUMBER_FIELD_ID = new ColumnName("IWA_CaseCustomNumberField", "CaseCustomNumberFieldId");
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName("IWA_CaseCustomNumberField", "CaseId");
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName("IWA_CaseCustomNumberField", "Name");
  private static final String COLUMN_NAME_VALUE = "Value";
  public static final ColumnName COLUMN_VALUE = new ColumnName("IWA_CaseCustomNumberField", "Value");

  public DbCaseCustomNumberFieldData(DatabasePersistencyService database)
  {
    // The insert binder follows this column order. CaseId is marked PARENT_KEY rather than being
    // declared as an ordinary column.
    super(database, CaseCustomNumberFieldData.class, new Table("IWA_CaseCustomNumberField", KeyType.LONG, 
      Arrays.asList(new TableColumn[] { 
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY), 
      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY), 
      new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR), 
      new TableColumn(COLUMN_VALUE, TableColumn.Type.DECIMAL) })));
  }

  protected CaseCustomNumberFieldData createObjectFromResultSet(ResultSet result)
    throws PersistencyException, SQLException
  {
    // Reads Value with getNumber to match the DECIMAL column. The field id and the case id come
    // back as longs, and Name as a string.
    return new CaseCustomNumberFieldData(this.database.getLong(result, "CaseCustomNumberFieldId"), this.database.getLong(result, "CaseId"), this.database.getString(result, "Name", false, false), this.database.getNumber(result, "Value", false));
  }

  /**
   * Update binds CaseId, Name and Value at positions 1 to 3 and the field id last at 4. This is
   * the declared order with the primary key moved to the end.
   */
  protected void writeDataToUpdateStatement(CaseCustomNumberFieldData data, PreparedStatement stmt)
  {
    this.database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    this.database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    // The same 30 and 10 are passed for the DECIMAL column on insert, and 200 for Name; change a
    // limit in both binders together.
    this.database.setNumber(stmt, 3, data.getValue(), false, 30, 10, COLUMN_VALUE);
    this.database.setLong(stmt, 4, data.getCaseCustomNumberFieldId(), PRIMARY_KEY_COLUMN);
  }

  protected void writeDataToInsertStatement(CaseCustomNumberFieldData data, PreparedStatement stmt)
  {
    // Insert binds in the declared column order: the field id at 1, the case id at 2, the name at
    // 3, the value at 4.
    this.database.setLong(stmt, 1, data.getCaseCustomNumberFieldId(), PRIMARY_KEY_COLUMN);
    this.database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    this.database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setNumber(stmt, 4, data.getValue(), false, 30, 10, COLUMN_VALUE);
  }
}
