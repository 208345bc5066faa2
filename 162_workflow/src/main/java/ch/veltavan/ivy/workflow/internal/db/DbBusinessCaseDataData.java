/*
 * Maps BusinessCaseDataData objects to and from rows of IWA_BusinessCaseData, a table keyed by a
 * string id with an object type and a numeric business case id. The constructor hands the table
 * layout to the base class. createObjectFromResultSet turns one row into an object. The two write
 * methods bind the same three values to a prepared statement, but in a different parameter order
 * for update than for insert.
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

/**
 * This class is a database representation of the object class {@link BusinessCaseDataData}.
 * 
 */
public class DbBusinessCaseDataData extends DatabaseTableClassPersistencyService<BusinessCaseDataData>
{
  /** The datastore tablename */
  public static final String TABLENAME = "IWA_BusinessCaseData";

  /** The datastore tables primary key column name */
  private static final String PRIMARY_KEY_COLUMN_NAME = "BusinessDataId";

  /** The datastore tables primary key column */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /** The datastore column name for &quot;BusinessDataId&quot; */
  private final static String COLUMN_NAME_BUSINESS_DATA_ID = "BusinessDataId";

  /** The datastore column &quot;BusinessDataId&quot; */
  public static final ColumnName COLUMN_BUSINESS_DATA_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_DATA_ID);

  /** The datastore column name for &quot;ObjectType&quot; */
  private final static String COLUMN_NAME_OBJECT_TYPE = "ObjectType";

  /** The datastore column &quot;ObjectType&quot; */
  public static final ColumnName COLUMN_OBJECT_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_OBJECT_TYPE);

  /** The datastore column name for &quot;BusinessCaseId&quot; */
  private final static String COLUMN_NAME_BUSINESS_CASE_ID = "BusinessCaseId";

  /** The datastore column &quot;BusinessCaseId&quot; */
  public static final ColumnName COLUMN_BUSINESS_CASE_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CASE_ID);

  /**
   * Constructor.
   * 
   * @param database database manager
   */
  public DbBusinessCaseDataData(DatabasePersistencyService database)
  {
    // BusinessDataId is declared only once, as the VARCHAR primary key, since PRIMARY_KEY_COLUMN
    // and COLUMN_BUSINESS_DATA_ID name the same column. KeyType.STRING matches that key type,
    // while the business case id is stored as BIGINT.
    super(database,
        BusinessCaseDataData.class,

        new Table(TABLENAME, KeyType.STRING,

            Arrays.asList(                  
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.VARCHAR, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(COLUMN_OBJECT_TYPE, TableColumn.Type.VARCHAR)
                ,new TableColumn(COLUMN_BUSINESS_CASE_ID, TableColumn.Type.BIGINT)
                
                )));
  }

  @Override
  protected BusinessCaseDataData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {    
    // Columns are read by their plain names rather than the qualified ColumnName constants. The
    // constructor arguments must stay in the order id, object type, business case id.
    BusinessCaseDataData newDbObject = new BusinessCaseDataData(
                
                
                database.getString(result, COLUMN_NAME_BUSINESS_DATA_ID, false, false),
                database.getString(result, COLUMN_NAME_OBJECT_TYPE, false, false),
                database.getLong(result, COLUMN_NAME_BUSINESS_CASE_ID)
                

                );
    
    
    
    
    
    
    
    return newDbObject;
  } // of createObjectFromResultSet

  /**
   * The indexes here must match the placeholder order of the update statement this receives, which
   * has the two data columns first and the key last.
   */
  @Override
  protected void writeDataToUpdateStatement(BusinessCaseDataData data, PreparedStatement stmt)
  {
    // The limits of 255 for the object type and 100 for the key are also used in
    // writeDataToInsertStatement, so a change to one must be made in both.
    database.setString(stmt, 1, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    database.setLong(stmt, 2,data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    // The key is bound at the last index, 3, after both data columns.
    database.setString(stmt, 3,data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
    
    
    
  }

  /**
   * The insert order is key, object type, business case id, the same order as the table's column
   * list in the constructor.
   */
  @Override
  protected void writeDataToInsertStatement(BusinessCaseDataData data, PreparedStatement stmt)
  {
    database.setString(stmt, 1,data.getBusinessDataId(), false, false, false, 100, PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getObjectType(), false, false, false, 255, COLUMN_OBJECT_TYPE);
    // The business case id goes to index 3 here but to index 2 in the update method.
    database.setLong(stmt, 3,data.getBusinessCaseId(), COLUMN_BUSINESS_CASE_ID);
    
  }

}// of DbBusinessCaseDataData
