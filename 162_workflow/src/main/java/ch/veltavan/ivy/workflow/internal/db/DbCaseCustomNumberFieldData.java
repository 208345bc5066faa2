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

/**
 * This class is a database representation of the object class {@link CaseCustomNumberFieldData}.
 * 
 */
public class DbCaseCustomNumberFieldData extends DatabaseTableClassPersistencyService<CaseCustomNumberFieldData>
{
  /** The datastore tablename */
  public static final String TABLENAME = "IWA_CaseCustomNumberField";

  /** The datastore tables primary key column name */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomNumberFieldId";

  /** The datastore tables primary key column */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /** The datastore tables parent foreign key column name */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";

  /** The datastore tables parent foreign key column */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** The datastore column name for &quot;CaseCustomNumberFieldId&quot; */
  private final static String COLUMN_NAME_CASE_CUSTOM_NUMBER_FIELD_ID = "CaseCustomNumberFieldId";

  /** The datastore column &quot;CaseCustomNumberFieldId&quot; */
  public static final ColumnName COLUMN_CASE_CUSTOM_NUMBER_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_CUSTOM_NUMBER_FIELD_ID);

  /** The datastore column name for &quot;CaseId&quot; */
  private final static String COLUMN_NAME_CASE_ID = "CaseId";

  /** The datastore column &quot;CaseId&quot; */
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);

  /** The datastore column name for &quot;Name&quot; */
  private final static String COLUMN_NAME_NAME = "Name";

  /** The datastore column &quot;Name&quot; */
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  /** The datastore column name for &quot;Value&quot; */
  private final static String COLUMN_NAME_VALUE = "Value";

  /** The datastore column &quot;Value&quot; */
  public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);

  /**
   * Constructor.
   * 
   * @param database database manager
   */
  public DbCaseCustomNumberFieldData(DatabasePersistencyService database)
  {
    // The table is keyed by a long, and each row points to its case through CaseId, marked as
    // parent key. PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID both name "CaseId". The primary key
    // constant and COLUMN_CASE_CUSTOM_NUMBER_FIELD_ID both name the same id column. A rename must
    // change both constants of each pair.
    super(database,
        CaseCustomNumberFieldData.class,

        new Table(TABLENAME, KeyType.LONG,

            Arrays.asList(
                
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                
                new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR)
                ,new TableColumn(COLUMN_VALUE, TableColumn.Type.DECIMAL)
                )));
  }

  @Override
  protected CaseCustomNumberFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {    
    // Columns are read by name, so reading does not depend on the table order. The constructor
    // arguments are positional: id, case id, name, value.
    CaseCustomNumberFieldData newDbObject = new CaseCustomNumberFieldData(database.getLong(result, COLUMN_NAME_CASE_CUSTOM_NUMBER_FIELD_ID),
                database.getLong(result, COLUMN_NAME_CASE_ID),                
                database.getString(result, COLUMN_NAME_NAME, false, false),
                database.getNumber(result, COLUMN_NAME_VALUE, false)

                );
    
    
    
    
    
    
    
    return newDbObject;
  } // of createObjectFromResultSet

  @Override
  protected void writeDataToUpdateStatement(CaseCustomNumberFieldData data, PreparedStatement stmt)
  {
    // CaseId is bound first and the key last, at index 4. The update therefore writes the parent
    // column as well, not only Name and Value.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    // The insert passes the same 30 and 10 here and the same 200 for Name. Keep both methods in
    // step with each other and with the DECIMAL column.
    database.setNumber(stmt, 3, data.getValue(), false, 30, 10, COLUMN_VALUE);
    database.setLong(stmt, 4, data.getCaseCustomNumberFieldId(), PRIMARY_KEY_COLUMN);
    
  }

  @Override
  protected void writeDataToInsertStatement(CaseCustomNumberFieldData data, PreparedStatement stmt)
  {
    // Indexes follow the constructor's column list: key, CaseId, Name, Value. Renumber here and in
    // the update if that list changes.
    database.setLong(stmt, 1, data.getCaseCustomNumberFieldId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setNumber(stmt, 4, data.getValue(), false, 30, 10, COLUMN_VALUE);
    
  }

}// of DbCaseCustomNumberFieldData
