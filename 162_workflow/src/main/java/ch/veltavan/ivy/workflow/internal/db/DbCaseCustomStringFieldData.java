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

/**
 * This class is a database representation of the object class {@link CaseCustomStringFieldData}.
 * 
 */
public class DbCaseCustomStringFieldData extends DatabaseTableClassPersistencyService<CaseCustomStringFieldData>
{
  /** The datastore tablename */
  public static final String TABLENAME = "IWA_CaseCustomStringField";

  /** The datastore tables primary key column name */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomStringFieldId";

  /** The datastore tables primary key column */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /** The datastore tables parent foreign key column name */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";

  /** The datastore tables parent foreign key column */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** The datastore column name for &quot;CaseCustomStringFieldId&quot; */
  private final static String COLUMN_NAME_CASE_CUSTOM_STRING_FIELD_ID = "CaseCustomStringFieldId";

  /** The datastore column &quot;CaseCustomStringFieldId&quot; */
  public static final ColumnName COLUMN_CASE_CUSTOM_STRING_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_CUSTOM_STRING_FIELD_ID);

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
  public DbCaseCustomStringFieldData(DatabasePersistencyService database)
  {
    // This table has the same layout as the other case field tables: keyed by a long, with CaseId
    // as parent key. Here Value is a VARCHAR. PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID both
    // name "CaseId". The primary key constant and COLUMN_CASE_CUSTOM_STRING_FIELD_ID name the same
    // id column, so rename each pair together.
    super(database,
        CaseCustomStringFieldData.class,

        new Table(TABLENAME, KeyType.LONG,

            Arrays.asList(
                
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                
                new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR)
                ,new TableColumn(COLUMN_VALUE, TableColumn.Type.VARCHAR)
                )));
  }

  @Override
  protected CaseCustomStringFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {    
    // Columns are read by name, so the table order does not matter here. The constructor arguments
    // are positional: id, case id, name, value.
    CaseCustomStringFieldData newDbObject = new CaseCustomStringFieldData(database.getLong(result, COLUMN_NAME_CASE_CUSTOM_STRING_FIELD_ID),
                database.getLong(result, COLUMN_NAME_CASE_ID),                
                database.getString(result, COLUMN_NAME_NAME, false, false),
                database.getString(result, COLUMN_NAME_VALUE, false, false)

                );
    
    
    
    
    
    
    
    return newDbObject;
  } // of createObjectFromResultSet

  @Override
  protected void writeDataToUpdateStatement(CaseCustomStringFieldData data, PreparedStatement stmt)
  {
    // CaseId is bound first and the key last, at index 4. The update therefore rewrites the parent
    // column along with Name and Value.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    // Value allows 2000 characters, against 200 for Name. The insert passes the same limits, so
    // change both methods together.
    database.setString(stmt, 3, data.getValue(), false, false, false, 2000, COLUMN_VALUE);
    database.setLong(stmt, 4, data.getCaseCustomStringFieldId(), PRIMARY_KEY_COLUMN);
    
  }

  @Override
  protected void writeDataToInsertStatement(CaseCustomStringFieldData data, PreparedStatement stmt)
  {
    // Indexes follow the constructor's column list: key, CaseId, Name, Value. Reordering that list
    // means renumbering this method and the update.
    database.setLong(stmt, 1, data.getCaseCustomStringFieldId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt, 4, data.getValue(), false, false, false, 2000, COLUMN_VALUE);
    
  }

}// of DbCaseCustomStringFieldData
