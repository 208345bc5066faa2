/*
 * Maps library version spec records to and from the IWA_LibraryVersionSpec table. The constructor
 * hands a five-column table description to the generic persistence base class, and the three
 * overridden hooks fill in the row work. Reads build a LibraryVersionSpecData from one result row
 * by column name. The two writers bind its values into prepared statements by position through the
 * shared database service. Each row belongs to a parent record through the LibrarySpecificationId
 * column, which the table marks as parent key.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.LibraryVersionSpecData;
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

/**
 * This class is used to create SQL Strings for the LibraryVersionSpecData class.
 *
 * In addition it provides methods to create the table and to create/read/update objects in the database.
 */
public class DbLibraryVersionSpecData extends DatabaseTableClassPersistencyService<LibraryVersionSpecData>
{
  public final static String TABLENAME = "IWA_LibraryVersionSpec";

  /**
   * The key column and the id column both name "LibraryVersionSpecId", so PRIMARY_KEY_COLUMN and
   * COLUMN_LIBRARY_VERSION_SPEC_ID point at the same column; the parent key and
   * COLUMN_LIBRARY_SPECIFICATION_ID below likewise share "LibrarySpecificationId".
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "LibraryVersionSpecId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "LibrarySpecificationId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_LIBRARY_VERSION_SPEC_ID = "LibraryVersionSpecId";
  public final static ColumnName COLUMN_LIBRARY_VERSION_SPEC_ID = new ColumnName(TABLENAME, COLUMN_NAME_LIBRARY_VERSION_SPEC_ID);

  private final static String COLUMN_NAME_LIBRARY_SPECIFICATION_ID = "LibrarySpecificationId";
  public final static ColumnName COLUMN_LIBRARY_SPECIFICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_LIBRARY_SPECIFICATION_ID);

  private final static String COLUMN_NAME_VERSION = "Version";
  public final static ColumnName COLUMN_VERSION = new ColumnName(TABLENAME, COLUMN_NAME_VERSION);

  private final static String COLUMN_NAME_INCLUSIVE = "Inclusive";
  public final static ColumnName COLUMN_INCLUSIVE = new ColumnName(TABLENAME, COLUMN_NAME_INCLUSIVE);

  private final static String COLUMN_NAME_MINIMUM = "Minimum";
  public final static ColumnName COLUMN_MINIMUM = new ColumnName(TABLENAME, COLUMN_NAME_MINIMUM);

  public DbLibraryVersionSpecData(DatabasePersistencyService database)
  {
    // Columns are listed key first, parent key second, then the data columns, and the insert
    // writer binds its values in this same order. Inclusive and Minimum are stored as BIT and read
    // back as native booleans.
    super(database, LibraryVersionSpecData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                  new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                  new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                  new TableColumn(COLUMN_VERSION, TableColumn.Type.VARCHAR),
                  new TableColumn(COLUMN_INCLUSIVE, TableColumn.Type.BIT),
                  new TableColumn(COLUMN_MINIMUM, TableColumn.Type.BIT))));
  }

  @Override
  protected LibraryVersionSpecData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Constructor arguments are positional: id, parent id, version, inclusive flag, minimum flag.
    // Version is read with flags false, false, which match the first two flags both writers pass
    // to setString, so change them together.
    return new LibraryVersionSpecData(
            database.getLong(result, COLUMN_NAME_LIBRARY_VERSION_SPEC_ID),
            database.getLong(result, COLUMN_NAME_LIBRARY_SPECIFICATION_ID),
            database.getString(result, COLUMN_NAME_VERSION, false, false),
            database.getNativeBoolean(result, COLUMN_NAME_INCLUSIVE),
            database.getNativeBoolean(result, COLUMN_NAME_MINIMUM)
);
  }

  @Override
  protected void writeDataToUpdateStatement(LibraryVersionSpecData data, PreparedStatement stmt){

      // Parameter indexes start at 1 as in JDBC. The key is bound last, after the four values
      // being set, so moving its line changes which placeholder receives the id.
      int index = 1;
      database.setLong(stmt, index++, data.getLibrarySpecificationId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setString(stmt, index++, data.getVersion(), false, false, false, 50, COLUMN_VERSION);
      database.setNativeBoolean(stmt, index++, data.getInclusive(), COLUMN_INCLUSIVE);
      database.setNativeBoolean(stmt, index++, data.getMinimum(), COLUMN_MINIMUM);
      database.setLong(stmt, index++, data.getLibraryVersionSpecId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(LibraryVersionSpecData data, PreparedStatement stmt)
  {
      // Binds the same values as the update writer, but the key leads at index 1, giving the order
      // id, parent, version, inclusive, minimum.
      int index = 1;
      database.setLong(stmt, index++, data.getLibraryVersionSpecId(),PRIMARY_KEY_COLUMN);
      database.setLong(stmt, index++, data.getLibrarySpecificationId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setString(stmt, index++, data.getVersion(), false, false, false, 50, COLUMN_VERSION);
      database.setNativeBoolean(stmt, index++, data.getInclusive(), COLUMN_INCLUSIVE);
      database.setNativeBoolean(stmt, index++, data.getMinimum(), COLUMN_MINIMUM);
  }
}
