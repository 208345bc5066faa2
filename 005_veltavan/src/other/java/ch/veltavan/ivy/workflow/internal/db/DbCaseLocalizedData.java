/*
 * Maps rows of table IWA_CaseLocalized to CaseLocalizedData objects and back, supplying the hooks
 * that DatabaseTableClassPersistencyService calls. The constructor hands the base class a Table
 * description with five columns: a long primary key, the parent CaseId key, a language id, a name
 * and a description. The three overridden methods either read one row into a new object or bind an
 * object's fields to a prepared insert or update statement. Reading goes by column name and
 * writing goes by parameter position, so each write method must bind its values in the order its
 * statement's placeholders expect.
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

/**
 * Database object for CaseLocalized
 *
 */
public class DbCaseLocalizedData extends DatabaseTableClassPersistencyService<CaseLocalizedData>
{
  /**
   * Name of the table in the database (value "IWA_CaseLocalized")
   */
  public final static String TABLENAME = "IWA_CaseLocalized";
  
  /**
   * Name of primary key column in database
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "CaseLocalizedId"; 
  /**
   * Names the same column, CaseLocalizedId, as COLUMN_CASE_LOCALIZED_ID below; the table
   * description and both write methods use this constant, and the read path uses its name string.
   */
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * Name of parent foreign key column CASE in database
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId"; 
  /**
   * Names the same column as COLUMN_CASE_ID; only this constant appears in the table description
   * and the write methods.
   */
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  /***
   * Name of column CaseLocalizedId in database
   */ 
  private final static String COLUMN_NAME_CASE_LOCALIZED_ID = "CaseLocalizedId";
  public final static ColumnName COLUMN_CASE_LOCALIZED_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_LOCALIZED_ID);
  
  /***
   * Name of column CaseId in database
   */ 
  private final static String COLUMN_NAME_CASE_ID = "CaseId";
  public final static ColumnName COLUMN_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  
  /***
   * Name of column LanguageId in database
   */ 
  private final static String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public final static ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_ID);
  
  /***
   * Name of column Name in database
   */ 
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  
  /***
   * Name of column Description in database
   */ 
  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  
  /**
   * Initializes this DbCaseLocalizedData for the given database
   * 
   * @param database the database to work with
   */
  public DbCaseLocalizedData(DatabasePersistencyService database)
  {
    // Declares five columns, listing the key and CaseId once each through PRIMARY_KEY_COLUMN and
    // PARENT_FOREIGN_KEY_COLUMN. Only Name carries CONVERT_EMPTY_STRING_TO_NULL, and Description
    // is the one CLOB.
    super(database, CaseLocalizedData.class,
    new Table( TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn( PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
      
      
      new TableColumn( PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY ),
      
      new TableColumn( COLUMN_LANGUAGE_ID , TableColumn.Type.BIGINT ),
      new TableColumn( COLUMN_NAME , TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL  ),
      new TableColumn( COLUMN_DESCRIPTION , TableColumn.Type.CLOB )
    )));
  }

  @Override
  protected CaseLocalizedData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Each field is fetched by column name, so the select list order does not matter here, but the
    // arguments must follow the CaseLocalizedData constructor: key, case id, language id, name,
    // description.
    return new CaseLocalizedData(
      database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
      database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
      database.getLong(result, COLUMN_NAME_LANGUAGE_ID),
      database.getString(result, COLUMN_NAME_NAME, false, true),
      database.getClob(result, COLUMN_NAME_DESCRIPTION, false, false)
  );
  }
  /**
   * Binds the four data columns first and the key last: CaseId at 1, LanguageId at 2, Name at 3,
   * Description at 4, key at 5. The update statement's placeholders must follow this order, and
   * moving one line shifts every later position.
   */
  @Override
  protected void writeDataToUpdateStatement(CaseLocalizedData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1!
    int i=1;

    	
   	database.setLong(stmt, i++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, i++, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    // Uses the same flags and the number 200 as the insert path, so a name is bound identically
    // for new and changed rows; change both places together.
    database.setString(stmt, i++, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt, i++, data.getDescription(), false, false, COLUMN_DESCRIPTION);
    // The key is bound last, as parameter 5, after every data column.
    database.setLong(stmt, i++, data.getCaseLocalizedId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Unlike the update, binds the key first and then the same four data columns in the same
   * relative order: key 1, CaseId 2, LanguageId 3, Name 4, Description 5, which matches the column
   * order declared in the constructor.
   */
  @Override
  protected void writeDataToInsertStatement(CaseLocalizedData data, PreparedStatement stmt)
  {
    // Number of column in sql statement starts with 1! 
    int i=1;

    // The key value comes from the object itself, so the object must already hold its id when this
    // insert is bound.
    database.setLong(stmt, i++, data.getCaseLocalizedId(), PRIMARY_KEY_COLUMN);
    
   	database.setLong(stmt, i++, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, i++, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    database.setString(stmt, i++, data.getName(), false, true, true, 200, COLUMN_NAME);
    // Description is bound with the same flags the read path passes to getClob.
    database.setClob(stmt, i++, data.getDescription(), false, false, COLUMN_DESCRIPTION);
  }
}
