/*
 * Maps LibrarySpecificationData objects to rows of the IWA_LibrarySpecification table, each row
 * belonging to a library through its LibraryId parent key. A row holds a long primary key, the
 * parent LibraryId, a text Id, a ResolvedLibraryId and an integer Position.
 * createObjectFromResultSet rebuilds an object from named columns. The two writers fill 1-based
 * statement parameters in fixed orders that differ between insert and update.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.LibrarySpecificationData;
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

public class DbLibrarySpecificationData
        extends DatabaseTableClassPersistencyService<LibrarySpecificationData> {

  public static final String TABLENAME = "IWA_LibrarySpecification";

  private static final String PRIMARY_KEY_COLUMN_NAME = "LibrarySpecificationId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);
  /**
   * This constant and COLUMN_LIBRARY_ID name the same LibraryId column. Likewise, the primary key
   * constant and COLUMN_LIBRARY_SPECIFICATION_ID share LibrarySpecificationId.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "LibraryId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_LIBRARY_SPECIFICATION_ID = "LibrarySpecificationId";
  public static final ColumnName COLUMN_LIBRARY_SPECIFICATION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_LIBRARY_SPECIFICATION_ID);
  private static final String COLUMN_NAME_LIBRARY_ID = "LibraryId";
  public static final ColumnName COLUMN_LIBRARY_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_LIBRARY_ID);
  private static final String COLUMN_NAME_ID = "Id";
  public static final ColumnName COLUMN_ID = new ColumnName(TABLENAME, COLUMN_NAME_ID);
  private static final String COLUMN_NAME_RESOLVED_LIBRARY_ID = "ResolvedLibraryId";
  public static final ColumnName COLUMN_RESOLVED_LIBRARY_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_RESOLVED_LIBRARY_ID);
  private static final String COLUMN_NAME_POSITION = "Position";
  public static final ColumnName COLUMN_POSITION = new ColumnName(TABLENAME, COLUMN_NAME_POSITION);

  /**
   * Only LibraryId has the PARENT_KEY option; ResolvedLibraryId is a plain BIGINT with no key
   * option, so the base class gets no key role for it.
   */
  public DbLibrarySpecificationData(DatabasePersistencyService database) {
    super(database,
            LibrarySpecificationData.class,
            new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN,
                            TableColumn.Type.BIGINT,
                            TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_ID, TableColumn.Type.VARCHAR),
                            new TableColumn(COLUMN_RESOLVED_LIBRARY_ID,
                                    TableColumn.Type.BIGINT),
                            new TableColumn(COLUMN_POSITION, TableColumn.Type.INTEGER))));
  }

  /**
   * Reads the five columns by name and passes them in the constructor's order: specification id,
   * library id, Id, resolved library id and position. Id is read with both flags false.
   */
  @Override
  protected LibrarySpecificationData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException {
    return new LibrarySpecificationData(database.getLong(result,
            COLUMN_NAME_LIBRARY_SPECIFICATION_ID), database.getLong(result, COLUMN_NAME_LIBRARY_ID),
                    database.getString(result, COLUMN_NAME_ID, false, false), database.getLong(result,
                            COLUMN_NAME_RESOLVED_LIBRARY_ID),
                    database.getInt(result, COLUMN_NAME_POSITION));
  }

  /**
   * Binds the parent key at 1, Id at 2, ResolvedLibraryId at 3 and Position at 4, leaving the
   * primary key for position 5 after the values.
   */
  @Override
  protected void writeDataToUpdateStatement(LibrarySpecificationData data,
          PreparedStatement stmt) {
    int columnIndex = 1;
    database
            .setLong(stmt, columnIndex++, data.getLibraryId(), PARENT_FOREIGN_KEY_COLUMN);
    // Id is written with all three flags false and limit 200, the same arguments as in the insert
    // path.
    database.setString(stmt, columnIndex++, data.getId(), false, false, false, 200, COLUMN_ID);
    database.setLong(stmt,
            columnIndex++,
            data.getResolvedLibraryId(),
            COLUMN_RESOLVED_LIBRARY_ID);
    database.setInt(stmt, columnIndex++, data.getPosition(), COLUMN_POSITION);
    database.setLong(stmt,
            columnIndex++,
            data.getLibrarySpecificationId(),
            PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds in the declared column order: the primary key at 1, then LibraryId 2, Id 3,
   * ResolvedLibraryId 4 and Position 5.
   */
  @Override
  protected void writeDataToInsertStatement(LibrarySpecificationData data,
          PreparedStatement stmt) {
    int columnIndex = 1;
    database.setLong(stmt,
            columnIndex++,
            data.getLibrarySpecificationId(),
            PRIMARY_KEY_COLUMN);
    database
            .setLong(stmt, columnIndex++, data.getLibraryId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, columnIndex++, data.getId(), false, false, false, 200, COLUMN_ID);
    database.setLong(stmt,
            columnIndex++,
            data.getResolvedLibraryId(),
            COLUMN_RESOLVED_LIBRARY_ID);
    database.setInt(stmt, columnIndex++, data.getPosition(), COLUMN_POSITION);
  }
}
