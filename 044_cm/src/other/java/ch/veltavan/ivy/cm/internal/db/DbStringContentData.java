/*
 * Maps StringContentData to the IWA_ContentDataString table, which holds one string Value per
 * content object value id. Its key column has the same name, ContentObjectValueId, as the key of
 * IWA_ContentObjectValue, and no parent key column is given to the base class. Reading and both
 * writes use the two-column order set in the constructor.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.StringContentData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbStringContentData extends DatabaseTableClassPersistencyService<StringContentData>
{

  public static final String TABLENAME = DbStringContentData.PREFIX_TABLENAME + "ContentDataString";

  public static final String QUERY_TABLENAME = DbStringContentData.PREFIX_TABLENAME + "ContentDataString";

  private static final String PREFIX_TABLENAME = "IWA_";

  private static final String PRIMARY_KEY_COLUMN_NAME = "ContentObjectValueId";

  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
          PRIMARY_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_CONTENT_OBJECT_VALUE_ID = "ContentObjectValueId";

  public static final ColumnName COLUMN_CONTENT_OBJECT_VALUE_ID = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_CONTENT_OBJECT_VALUE_ID);

  private static final String COLUMN_NAME_VALUE = "Value";

  public static final ColumnName COLUMN_VALUE = new ColumnName(QUERY_TABLENAME,
          COLUMN_NAME_VALUE);



  public DbStringContentData(DatabasePersistencyService database)
  {
    // Passes null for the parent key column, unlike the value and language mappings, so this table
    // is registered without a parent link.
    super(database, StringContentData.class,
        PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, null,
        new String[] {
            COLUMN_NAME_CONTENT_OBJECT_VALUE_ID,
            COLUMN_NAME_VALUE
        }, new String[0],
        new String[0],
        null,
        null,
        null);
  }

  @Override
  protected StringContentData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Position 1 is the key and position 2 is the Value column, as listed in the constructor.
    return new StringContentData(
        database.getLong(result, 1), // contentObjectValueId
        database.getString(result, 2, true, false) // value
        );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          StringContentData data, PreparedStatement stmt) throws PersistencyException
  {
    // Update binds Value first and the key second, whereas insert below binds the key first; each
    // order belongs to its own statement.
    database.setString(stmt, 1, data.getValue(), true, false, false, 255, "IWA_ContentDataString.Value");
    database.setLong(stmt, 2, key2Long(data.getContentObjectValueId()), "IWA_ContentDataString.ContentObjectValueId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          StringContentData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, key2Long(data.getContentObjectValueId()), "IWA_ContentDataString.ContentObjectValueId");
    // Value is written with the same options on insert and on update, so both paths treat it
    // alike.
    database.setString(stmt, 2, data.getValue(), true, false, false, 255, "IWA_ContentDataString.Value");
  }

}
