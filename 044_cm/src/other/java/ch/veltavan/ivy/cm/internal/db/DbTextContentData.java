/*
 * Maps TextContentData to the IWA_ContentDataText table, keyed by ContentObjectValueId with no
 * parent key. Value is listed both among the columns and alone in the constructor's third array.
 * None of the three methods here moves actual Value content: reading takes only the key, update
 * binds only the key, and insert writes the key with null for Value.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.TextContentData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbTextContentData extends DatabaseTableClassPersistencyService<TextContentData>
{

  public static final String TABLENAME = DbTextContentData.PREFIX_TABLENAME + "ContentDataText";

  public static final String QUERY_TABLENAME = DbTextContentData.PREFIX_TABLENAME + "ContentDataText";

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



  public DbTextContentData(DatabasePersistencyService database)
  {
    // Value appears twice: in the main column list, and as the only entry of the third array,
    // which the other mappings leave empty.
    super(database, TextContentData.class,
        PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME, KeyType.INTEGER, PRIMARY_KEY_COLUMN_NAME, null,
        new String[] {
            COLUMN_NAME_CONTENT_OBJECT_VALUE_ID,
            COLUMN_NAME_VALUE
        }, new String[0],
        new String[] {
          COLUMN_NAME_VALUE
        },
        null,
        null,
        null);
  }

  @Override
  protected TextContentData createObjectFromResultSet(IPersistentTransaction transaction,
          ResultSet result) throws PersistencyException, SQLException
  {
    // Only position 1 is read; the Value column at position 2 is not turned into a field here.
    return new TextContentData(
        database.getLong(result, 1) // contentObjectValueId
        );
  }

  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
          TextContentData data, PreparedStatement stmt) throws PersistencyException
  {
    // Update binds a single parameter, the key, at position 1.
    database.setLong(stmt, 1, key2Long(data.getContentObjectValueId()), "IWA_ContentDataText.ContentObjectValueId");
  }

  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction,
          TextContentData data, PreparedStatement stmt) throws PersistencyException
  {
    database.setLong(stmt, 1, key2Long(data.getContentObjectValueId()), "IWA_ContentDataText.ContentObjectValueId");
    // Value is bound from a literal null, not from anything in the data object.
    database.setClob(stmt, 2, null, true, false, "IWA_ContentDataText.Value");
  }

}
