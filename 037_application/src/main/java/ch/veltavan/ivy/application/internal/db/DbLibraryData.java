/*
 * Maps LibraryData objects to rows of the IWA_Library table. Each row belongs to an application
 * through its ApplicationId parent key and also carries a process model version id. The
 * constructor describes eight columns, from a long primary key to a CLOB description, and passes
 * that layout to the base class with LibraryData.class. createObjectFromResultSet reads rows by
 * column name, while the insert and update writers bind values by position. The reader and both
 * writers must change together when a column is added or moved.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.LibraryData;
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

public class DbLibraryData extends DatabaseTableClassPersistencyService<LibraryData> {

  public static final String TABLENAME = "IWA_Library";

  private static final String PRIMARY_KEY_COLUMN_NAME = "LibraryId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);
  /**
   * This parent key and COLUMN_APPLICATION_ID name the same ApplicationId column, just as
   * PRIMARY_KEY_COLUMN and COLUMN_LIBRARY_ID both name LibraryId. The Table and the writers use
   * the key constants; the reader uses the plain name strings.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ApplicationId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_LIBRARY_ID = "LibraryId";
  public static final ColumnName COLUMN_LIBRARY_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_LIBRARY_ID);
  private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_PROCESS_MODEL_VERSION_ID);
  private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_APPLICATION_ID);
  private static final String COLUMN_NAME_ID = "Id";
  public static final ColumnName COLUMN_ID = new ColumnName(TABLENAME, COLUMN_NAME_ID);
  private static final String COLUMN_NAME_VERSION = "Version";
  public static final ColumnName COLUMN_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_VERSION);
  private static final String COLUMN_NAME_PROVIDER = "Provider";
  public static final ColumnName COLUMN_PROVIDER = new ColumnName(TABLENAME, COLUMN_NAME_PROVIDER);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME,
          COLUMN_NAME_DESCRIPTION);

  /**
   * ApplicationId is the only column with the PARENT_KEY option. ProcessModelVersionId is a plain
   * BIGINT, and Description is the only CLOB.
   */
  public DbLibraryData(DatabasePersistencyService database) {
    super(database,
            LibraryData.class,
            new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN,
                            TableColumn.Type.BIGINT,
                            TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(COLUMN_PROCESS_MODEL_VERSION_ID,
                                    TableColumn.Type.BIGINT),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_ID, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_VERSION, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_PROVIDER, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_DESCRIPTION, TableColumn.Type.CLOB))));
  }

  /**
   * Reads all eight columns by name and passes them in the LibraryData constructor's order:
   * library id, application id, process model version id, Id, Version, Provider, Name,
   * Description. Id and Version are read with both flags false; Provider, Name and Description use
   * false then true.
   */
  @Override
  protected LibraryData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException {

    return new LibraryData(database.getLong(result, COLUMN_NAME_LIBRARY_ID),
            database.getLong(result, COLUMN_NAME_APPLICATION_ID), database.getLong(result,
                    COLUMN_NAME_PROCESS_MODEL_VERSION_ID),
            database.getString(result, COLUMN_NAME_ID, false, false), database.getString(result,
                    COLUMN_NAME_VERSION, false, false),
            database.getString(result, COLUMN_NAME_PROVIDER, false, true), database.getString(result,
                    COLUMN_NAME_NAME, false, true),
            database
                    .getClob(result,
                            COLUMN_NAME_DESCRIPTION,
                        false,
                        true));
  }

  /**
   * Binds eight parameters with the key last: ApplicationId 1, ProcessModelVersionId 2, Id 3,
   * Version 4, Provider 5, Name 6, Description 7, LibraryId 8.
   */
  @Override
  protected void writeDataToUpdateStatement(LibraryData data, PreparedStatement stmt) {
    int columnIndex = 1;
    database.setLong(stmt, columnIndex++, data.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt,
            columnIndex++,
            data.getProcessModelVersionId(),
            COLUMN_PROCESS_MODEL_VERSION_ID);
    // Id and Version pass false for all three flags, while Provider and Name pass false, true,
    // true. The limit is 200 except 50 for Version. The insert path repeats these arguments
    // exactly, so change both together.
    database.setString(stmt, columnIndex++, data.getId(), false, false, false, 200, COLUMN_ID);
    database.setString(stmt,
            columnIndex++,
            data.getVersion(),
            false,
            false,
            false,
            50,
            COLUMN_VERSION);
    database.setString(stmt,
            columnIndex++,
            data.getProvider(),
            false,
            true,
            true,
            200,
            COLUMN_PROVIDER);
    database.setString(stmt, columnIndex++, data.getName(), false, true, true, 200, COLUMN_NAME);
    // Description goes through setClob rather than setString, matching its CLOB column and the
    // getClob call in the reader.
    database.setClob(stmt,
            columnIndex++,
            data.getDescription(),
            false,
            true,
            COLUMN_DESCRIPTION);

    database.setLong(stmt, columnIndex++, data.getLibraryId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the key first and the parent key second, so ApplicationId takes position 2 and
   * ProcessModelVersionId 3. Id, Version, Provider, Name and Description follow at positions 4 to
   * 8, with the same flags and limits as the update path.
   */
  @Override
  protected void writeDataToInsertStatement(LibraryData data, PreparedStatement stmt) {
    int columnIndex = 1;
    database
            .setLong(stmt, columnIndex++, data.getLibraryId(), PRIMARY_KEY_COLUMN);
    database
            .setLong(stmt, columnIndex++, data.getApplicationId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt,
            columnIndex++,
            data.getProcessModelVersionId(),
            COLUMN_PROCESS_MODEL_VERSION_ID);
    database.setString(stmt, columnIndex++, data.getId(), false, false, false, 200, COLUMN_ID);
    database.setString(stmt,
            columnIndex++,
            data.getVersion(),
            false,
            false,
            false,
            50,
            COLUMN_VERSION);
    database.setString(stmt,
            columnIndex++,
            data.getProvider(),
            false,
            true,
            true,
            200,
            COLUMN_PROVIDER);
    database.setString(stmt, columnIndex++, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt,
            columnIndex++,
            data.getDescription(),
            false,
            true,
            COLUMN_DESCRIPTION);
  }
}
