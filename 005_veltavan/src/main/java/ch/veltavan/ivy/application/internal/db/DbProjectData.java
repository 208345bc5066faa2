/*
 * Maps project rows of the IWA_Project table to ProjectData objects and back, on top of the
 * generic table persistency base class. The constructor hands the base class a Table that lists
 * the five columns, the primary key and the parent key. createObjectFromResultSet builds one
 * ProjectData from a result row. The two write methods bind a ProjectData's fields to the update
 * and insert statements that the base class prepares. The binding indexes must follow that column
 * list.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ProjectData;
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

public class DbProjectData extends DatabaseTableClassPersistencyService<ProjectData>
{
  /**
   * Each column below has two names. The private plain name is used to read result rows. The
   * public ColumnName adds this table name and is used in the Table definition and when binding.
   */
  public static final String TABLENAME = "IWA_Project";
  
  private static final String COLUMN_NAME_PROJECT_ID = "ProjectId";
  public static final ColumnName COLUMN_PROJECT_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_ID);
  
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
  
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  
  private static final String COLUMN_NAME_PROJECT_DIRECTORY = "ProjectDirectory";
  public static final ColumnName COLUMN_PROJECT_DIRECTORY = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_DIRECTORY);
  
  private static final String COLUMN_NAME_CHANGED = "Changed";
  public static final ColumnName COLUMN_CHANGED = new ColumnName(TABLENAME, COLUMN_NAME_CHANGED);
  
  /**
   * This is built from the same plain name as COLUMN_PROJECT_ID, so both name the ProjectId
   * column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = COLUMN_NAME_PROJECT_ID;
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * ApplicationId links a project to its application and is the column marked PARENT_KEY in the
   * Table below.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = COLUMN_NAME_APPLICATION_ID;
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  /**
   * The order of this column list matters. Insert binds values in exactly this order (ProjectId 1
   * through Changed 5). Name is the only column here given CONVERT_EMPTY_STRING_TO_NULL.
   */
  public DbProjectData(DatabasePersistencyService database)
  {
    super(database, ProjectData.class, 
            new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
                new TableColumn(COLUMN_PROJECT_DIRECTORY, TableColumn.Type.VARCHAR),
                new TableColumn(COLUMN_CHANGED, TableColumn.Type.DATETIME)
                )));
  }
  
  /**
   * The arguments are read in the order the ProjectData constructor takes them: project id,
   * application id, name, directory, changed. Name and directory pass opposite boolean pairs to
   * getString, and these match the first two flags their setString calls use.
   */
  @Override
  protected ProjectData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    return new ProjectData(database.getLong(result, COLUMN_NAME_PROJECT_ID),
            this.database.getLong(result, COLUMN_NAME_APPLICATION_ID),
            this.database.getString(result, COLUMN_NAME_NAME, false, true),
            this.database.getString(result, COLUMN_NAME_PROJECT_DIRECTORY, true, false),
            this.database.getDate(result, COLUMN_NAME_CHANGED, false));
  }

  /**
   * Binds the four non-key columns at 1 to 4, in Table order, and binds the key last. Adding a
   * column in the Table list shifts the key index here.
   */
  @Override
  protected void writeDataToUpdateStatement(ProjectData objectData, PreparedStatement statement)
  {
    database.setLong(statement, 1, objectData.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(statement, 2, objectData.getName(), false, true, false, 40, COLUMN_NAME);
    database.setString(statement, 3, objectData.getProjectDirectory(), true, false, false, 500, COLUMN_PROJECT_DIRECTORY);
    database.setDate(statement, 4, objectData.getChanged(), false, COLUMN_CHANGED);
    
    // The primary key goes at 5, after the data columns, while insert binds it at 1.
    database.setLong(statement, 5, objectData.getProjectId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Indexes 1 to 5 follow the Table column list exactly. The string arguments (limits 40 and 500)
   * repeat those of the update, so keep the two methods in step.
   */
  @Override
  protected void writeDataToInsertStatement(ProjectData objectData, PreparedStatement statement)
  {
    database.setLong(statement, 1, objectData.getProjectId(), PRIMARY_KEY_COLUMN);
    database.setLong(statement, 2, objectData.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(statement, 3, objectData.getName(), false, true, false, 40, COLUMN_NAME);
    database.setString(statement, 4, objectData.getProjectDirectory(), true, false, false, 500, COLUMN_PROJECT_DIRECTORY);
    database.setDate(statement, 5, objectData.getChanged(), false, COLUMN_CHANGED);
  }
}
