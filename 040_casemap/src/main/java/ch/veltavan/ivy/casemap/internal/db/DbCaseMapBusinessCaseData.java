/*
 * Maps CaseMapBusinessCaseData objects to and from the IWA_CaseMapBusinessCase table. Each row is
 * one business case, keyed by a BIGINT id, with a case map UUID and a process model version id.
 * The constructor hands the inherited persistency service a Table description of those three
 * columns. createObjectFromResultSet turns a row back into an object. The two write methods bind
 * an object into prepared insert and update statements, with parameter positions that follow that
 * column list.
 */
package ch.veltavan.ivy.casemap.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.casemap.internal.data.CaseMapBusinessCaseData;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbCaseMapBusinessCaseData extends DatabaseTableClassPersistencyService<CaseMapBusinessCaseData>
{
  public static final String TABLENAME = "IWA_CaseMapBusinessCase";
  /**
   * PRIMARY_KEY_COLUMN and COLUMN_BUSINESS_CASE_ID both name the BusinessCaseId column. Only
   * PRIMARY_KEY_COLUMN appears in the Table and the setters, while the reader uses the plain
   * string name.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "BusinessCaseId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CASE_ID);
  private static final String COLUMN_NAME_CASE_MAP_U_U_I_D = "CaseMapUUID";
  public static final ColumnName COLUMN_CASE_MAP_U_U_I_D = new ColumnName(TABLENAME, COLUMN_NAME_CASE_MAP_U_U_I_D);
  private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);

  public DbCaseMapBusinessCaseData(DatabasePersistencyService database)
  {
    super(database, CaseMapBusinessCaseData.class, new Table(TABLENAME, KeyType.LONG,
            Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
        new TableColumn(COLUMN_CASE_MAP_U_U_I_D, TableColumn.Type.VARCHAR),
        new TableColumn(COLUMN_PROCESS_MODEL_VERSION_ID, TableColumn.Type.BIGINT))));
  }
  
  @Override
  protected CaseMapBusinessCaseData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Each column is read by its name, so the column order in the row does not matter. The three
    // arguments are positional and must follow the parameter order of the CaseMapBusinessCaseData
    // constructor.
    return new CaseMapBusinessCaseData(database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID), 
      database.getString(result, COLUMN_NAME_CASE_MAP_U_U_I_D, false, false), 
      database.getLong(result, COLUMN_NAME_PROCESS_MODEL_VERSION_ID));
  }

  @Override
  protected void writeDataToUpdateStatement(CaseMapBusinessCaseData data, PreparedStatement stmt)
  {
    // The key is bound last, at index 3, after the two data columns, while the insert method binds
    // it first. Keep both numberings in step with the column list given in the constructor.
    database.setString(stmt, 1, data.getCaseMapUUID(), false, false, false, 36, COLUMN_CASE_MAP_U_U_I_D);
    database.setLong(stmt, 2, data.getProcessModelVersionId(), COLUMN_PROCESS_MODEL_VERSION_ID);
    database.setLong(stmt, 3, data.getBusinessCaseId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(CaseMapBusinessCaseData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getBusinessCaseId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getCaseMapUUID(), false, false, false, 36, COLUMN_CASE_MAP_U_U_I_D);
    database.setLong(stmt, 3, data.getProcessModelVersionId(), COLUMN_PROCESS_MODEL_VERSION_ID);
  }

}
