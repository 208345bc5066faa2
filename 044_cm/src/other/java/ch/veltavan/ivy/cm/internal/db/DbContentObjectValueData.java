/*
 * Maps ContentObjectValueData records to and from the IWA_ContentObjectValue table, built on the
 * generic table persistence base class. The constructor gives the base class the table names, the
 * integer key column, the parent key column and an ordered list of eleven columns.
 * createObjectFromResultSet reads a row by those positions, and the two write methods bind
 * statement parameters in the matching order. All column access goes through the shared
 * DatabasePersistencyService, which the base class holds as database. Column positions are
 * therefore tied to the order of the constructor's column array, so reordering it means changing
 * all three methods together.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.ContentObjectValueData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbContentObjectValueData extends
        DatabaseTableClassPersistencyService<ContentObjectValueData>
{

  /**
   * PREFIX_TABLENAME is declared further down, but a qualified reference to a compile-time
   * constant is inlined. This therefore evaluates to "IWA_ContentObjectValue" and not to a string
   * that starts with "null".
   */
  public static final String TABLENAME = DbContentObjectValueData.PREFIX_TABLENAME + "ContentObjectValue";

  /**
   * Holds the same value as TABLENAME, but the two are passed to the base class as separate
   * arguments.
   */
  public static final String QUERY_TABLENAME = DbContentObjectValueData.PREFIX_TABLENAME + "ContentObjectValue";

  private static final String PREFIX_TABLENAME = "IWA_";

  private static final String PRIMARY_KEY_COLUMN_NAME = "ContentObjectValueId";

  /**
   * Names the same column as COLUMN_CONTENT_OBJECT_VALUE_ID; the two constants differ only in
   * name.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ContentObjectId";

  /**
   * Names the same column as COLUMN_CONTENT_OBJECT_ID, exposed under the name of the parent key
   * given to the base class.
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CONTENT_OBJECT_VALUE_ID = "ContentObjectValueId";

  public static final ColumnName COLUMN_CONTENT_OBJECT_VALUE_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CONTENT_OBJECT_VALUE_ID);

  private static final String COLUMN_NAME_CONTENT_OBJECT_ID = "ContentObjectId";

  public static final ColumnName COLUMN_CONTENT_OBJECT_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CONTENT_OBJECT_ID);

  private static final String COLUMN_NAME_DESCRIPTION = "Description";

  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_DESCRIPTION);

  private static final String COLUMN_NAME_VALID_FROM = "ValidFrom";

  public static final ColumnName COLUMN_VALID_FROM = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_VALID_FROM);

  private static final String COLUMN_NAME_VALID_TO = "ValidTo";

  public static final ColumnName COLUMN_VALID_TO = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_VALID_TO);

  private static final String COLUMN_NAME_LOCALE_CODE = "LocaleCode";

  public static final ColumnName COLUMN_LOCALE_CODE = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_LOCALE_CODE);

  private static final String COLUMN_NAME_CHANGED = "Changed";

  public static final ColumnName COLUMN_CHANGED = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CHANGED);

  private static final String COLUMN_NAME_CHANGED_BY = "ChangedBy";

  public static final ColumnName COLUMN_CHANGED_BY = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CHANGED_BY);

  private static final String COLUMN_NAME_IS_DEFAULT = "IsDefault";

  public static final ColumnName COLUMN_IS_DEFAULT = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_IS_DEFAULT);

  private static final String COLUMN_NAME_GUID = "Guid";

  public static final ColumnName COLUMN_GUID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_GUID);

  private static final String COLUMN_NAME_PROPERTY_STRING = "PropertyString";

  public static final ColumnName COLUMN_PROPERTY_STRING = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_PROPERTY_STRING);

  /**
   * The order of the column array sets the positions used when reading and inserting: position 1
   * is ContentObjectValueId and position 11 is PropertyString. The two empty arrays and three
   * nulls leave the remaining base-class options unset.
   */
  public DbContentObjectValueData(DatabasePersistencyService database)
  {
    super(database, ContentObjectValueData.class,
        PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME,
        new String[] {
            COLUMN_NAME_CONTENT_OBJECT_VALUE_ID,
            COLUMN_NAME_CONTENT_OBJECT_ID,
            COLUMN_NAME_DESCRIPTION,
            COLUMN_NAME_VALID_FROM,
            COLUMN_NAME_VALID_TO,
            COLUMN_NAME_LOCALE_CODE,
            COLUMN_NAME_CHANGED,
            COLUMN_NAME_CHANGED_BY,
            COLUMN_NAME_IS_DEFAULT,
            COLUMN_NAME_GUID,
            COLUMN_NAME_PROPERTY_STRING
        }, new String[0],
        new String[0],
        null,
        null,
        null);
  }

  @Override
  protected ContentObjectValueData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Reads by position, so each index must match the constructor's column list. For example,
    // index 9 is IsDefault, read as a native boolean, and index 11 is PropertyString, read as a
    // CLOB.
    return new ContentObjectValueData(
        database.getLong(result, 1), // contentObjectValueId
        database.getLong(result, 2), // contentObjectId
        database.getString(result, 3, true, false), // description
        database.getDate(result, 4, false), // validFrom
        database.getDate(result, 5, true), // validTo
        database.getString(result, 6, false, false), // localeCode
        database.getDate(result, 7, false), // changed
        database.getString(result, 8, true, false), // changedBy
        database.getNativeBoolean(result, 9), // isDefault
        database.getString(result, 10, false, true), // guid
        database.getClob(result, 11, true, false) // propertyString
        );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          ContentObjectValueData data, PreparedStatement stmt) throws PersistencyException
  {
    // Update binds the ten non-key columns at positions 1 to 10, in column-list order with the
    // leading key left out, and binds the key last at 11. This order has to match the statement
    // built from that list.
    database.setLong(stmt, 1, key2Long(data.getContentObjectId()), "IWA_ContentObjectValue.ContentObjectId");
    // The final argument spells out the table and column in full, so it must be kept in step if a
    // column is renamed.
    database.setString(stmt, 2, data.getDescription(), true, false, true, 255, "IWA_ContentObjectValue.Description");
    database.setDate(stmt, 3, data.getValidFrom(), false, "IWA_ContentObjectValue.ValidFrom");
    database.setDate(stmt, 4, data.getValidTo(), true, "IWA_ContentObjectValue.ValidTo");
    database.setString(stmt, 5, data.getLocaleCode(), false, false, false, 5, "IWA_ContentObjectValue.LocaleCode");
    database.setDate(stmt, 6, data.getChanged(), false, "IWA_ContentObjectValue.Changed");
    database.setString(stmt, 7, data.getChangedBy(), true, false, true, 50, "IWA_ContentObjectValue.ChangedBy");
    database.setNativeBoolean(stmt, 8, data.getIsDefault(), "IWA_ContentObjectValue.IsDefault");
    database.setString(stmt, 9, data.getGuid(), false, true, false, 16, "IWA_ContentObjectValue.Guid");
    database.setClob(stmt, 10, data.getPropertyString(), true, false, "IWA_ContentObjectValue.PropertyString");
    database.setLong(stmt, 11, key2Long(data.getContentObjectValueId()), "IWA_ContentObjectValue.ContentObjectValueId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          ContentObjectValueData data, PreparedStatement stmt) throws PersistencyException
  {
    // Insert follows the column list exactly, from the key at 1 to PropertyString at 11, so every
    // column, including the key, is supplied by the data object.
    database.setLong(stmt, 1, key2Long(data.getContentObjectValueId()), "IWA_ContentObjectValue.ContentObjectValueId");
    database.setLong(stmt, 2, key2Long(data.getContentObjectId()), "IWA_ContentObjectValue.ContentObjectId");
    database.setString(stmt, 3, data.getDescription(), true, false, true, 255, "IWA_ContentObjectValue.Description");
    database.setDate(stmt, 4, data.getValidFrom(), false, "IWA_ContentObjectValue.ValidFrom");
    database.setDate(stmt, 5, data.getValidTo(), true, "IWA_ContentObjectValue.ValidTo");
    database.setString(stmt, 6, data.getLocaleCode(), false, false, false, 5, "IWA_ContentObjectValue.LocaleCode");
    database.setDate(stmt, 7, data.getChanged(), false, "IWA_ContentObjectValue.Changed");
    database.setString(stmt, 8, data.getChangedBy(), true, false, true, 50, "IWA_ContentObjectValue.ChangedBy");
    database.setNativeBoolean(stmt, 9, data.getIsDefault(), "IWA_ContentObjectValue.IsDefault");
    database.setString(stmt, 10, data.getGuid(), false, true, false, 16, "IWA_ContentObjectValue.Guid");
    database.setClob(stmt, 11, data.getPropertyString(), true, false, "IWA_ContentObjectValue.PropertyString");
  }

}
