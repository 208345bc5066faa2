/*
 * Maps BusinessCaseDataData objects to and from the IWA_BusinessCaseData table for the generic
 * table persistency service. The constructor describes the table to the superclass, with a string
 * primary key. createObjectFromResultSet rebuilds an object from a row by column name. The two
 * write methods bind the object's values into insert and update statements, in the positional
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
import ch.veltavan.ivy.workflow.internal.data.BusinessCaseDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbBusinessCaseDataData extends DatabaseTableClassPersistencyService<BusinessCaseDataData>
{
  public static final String TABLENAME = "IWA_BusinessCaseData";
  private static final String PRIMARY_KEY_COLUMN_NAME = "BusinessDataId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName("IWA_BusinessCaseData", "BusinessDataId");
  private static final String COLUMN_NAME_BUSINESS_DATA_ID = "BusinessDataId";
  public static final ColumnName COLUMN_BUSINESS_DATA_ID = new ColumnName("IWA_BusinessCaseData", "BusinessDataId");
  private static final String COLUMN_NAME_OBJECT_TYPE = "ObjectType";
  public static final ColumnName COLUMN_OBJECT_TYPE = new ColumnName("IWA_BusinessCaseData", "ObjectType");
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName("IWA_BusinessCaseData", "BusinessCaseId");

  public DbBusinessCaseDataData(DatabasePersistencyService database)
  {
    // Columns are listed with the key first. KeyType.STRING matches the VARCHAR primary key, and
    // BusinessCaseId is a plain BIGINT column, not a parent key.
    super(database, BusinessCaseDataData.class, new Table("IWA_BusinessCaseData", KeyType.STRING, 
      Arrays.asList(new TableColumn[] { 
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, TableColumn.Option.PRIMARY_KEY), 
      new TableColumn(COLUMN_OBJECT_TYPE, TableColumn.Type.VARCHAR), 
      new TableColumn(COLUMN_BUSINESS_CASE_ID, TableColumn.Type.BIGINT) })));
  }

  protected BusinessCaseDataData createObjectFromResultSet(ResultSet result)
    throws PersistencyException, SQLException
  {
    // Columns are read by name, so their order in the result set does not matter. The constructor
    // arguments are the id, the object type, then the business case id.
    return new BusinessCaseDataData(this.database.getString(result, "BusinessDataId", false, false), this.database.getString(result, "ObjectType", false, false), this.database.getLong(result, "BusinessCaseId"));
  }

  /**
   * Binds the non-key columns at positions 1 and 2 and the primary key at 3, which is the declared
   * column order with the key moved to the end. Swapping positions writes values into the wrong
   * columns.
   */
  protected void writeDataToUpdateStatement(BusinessCaseDataData data, PreparedStatement stmt)
  {
    this.database.setString(stmt, 1, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    this.database.setLong(stmt, 2, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    // The id keeps the same 100 limit as on insert, and the object type the same 255, so the two
    // binders stay consistent.
    this.database.setString(stmt, 3, data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds in the table's declared column order: the id at 1, the object type at 2, the business
   * case id at 3.
   */
  protected void writeDataToInsertStatement(BusinessCaseDataData data, PreparedStatement stmt)
  {
    this.database.setString(stmt, 1, data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
    this.database.setString(stmt, 2, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    this.database.setLong(stmt, 3, data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
  }
}
