/*
 * Maps rows of IWA_GlobalVariable to GlobalVariableData objects and back. Rows are keyed by a long
 * GlobalVariableId and linked to their application through ApplicationId. Each row also carries
 * two more long references, ParentGlobalVariableId and EnvironmentId, along with a name, a CLOB
 * description and a value. The constructor registers the seven columns with the base class, and
 * createObjectFromResultSet reads them by the same positions. The insert writer binds the key
 * first and the update writer binds it last, and the transaction-less overloads forward with null.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.GlobalVariableData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbGlobalVariableData extends DatabaseTableClassPersistencyService<GlobalVariableData>
{
  public static final String TABLENAME = "IWA_GlobalVariable";
  /**
   * Same name as TABLENAME, passed separately to the base constructor. The ColumnName constants
   * use TABLENAME only.
   */
  public static final String QUERY_TABLENAME = "IWA_GlobalVariable";
  private static final String PREFIX_TABLENAME = "IWA_";
  
  /**
   * Names the same column as COLUMN_NAME_GLOBAL_VARIABLE_ID, so PRIMARY_KEY_COLUMN and
   * COLUMN_GLOBAL_VARIABLE_ID refer to one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "GlobalVariableId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  private static final String COLUMN_NAME_GLOBAL_VARIABLE_ID = "GlobalVariableId";
  public static final ColumnName COLUMN_GLOBAL_VARIABLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_GLOBAL_VARIABLE_ID);
  
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  /**
   * Holds a long reference to another global variable. This class reads and writes it like the
   * other ids, without checking it.
   */
  private static final String COLUMN_NAME_PARENT_GLOBAL_VARIABLE_ID = "ParentGlobalVariableId";
  public static final ColumnName COLUMN_PARENT_GLOBAL_VARIABLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_PARENT_GLOBAL_VARIABLE_ID);
  
  private static final String COLUMN_NAME_ENVIRONMENT_ID = "EnvironmentId";
  public static final ColumnName COLUMN_ENVIRONMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_ENVIRONMENT_ID);
  
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);
  
  private static final String COLUMN_NAME_VALUE = "Value";
  public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);
  
  public DbGlobalVariableData(DatabasePersistencyService database)
  {
    // The column order (key, application, parent variable, environment, name, description, value)
    // matches positions 1 to 7 read in createObjectFromResultSet and bound in
    // writeDataToInsertStatement.
    super(database, GlobalVariableData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
            new String[]
            { 
              PRIMARY_KEY_COLUMN_NAME, 
              PARENT_FOREIGN_KEY_COLUMN_NAME, 
              COLUMN_NAME_PARENT_GLOBAL_VARIABLE_ID,
              COLUMN_NAME_ENVIRONMENT_ID,
              COLUMN_NAME_NAME,
              COLUMN_NAME_DESCRIPTION,
              COLUMN_NAME_VALUE
            }, 
            new String [0], 
            new String [0], 
            null, 
            null, 
            null);
  }
  
  @Override
  protected GlobalVariableData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // Positions 3 and 4 are the parent variable id and the environment id. The description at 6 is
    // read with getClob rather than getString, which matches the setClob used to write it.
    return new GlobalVariableData(
        database.getLong(result, 1),
        database.getLong(result, 2),
        database.getLong(result, 3),
        database.getLong(result, 4),
        database.getString(result, 5, false, false),
        database.getClob(result, 6, false, false),
        database.getString(result, 7, false, true));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, GlobalVariableData data, PreparedStatement stmt) throws PersistencyException
  {
    // Binds the six data columns to positions 1 to 6, one lower than in the insert writer, because
    // the key moves to the end.
    database.setLong(stmt, 1, data.getApplicationId(), "IWA_GlobalVariable.ApplicationId");
    database.setLong(stmt, 2, data.getParentGlobalVariableId(), "IWA_GlobalVariable.ParentGlobalVariableId");
    database.setLong(stmt, 3, data.getEnvironmentId(), "IWA_GlobalVariable.EnvironmentId");
    database.setString(stmt, 4, data.getName(), false, false, false, 200, "IWA_GlobalVariable.Name");
    // The description is bound as a CLOB with no numeric argument, unlike the string columns next
    // to it.
    database.setClob(stmt, 5, data.getDescription(), false, false, "IWA_GlobalVariable.Description");
    // The value uses the flag pair (false, true) with 2000, while the name uses (false, false)
    // with 200. The insert and the read use the same pairs.
    database.setString(stmt, 6, data.getValue(), false, true, false, 2000, "IWA_GlobalVariable.Value");

    // The key fills the seventh and last placeholder. It identifies the row and is not among the
    // updated values.
    database.setLong(stmt, 7, data.getGlobalVariableId(), "IWA_GlobalVariable.GlobalVariableId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, GlobalVariableData data, PreparedStatement stmt) throws PersistencyException
  {
    // Binds the key first, followed by the six data columns in the constructor's order.
    database.setLong(stmt, 1, data.getGlobalVariableId(), "IWA_GlobalVariable.GlobalVariableId");
    database.setLong(stmt, 2, data.getApplicationId(), "IWA_GlobalVariable.ApplicationId");
    database.setLong(stmt, 3, data.getParentGlobalVariableId(), "IWA_GlobalVariable.ParentGlobalVariableId");
    database.setLong(stmt, 4, data.getEnvironmentId(), "IWA_GlobalVariable.EnvironmentId");
    database.setString(stmt, 5, data.getName(), false, false, false, 200, "IWA_GlobalVariable.Name");
    database.setClob(stmt, 6, data.getDescription(), false, false, "IWA_GlobalVariable.Description");
    database.setString(stmt, 7, data.getValue(), false, true, false, 2000, "IWA_GlobalVariable.Value");
  }

  @Override
  protected GlobalVariableData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Forwards with a null transaction. The same holds for both writer overloads below.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(GlobalVariableData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(GlobalVariableData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
