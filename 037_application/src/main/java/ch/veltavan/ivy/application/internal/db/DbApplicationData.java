/*
 * Maps ApplicationData objects to rows of the IWA_Application table and back. The constructor
 * hands the base class the table layout: a long primary key and three data columns.
 * createObjectFromResultSet builds an object from a row by column name. The two write methods bind
 * an object's values into statements by 1-based parameter position. Insert and update bind the
 * same four values in different orders, so each must stay in step with the statement it is given.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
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

public class DbApplicationData extends
        DatabaseTableClassPersistencyService<ApplicationData> {

  public static final String TABLENAME = "IWA_Application";

  private static final String PRIMARY_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);
  /**
   * Names the same ApplicationId column as the primary key constant; reads use this name string,
   * while the writers use PRIMARY_KEY_COLUMN.
   */
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_STATE = "State";
  public static final ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SECURITY_SYSTEM_ID);

  /**
   * The column list puts ApplicationId first as the BIGINT primary key, then Name, State and
   * SecuritySystemId. A column added here is read and written only if the three methods below
   * change too.
   */
  public DbApplicationData(DatabasePersistencyService database) {
    super(database,
            ApplicationData.class,
            new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN,
                            TableColumn.Type.BIGINT,
                            TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),
                            new TableColumn(COLUMN_SECURITY_SYSTEM_ID, TableColumn.Type.BIGINT))));
  }

  /**
   * Reads each column by name, so column order in the result set does not matter; values reach
   * ApplicationData as id, name, state and security system id.
   */
  @Override
  protected ApplicationData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException {
    return new ApplicationData(database.getLong(result, COLUMN_NAME_APPLICATION_ID), database
            .getString(result, COLUMN_NAME_NAME, false, true),
            database.getInt(result, COLUMN_NAME_STATE), database.getLong(result,
                    COLUMN_NAME_SECURITY_SYSTEM_ID));
  }

  /**
   * Binds the non-key values first and the key last, because columnIndex++ hands out the current
   * index and then advances: Name 1, State 2, SecuritySystemId 3, ApplicationId 4.
   */
  @Override
  protected void writeDataToUpdateStatement(ApplicationData data, PreparedStatement stmt) {
    int columnIndex = 1;
    // These flags and the limit 40 are identical in the insert path; change both together.
    database.setString(stmt, columnIndex++, data.getName(), false, true, false, 40, COLUMN_NAME);
    database.setInt(stmt, columnIndex++, data.getState(), COLUMN_STATE);
    database.setLong(stmt, columnIndex++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);

    database
            .setLong(stmt, columnIndex++, data.getApplicationId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds in the declared column order: ApplicationId 1, Name 2, State 3, SecuritySystemId 4.
   */
  @Override
  protected void writeDataToInsertStatement(ApplicationData data, PreparedStatement stmt) {
    int columnIndex = 1;
    database
            .setLong(stmt, columnIndex++, data.getApplicationId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, columnIndex++, data.getName(), false, true, false, 40, COLUMN_NAME);
    database.setInt(stmt, columnIndex++, data.getState(), COLUMN_STATE);
    database.setLong(stmt, columnIndex++, data.getSecuritySystemId(), COLUMN_SECURITY_SYSTEM_ID);
  }
}
