/*
 * Maps SupportedLanguageData to the IWA_SupportedLanguage table, which records a locale code under
 * a content management system id. The constructor registers the integer key SupportedLanguageId,
 * the parent key ContentManagementSystemId and three columns in a fixed order.
 * createObjectFromResultSet reads a row by those positions. The insert and update writers bind the
 * same columns, with the key placed first for insert and last for update.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.SupportedLanguageData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbSupportedLanguageData extends
        DatabaseTableClassPersistencyService<SupportedLanguageData>
{

  /**
   * Resolves to "IWA_SupportedLanguage"; the qualified forward reference works because
   * PREFIX_TABLENAME is a compile-time constant.
   */
  public static final String TABLENAME = DbSupportedLanguageData.PREFIX_TABLENAME + "SupportedLanguage";

  public static final String QUERY_TABLENAME = DbSupportedLanguageData.PREFIX_TABLENAME + "SupportedLanguage";

  private static final String PREFIX_TABLENAME = "IWA_";

  private static final String PRIMARY_KEY_COLUMN_NAME = "SupportedLanguageId";

  /**
   * Names the same column as COLUMN_SUPPORTED_LANGUAGE_ID.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ContentManagementSystemId";

  /**
   * Names the same column as COLUMN_CONTENT_MANAGEMENT_SYSTEM_ID, exposed under the parent-key
   * name.
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_SUPPORTED_LANGUAGE_ID = "SupportedLanguageId";

  public static final ColumnName COLUMN_SUPPORTED_LANGUAGE_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_SUPPORTED_LANGUAGE_ID);

  private static final String COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID = "ContentManagementSystemId";

  public static final ColumnName COLUMN_CONTENT_MANAGEMENT_SYSTEM_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);

  private static final String COLUMN_NAME_LOCALE_CODE = "LocaleCode";

  public static final ColumnName COLUMN_LOCALE_CODE = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LOCALE_CODE);

  /**
   * Apart from the table names, key type, key columns and column list, every other base-class
   * option is passed as empty or null.
   */
  public DbSupportedLanguageData(DatabasePersistencyService database)
  {
    super(database, SupportedLanguageData.class,
        PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String[] {
            COLUMN_NAME_SUPPORTED_LANGUAGE_ID,
            COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID,
            COLUMN_NAME_LOCALE_CODE
        }, new String[0],
        new String[0],
        null,
        null,
        null);
  }

  @Override
  protected SupportedLanguageData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Positions follow the constructor's list: 1 is the language id, 2 is the system id and 3 is
    // the locale code.
    return new SupportedLanguageData(
        database.getLong(result, 1), // supportedLanguageId
        database.getLong(result, 2), // contentManagementSystemId
        database.getString(result, 3, false, true) // localeCode
        );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          SupportedLanguageData data, PreparedStatement stmt) throws PersistencyException
  {
    // Binds the system id and locale code at positions 1 and 2, and the key at 3 after them.
    database.setLong(stmt, 1, key2Long(data.getContentManagementSystemId()), "IWA_SupportedLanguage.ContentManagementSystemId");
    database.setString(stmt, 2, data.getLocaleCode(), false, true, false, 5, "IWA_SupportedLanguage.LocaleCode");
    database.setLong(stmt, 3, key2Long(data.getSupportedLanguageId()), "IWA_SupportedLanguage.SupportedLanguageId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          SupportedLanguageData data, PreparedStatement stmt) throws PersistencyException
  {
    // Insert uses the full column order with the key first: the id, the system id and the locale
    // code at positions 1, 2 and 3.
    database.setLong(stmt, 1, key2Long(data.getSupportedLanguageId()), "IWA_SupportedLanguage.SupportedLanguageId");
    database.setLong(stmt, 2, key2Long(data.getContentManagementSystemId()), "IWA_SupportedLanguage.ContentManagementSystemId");
    database.setString(stmt, 3, data.getLocaleCode(), false, true, false, 5, "IWA_SupportedLanguage.LocaleCode");
  }

}
