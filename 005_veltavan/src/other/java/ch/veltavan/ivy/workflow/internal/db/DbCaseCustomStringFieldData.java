/*
 * Persists CaseCustomStringFieldData in IWA_CaseCustomStringField, where each row is a named
 * string value attached to a case. The table description gives a long primary key and a CaseId
 * column flagged as the parent key, so rows belong to their case. createObjectFromResultSet
 * rebuilds a row by column name. The insert and update binders fill positional parameters in the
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
import ch.veltavan.ivy.workflow.internal.data.CaseCustomStringFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseCustomStringFieldData extends DatabaseTableClassPersistencyService<CaseCustomStringFieldData>
{
  public static final String TABLENAME = "IWA_CaseCustomStringField";
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomStringFieldId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName("IWA_CaseCustomStringField", "CaseCustomStringFieldId");
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName("IWA_CaseCustomStringField", "CaseId");
  private static final String COLUMN_NAME_CASE_CUSTOM_STRING_FIELD_ID = "CaseCustomStringFieldId";
  public static final ColumnName COLUMN_CASE_CUSTOM_STRING_FIELD_ID = new ColumnName("IWA_CaseCustomStringField", "CaseCustomStringFieldId");
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName("IWA_CaseCustomStringField", "CaseId");
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName("IWA_CaseCustomStringField", "Name");
  private static final String COLUMN_NAME_VALUE = "Value";
  public static final ColumnName COLUMN_VALUE = new ColumnName("IWA_CaseCustomStringField", "Value");

  public DbCaseCustomStringFieldData(DatabasePersistencyService database)
  {
    // The insert binder follows this column order. Unlike the number-field table, Value is
    // declared as VARCHAR here, and CaseId carries the PARENT_KEY option.
    super(database, CaseCustomStringFieldData.class, new Table("IWA_CaseCustomStringField", KeyType.LONG, 
      Arrays.asList(new TableColumn[] { 
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY), 
      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY), 
      new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR), 
      new TableColumn(COLUMN_VALUE, TableColumn.Type.VARCHAR) })));
  }

  protected CaseCustomStringFieldData createObjectFromResultSet(ResultSet result)
    throws PersistencyException, SQLException
  {
    // Reads both Name and Value with getString, passing the same flags to each. The field id and
    // the case id come back as longs.
    return new CaseCustomStringFieldData(this.database.getLong(result, "CaseCustomStringFieldId"), this.database.getLong(result, "CaseId"), this.database.getString(result, "Name", false, false), this.database.getString(result, "Value", false, false));
  }

  /**
   * Update binds CaseId, Name and Value at positions 1 to 3 and the field id last at 4. This is
   * the declared column order with the primary key moved to the end.
   */
  protected void writeDataToUpdateStatement(CaseCustomStringFieldData data, PreparedStatement stmt)
  {
    this.database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    this.database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    // Value allows up to 2000 and Name up to 200, the same limits as on insert; keep both binders
    // in step when changing either limit.
    this.database.setString(stmt, 3, data.getValue(), false, false, false, 2000, COLUMN_VALUE);
    this.database.setLong(stmt, 4, data.getCaseCustomStringFieldId(), PRIMARY_KEY_COLUMN);
  }

  protected void writeDataToInsertStatement(CaseCustomStringFieldData data, PreparedStatement stmt)
  {
    // Insert binds in the declared column order: the field id at 1, the case id at 2, the name at
    // 3, the value at 4. A mismatch with the table's column list stores values in the wrong
    // columns.
    this.database.setLong(stmt, 1, data.getCaseCustomStringFieldId(), PRIMARY_KEY_COLUMN);
    this.database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    this.database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
    this.database.setString(stmt, 4, data.getValue(), false, false, false, 2000, COLUMN_VALUE);
  }
}
