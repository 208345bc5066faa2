/*
 * Maps LanguageData objects to rows of the IWA_Language table, keyed by a long LanguageId with
 * SecuritySystemId as the parent key and a default flag and a locale string as data. Reading looks
 * values up by column name; the insert writer binds the key first and then the other columns in
 * declared order, while the update writer binds the three non-key columns first and the key at
 * position 4.
 */
package ch.veltavan.ivy.security.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.security.internal.data.LanguageData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbLanguageData extends DatabaseTableClassPersistencyService<LanguageData>
{

  public static final String TABLENAME = "IWA_Language";
  /**
   * Holds the same name as COLUMN_NAME_LANGUAGE_ID, so two ColumnName constants point at the
   * LanguageId column; the parent key and security system constants also share one name.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "LanguageId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecuritySystemId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_LANGUAGE_ID);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_IS_DEFAULT = "IsDefault";
  public static final ColumnName COLUMN_IS_DEFAULT = new ColumnName(TABLENAME, COLUMN_NAME_IS_DEFAULT);
  private static final String COLUMN_NAME_LOCALE = "Locale";
  public static final ColumnName COLUMN_LOCALE = new ColumnName(TABLENAME, COLUMN_NAME_LOCALE);

  /**
   * The declared order key, parent key, IsDefault, Locale matches the positions 1 to 4 used by the
   * insert writer.
   */
  public DbLanguageData(DatabasePersistencyService database)
  {
    super(database, LanguageData.class,
            new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_IS_DEFAULT, TableColumn.Type.BIT),
                            new TableColumn(COLUMN_LOCALE, TableColumn.Type.VARCHAR)
                    )));
  }

  /**
   * Reads by column name, so result order is irrelevant; IsDefault is read as a native boolean to
   * match its BIT column.
   */
  @Override
  protected LanguageData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    LanguageData object = new LanguageData(
            database.getLong(result, PRIMARY_KEY_COLUMN_NAME),
            database.getLong(result, PARENT_FOREIGN_KEY_COLUMN_NAME),
            database.getNativeBoolean(result, COLUMN_NAME_IS_DEFAULT),
            database.getString(result, COLUMN_NAME_LOCALE, false, false)
    );
    return object;
  }

  /**
   * Non-key values take positions 1 to 3 and the key takes position 4, so adding a column changes
   * the key's position.
   */
  @Override
  protected void writeDataToUpdateStatement(LanguageData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setNativeBoolean(stmt, 2, data.getIsDefault(), COLUMN_IS_DEFAULT);
    // The locale is written with 25 among its arguments, the same value the insert writer passes;
    // keep the two calls alike.
    database.setString(stmt, 3, data.getLocale(), false, false, false, 25, COLUMN_LOCALE);
    database.setLong(stmt, 4, data.getLanguageId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds the key at position 1, then parent key, default flag and locale in declared order.
   */
  @Override
  protected void writeDataToInsertStatement(LanguageData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getLanguageId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setNativeBoolean(stmt, 3, data.getIsDefault(), COLUMN_IS_DEFAULT);
    database.setString(stmt, 4, data.getLocale(), false, false, false, 25, COLUMN_LOCALE);
  }

}
