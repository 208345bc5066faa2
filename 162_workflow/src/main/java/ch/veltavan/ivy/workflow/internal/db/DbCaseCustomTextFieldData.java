package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.CaseCustomTextFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * This class is a database representation of the object class {@link CaseCustomTextFieldData}.
 * 
 */
public class DbCaseCustomTextFieldData extends DatabaseTableClassPersistencyService<CaseCustomTextFieldData>
{
  /** The datastore tablename */
  public static final String TABLENAME = "IWA_CaseCustomTextField";

  /** The datastore tables primary key column name */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseCustomTextFieldId";

  /** The datastore tables primary key column */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /** The datastore tables parent foreign key column name */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";

  /** The datastore tables parent foreign key column */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** The datastore column name for &quot;CaseCustomTextFieldId&quot; */
  private final static String COLUMN_NAME_CASE_CUSTOM_TEXT_FIELD_ID = "CaseCustomTextFieldId";

  /** The datastore column &quot;CaseCustomTextFieldId&quot; */
  public static final ColumnName COLUMN_CASE_CUSTOM_TEXT_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_CUSTOM_TEXT_FIELD_ID);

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
  public DbCaseCustomTextFieldData(DatabasePersistencyService database)
  {
    // This table has the same layout as the other case field tables: keyed by a long, with CaseId
    // as parent key. Here Value is a CLOB. PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID both name
    // "CaseId". The primary key constant and COLUMN_CASE_CUSTOM_TEXT_FIELD_ID name the same id
    // column, so rename each pair together.
    super(database,
        CaseCustomTextFieldData.class,

        new Table(TABLENAME, KeyType.LONG,

            Arrays.asList(
                
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                
                new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR)
                ,new TableColumn(COLUMN_VALUE, TableColumn.Type.CLOB)
                )));
  }

  @Override
  protected CaseCustomTextFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {    
    // Columns are read by name. Value comes through getClob rather than getString because the
    // column is a CLOB. The constructor arguments are positional: id, case id, name, value.
    CaseCustomTextFieldData newDbObject = new CaseCustomTextFieldData(database.getLong(result, COLUMN_NAME_CASE_CUSTOM_TEXT_FIELD_ID),
                database.getLong(result, COLUMN_NAME_CASE_ID),                
                database.getString(result, COLUMN_NAME_NAME, false, false),
                database.getClob(result, COLUMN_NAME_VALUE, false, false)

                );
    
    
    
    
    
    
    
    return newDbObject;
  } // of createObjectFromResultSet

  @Override
  protected void writeDataToUpdateStatement(CaseCustomTextFieldData data, PreparedStatement stmt)
  {
    // CaseId is bound first and the key last, at index 4. The update therefore rewrites the parent
    // column along with Name and Value.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(), false, false, false, 200, COLUMN_NAME);
    // setClob takes no length argument, unlike the 200 passed for Name. The insert binds Value the
    // same way.
    database.setClob(stmt, 3, data.getValue(), false, false, COLUMN_VALUE);
    database.setLong(stmt, 4, data.getCaseCustomTextFieldId(), PRIMARY_KEY_COLUMN);
    
  }

  @Override
  protected void writeDataToInsertStatement(CaseCustomTextFieldData data, PreparedStatement stmt)
  {
    // Indexes follow the constructor's column list: key, CaseId, Name, Value. Reordering that list
    // means renumbering this method and the update.
    database.setLong(stmt, 1, data.getCaseCustomTextFieldId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setClob(stmt, 4, data.getValue(), false, false, COLUMN_VALUE);
    
  }

}// of DbCaseCustomTextFieldData
