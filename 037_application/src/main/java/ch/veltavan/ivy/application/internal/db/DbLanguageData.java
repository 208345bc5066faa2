/*
 * Maps rows of IWA_Language to LanguageData objects and back, keyed by a long LanguageId. Unlike
 * the other table services here, it passes no parent foreign key column. The four columns are id,
 * language code, country code and locale code. The constructor lists them in the order that
 * createObjectFromResultSet reads and writeDataToInsertStatement binds, while the update writer
 * binds the three codes first and the id last. The two-argument overloads forward with a null
 * transaction.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.LanguageData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbLanguageData extends DatabaseTableClassPersistencyService<LanguageData>
{
  public static final String TABLENAME = "IWA_Language";
  /**
   * Same name as TABLENAME, passed separately to the base constructor, while the ColumnName
   * constants are built from TABLENAME.
   */
  public static final String QUERY_TABLENAME = "IWA_Language";
  private static final String PREFIX_TABLENAME = "IWA_";
  
  /**
   * Names the same column as COLUMN_NAME_LANGUAGE_ID, so PRIMARY_KEY_COLUMN and COLUMN_LANGUAGE_ID
   * refer to one column.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "LanguageId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_ID);
  
  private static final String COLUMN_NAME_LANGUAGE_CODE = "LanguageCode";
  public static final ColumnName COLUMN_LANGUAGE_CODE = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_CODE);
  
  private static final String COLUMN_NAME_COUNTRY_CODE = "CountryCode";
  public static final ColumnName COLUMN_COUNTRY_CODE = new ColumnName(TABLENAME, COLUMN_NAME_COUNTRY_CODE);
  
  private static final String COLUMN_NAME_LOCALE_CODE = "LocaleCode";
  public static final ColumnName COLUMN_LOCALE_CODE = new ColumnName(TABLENAME, COLUMN_NAME_LOCALE_CODE);
  
  public DbLanguageData(DatabasePersistencyService database)
  {
    // Passes null where the other services pass their parent foreign key column name, because no
    // parent column appears among this table's four columns.
    super(database, LanguageData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, null,
            new String[]
            { 
              PRIMARY_KEY_COLUMN_NAME, 
              COLUMN_NAME_LANGUAGE_CODE,
              COLUMN_NAME_COUNTRY_CODE,
              COLUMN_NAME_LOCALE_CODE
            }, 
            new String [0], 
            new String [0], 
            null, 
            null, 
            null);
  }
  
  @Override
  protected LanguageData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result) throws PersistencyException, SQLException
  {
    // CountryCode at position 3 is read with the pair (true, false), while the language and locale
    // codes use (false, true). The writers use the same pairs for these columns.
    return new LanguageData(
        database.getLong(result, 1),
        database.getString(result, 2, false, true),
        database.getString(result, 3, true, false),
        database.getString(result, 4, false, true));
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, LanguageData data, PreparedStatement stmt) throws PersistencyException
  {
    // LanguageCode and CountryCode are given 2 and LocaleCode is given 5 as the numeric argument.
    // The insert writer passes the same numbers, so both paths treat each column alike.
    database.setString(stmt, 1, data.getLanguageCode(), false, true, false, 2, "IWA_Language.LanguageCode");
    database.setString(stmt, 2, data.getCountryCode(), true, false, false, 2, "IWA_Language.CountryCode");
    database.setString(stmt, 3, data.getLocaleCode(), false, true, false, 5, "IWA_Language.LocaleCode");
    
    // The id fills the fourth and last placeholder, after the three codes, and selects the row to
    // update.
    database.setLong(stmt, 4, data.getLanguageId(), "IWA_Language.LanguageId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, LanguageData data, PreparedStatement stmt) throws PersistencyException
  {
    // Binds the id first and the codes at 2 to 4, one position higher than in the update writer.
    database.setLong(stmt, 1, data.getLanguageId(), "IWA_Language.LanguageId");
    database.setString(stmt, 2, data.getLanguageCode(), false, true, false, 2, "IWA_Language.LanguageCode");
    database.setString(stmt, 3, data.getCountryCode(), true, false, false, 2, "IWA_Language.CountryCode");
    database.setString(stmt, 4, data.getLocaleCode(), false, true, false, 5, "IWA_Language.LocaleCode");
  }

  @Override
  protected LanguageData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    // Forwards with a null transaction. The two writer overloads below do the same.
    return createObjectFromResultSet(null, result);
  }

  @Override
  protected void writeDataToUpdateStatement(LanguageData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  @Override
  protected void writeDataToInsertStatement(LanguageData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
