/*
 * Maps BinaryContentData objects to the IWA_ContentDataImage table, whose integer key is
 * ContentObjectValueId and whose other column is Value. The constructor hands the table names, key
 * type and column list to the base service. The overrides then turn a result row into an object
 * and bind statement parameters by position. Reading builds the object from the key column alone,
 * and inserting binds the key plus a null Value.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.BinaryContentData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbBinaryContentData extends DatabaseTableClassPersistencyService<BinaryContentData>
{
	
  
 
  
  public static final String TABLENAME="IWA_ContentDataImage";
  
  
  public static final String QUERY_TABLENAME="IWA_ContentDataImage";

  private static final String PREFIX_TABLENAME="IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME="ContentObjectValueId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName("IWA_ContentDataImage","ContentObjectValueId");
  
  private static final String COLUMN_NAME_CONTENT_OBJECT_VALUE_ID="ContentObjectValueId";
  public static final ColumnName COLUMN_CONTENT_OBJECT_VALUE_ID = new ColumnName("IWA_ContentDataImage","ContentObjectValueId");
  
  private static final String COLUMN_NAME_VALUE="Value";
  public static final ColumnName COLUMN_VALUE = new ColumnName("IWA_ContentDataImage","Value");
       
  
	public DbBinaryContentData(DatabasePersistencyService database)
	{
		// The order of the column array fixes the positions used below: the key is position 1 and
		// Value is position 2. Value is also listed in the separate array that follows it.
		super(database, 
			BinaryContentData.class, 
			PREFIX_TABLENAME,
			TABLENAME,
			QUERY_TABLENAME,
			KeyType.INTEGER,
			PRIMARY_KEY_COLUMN_NAME,
			null,
			new String[] { 
			  COLUMN_NAME_CONTENT_OBJECT_VALUE_ID,
			  COLUMN_NAME_VALUE			}, // columns
			new String[] { COLUMN_NAME_VALUE },
			new String[] { },
			null, 
			null, 
			null);
	}

	@Override
	protected BinaryContentData createObjectFromResultSet(IPersistentTransaction tx, ResultSet result)
			throws PersistencyException, SQLException
	{
		// Only column 1 is read, as a long, so Value is never copied into the object here.
		return new BinaryContentData(
      database.getLong(result, 1)   
    );
	}

	@Override
	protected void writeDataToUpdateStatement(IPersistentTransaction tx, BinaryContentData object,
			PreparedStatement stmt) throws PersistencyException
	{
	  // Only the key is bound, at position 1, named as IWA_ContentDataImage.ContentObjectValueId
	  // in the last argument.
	  database.setLong(stmt, 1, key2Long(object.getContentObjectValueId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_VALUE_ID);
	}

	@Override
	protected void writeDataToInsertStatement(IPersistentTransaction tx, BinaryContentData object,
			PreparedStatement stmt) throws PersistencyException
	{
	  database.setLong(stmt, 1, key2Long(object.getContentObjectValueId()), TABLENAME + "." + COLUMN_NAME_CONTENT_OBJECT_VALUE_ID);
	  database.setBlob(stmt, 2, null, true, TABLENAME + "." + COLUMN_NAME_VALUE);
	}

 
 
}
