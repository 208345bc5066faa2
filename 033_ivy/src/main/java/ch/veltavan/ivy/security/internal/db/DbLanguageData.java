/*
 * Maps rows of IWA_Language to LanguageData objects. The constructor describes the table as a
 * BIGINT primary key, a BIGINT parent key and two value columns. createObjectFromResultSet reads
 * one row by column name, and the two write methods bind an object's fields by parameter index
 * into the statements they are given. The key columns lead the insert parameters, while the update
 * places the primary key last as its row selector.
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

public class DbLanguageData extends DatabaseTableClassPersistencyService<LanguageData> {

  public static final String TABLENAME = "IWA_Language";

  // ==============================================================
  // PK
  // ==============================================================

  private static final String PRIMARY_KEY_COLUMN_NAME = "LanguageId";
  /**
   * "LanguageId" is repeated in COLUMN_NAME_LANGUAGE_ID, which the read uses, so renaming the
   * column means changing both strings.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  // ==============================================================
  // FK parent
  // ==============================================================

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecuritySystemId";
  /**
   * Likewise, "SecuritySystemId" is read through COLUMN_NAME_SECURITY_SYSTEM_ID but written
   * through this constant.
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  // ==============================================================
  // Columns
  // ==============================================================

  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_ID);
  private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
  public static final ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);
  private static final String COLUMN_NAME_IS_DEFAULT = "IsDefault";
  public static final ColumnName COLUMN_IS_DEFAULT = new ColumnName(TABLENAME, COLUMN_NAME_IS_DEFAULT);
  private static final String COLUMN_NAME_LOCALE = "Locale";
  public static final ColumnName COLUMN_LOCALE = new ColumnName(TABLENAME, COLUMN_NAME_LOCALE);

  // ==============================================================
  // Constructors
  // ==============================================================

  public DbLanguageData(DatabasePersistencyService database) {
    // There are four entries, matching the four parameters of the insert, and the two keys come
    // first as they do there.
    super(database, LanguageData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
        new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY)
        , new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY)
        , new TableColumn(COLUMN_IS_DEFAULT, TableColumn.Type.BIT)
        , new TableColumn(COLUMN_LOCALE, TableColumn.Type.VARCHAR)
        )));
  }

  // ==============================================================
  // Methods
  // ==============================================================

  @Override
  protected LanguageData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException {
    // Arguments are passed positionally: language id, security system id, default flag, locale
    // string.
    return new LanguageData(
        database.getLong(result, COLUMN_NAME_LANGUAGE_ID)
        , database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID)
        , database.getNativeBoolean(result, COLUMN_NAME_IS_DEFAULT)
        , database.getString(result, COLUMN_NAME_LOCALE, false, false)
        );
  }

  /**
   * The update takes four parameters: security system id, default flag and locale at 1 to 3, and
   * the language id at 4 as the only value that picks the row.
   */
  @Override
  protected void writeDataToUpdateStatement(LanguageData data, PreparedStatement stmt) {
    // values
    database.setLong(stmt, 1, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setNativeBoolean(stmt, 2, data.getIsDefault(), COLUMN_IS_DEFAULT);
    // The flags and the number 25 are repeated when the insert binds the locale, so a change to
    // one has to be made in the other.
    database.setString(stmt, 3, data.getLocale(), false, false, false, 25, COLUMN_LOCALE);
    // where
    database.setLong(stmt, 4, data.getLanguageId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Language id at 1 and security system id at 2 come before the default flag at 3 and the locale
   * at 4, which gives one parameter per column in the table description.
   */
  @Override
  protected void writeDataToInsertStatement(LanguageData data, PreparedStatement stmt) {
    // keys
    database.setLong(stmt, 1, data.getLanguageId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
    // values
    database.setNativeBoolean(stmt, 3, data.getIsDefault(), COLUMN_IS_DEFAULT);
    database.setString(stmt, 4, data.getLocale(), false, false, false, 25, COLUMN_LOCALE);
  }
}
