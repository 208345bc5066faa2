/*
 * Stores and loads TaskResponsibleData records in the IWA_TaskResponsible table. Each row links a
 * task, through TaskId, to a responsible identifier string and a ResponsibleKind value. The
 * constructor hands the base class four columns with a long primary key. The reader and both
 * writers move the kind through the database service's enumeration methods, so the INTEGER column
 * holds whatever form setEnumeration writes, and getEnumeration turns it back into a
 * ResponsibleKind.
 */
package ch.veltavan.ivy.workflow.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskResponsibleData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskResponsibleData extends DatabaseTableClassPersistencyService<TaskResponsibleData>
{
  /**
   * Table name used as the qualifier of every ColumnName constant below.
   */
  public final static String TABLENAME = "IWA_TaskResponsible";
  /**
   * TaskResponsibleId is also declared as COLUMN_TASK_RESPONSIBLE_ID, and TaskId is declared both
   * as the parent key and as COLUMN_TASK_ID. Each pair names one column.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "TaskResponsibleId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_TASK_RESPONSIBLE_ID = "TaskResponsibleId";
  public final static ColumnName COLUMN_TASK_RESPONSIBLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_RESPONSIBLE_ID);
  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private final static String COLUMN_NAME_RESPONSIBLE_ID = "ResponsibleId";
  public final static ColumnName COLUMN_RESPONSIBLE_ID = new ColumnName(TABLENAME, COLUMN_NAME_RESPONSIBLE_ID);
  private final static String COLUMN_NAME_KIND = "Kind";
  public final static ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);

  public DbTaskResponsibleData(DatabasePersistencyService database)
  {
    // Column order here is the insert parameter order 1 to 4. Kind is declared INTEGER even though
    // the data object carries a ResponsibleKind.
    super(database, TaskResponsibleData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(
                    new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, PRIMARY_KEY),
                    new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                    new TableColumn(COLUMN_RESPONSIBLE_ID, Type.VARCHAR),
                    new TableColumn(COLUMN_KIND, Type.INTEGER)
                    )));
  }

  @Override
  protected TaskResponsibleData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // The ResponsibleKind class is passed so getEnumeration can rebuild the enum value from the
    // INTEGER column, with the same false flag the writers use.
    return new TaskResponsibleData(database.getLong(result, COLUMN_NAME_TASK_RESPONSIBLE_ID),
                                   database.getLong(result, COLUMN_NAME_TASK_ID),
                                   database.getString(result, COLUMN_NAME_RESPONSIBLE_ID, false, false),
                                   database.getEnumeration(result, COLUMN_NAME_KIND, false, ResponsibleKind.class));
  }

  /**
   * Binds TaskId, responsible id and kind at 1 to 3 and the key last at 4. The insert writer puts
   * the key first, so the two index layouts differ.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskResponsibleData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    // 210 is the length argument for the responsible id, the same in both writers.
    database.setString(stmt, 2, data.getResponsibleId(), false, false, false, 210, COLUMN_RESPONSIBLE_ID);
    database.setEnumeration(stmt, 3, data.getKind(), false, COLUMN_KIND);
    database.setLong(stmt, 4, data.getTaskResponsibleId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds in Table list order: key at 1, TaskId at 2, responsible id at 3, kind at 4. The key is
   * taken from the data object, and nothing here generates it.
   */
  @Override
  protected void writeDataToInsertStatement(TaskResponsibleData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskResponsibleId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getResponsibleId(), false, false, false, 210, COLUMN_RESPONSIBLE_ID);
    database.setEnumeration(stmt, 4, data.getKind(), false, COLUMN_KIND);
  }
}
