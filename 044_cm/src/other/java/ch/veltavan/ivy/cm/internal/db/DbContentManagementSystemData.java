/*
 * Maps ContentManagementSystemData objects to the IWA_ContentManagementSystem table, keyed by the
 * integer ContentManagementSystemId. The constructor gives the base service the table names and an
 * eight-entry column list. Reading, inserting and updating then work purely by position against
 * that list. All three overrides must stay in step with the list and with
 * ContentManagementSystemData's constructor, because a column added or moved in one place but not
 * the others shifts every later position.
 */
package ch.veltavan.ivy.cm.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.cm.internal.data.ContentManagementSystemData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbContentManagementSystemData extends DatabaseTableClassPersistencyService<ContentManagementSystemData>
{
	
  
 
  
  public static final String TABLENAME="IWA_ContentManagementSystem";
  
  
  public static final String QUERY_TABLENAME="IWA_ContentManagementSystem";

  private static final String PREFIX_TABLENAME="IWA_";
  private static final String PRIMARY_KEY_COLUMN_NAME="ContentManagementSystemId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName("IWA_ContentManagementSystem","ContentManagementSystemId");
  
  private static final String COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID="ContentManagementSystemId";
  public static final ColumnName COLUMN_CONTENT_MANAGEMENT_SYSTEM_ID = new ColumnName("IWA_ContentManagementSystem","ContentManagementSystemId");
  
  private static final String COLUMN_NAME_APPLICATION_ID="ApplicationId";
  public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName("IWA_ContentManagementSystem","ApplicationId");
  
  private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID="ProcessModelVersionId";
  public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName("IWA_ContentManagementSystem","ProcessModelVersionId");
  
  private static final String COLUMN_NAME_NAME="Name";
  public static final ColumnName COLUMN_NAME = new ColumnName("IWA_ContentManagementSystem","Name");
  
  private static final String COLUMN_NAME_DESCRIPTION="Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName("IWA_ContentManagementSystem","Description");
  
  private static final String COLUMN_NAME_DEFAULT_LOCALE_CODE="DefaultLocaleCode";
  public static final ColumnName COLUMN_DEFAULT_LOCALE_CODE = new ColumnName("IWA_ContentManagementSystem","DefaultLocaleCode");
  
  private static final String COLUMN_NAME_DEFAULT_PAGE_LAYOUT_ID="DefaultPageLayoutId";
  public static final ColumnName COLUMN_DEFAULT_PAGE_LAYOUT_ID = new ColumnName("IWA_ContentManagementSystem","DefaultPageLayoutId");
  
  private static final String COLUMN_NAME_DEFAULT_PAGE_STYLE_SHEET_ID="DefaultPageStyleSheetId";
  public static final ColumnName COLUMN_DEFAULT_PAGE_STYLE_SHEET_ID = new ColumnName("IWA_ContentManagementSystem","DefaultPageStyleSheetId");
       
  
	public DbContentManagementSystemData(DatabasePersistencyService database)
	{
		// The column order here sets the result-set positions: 1 key, 2 ApplicationId, 3
		// ProcessModelVersionId, 4 Name, 5 Description, 6 DefaultLocaleCode, 7
		// DefaultPageLayoutId, 8 DefaultPageStyleSheetId.
		super(database, 
			ContentManagementSystemData.class, 
			PREFIX_TABLENAME,
			TABLENAME,
			QUERY_TABLENAME,
			KeyType.INTEGER,
			PRIMARY_KEY_COLUMN_NAME,
			null,
			new String[] { 
			  COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID,
			  COLUMN_NAME_APPLICATION_ID,
			  COLUMN_NAME_PROCESS_MODEL_VERSION_ID,
			  COLUMN_NAME_NAME,
			  COLUMN_NAME_DESCRIPTION,
			  COLUMN_NAME_DEFAULT_LOCALE_CODE,
			  COLUMN_NAME_DEFAULT_PAGE_LAYOUT_ID,
			  COLUMN_NAME_DEFAULT_PAGE_STYLE_SHEET_ID			}, // columns
			new String[] { },
			new String[] { },
			null, 
			null, 
			null);
	}

	@Override
	protected ContentManagementSystemData createObjectFromResultSet(IPersistentTransaction tx, ResultSet result)
			throws PersistencyException, SQLException
	{
		// Reads the eight columns in list order straight into the constructor. The id columns come
		// back through getLong and the three text columns through getString, and Name is read with
		// a different pair of flags than Description and DefaultLocaleCode.
		return new ContentManagementSystemData(
      database.getLong(result, 1) ,  
      database.getLong(result, 2) ,  
      database.getLong(result, 3) ,  
      database.getString(result, 4, false, true) ,  
      database.getString(result, 5, true, false) ,  
      database.getString(result, 6, true, false) ,  
      database.getLong(result, 7) ,  
      database.getLong(result, 8)
    );
	}

	@Override
	protected void writeDataToUpdateStatement(IPersistentTransaction tx, ContentManagementSystemData object,
			PreparedStatement stmt) throws PersistencyException
	{
	  // Update binds the seven non-key columns first, at positions 1 to 7, and the key last at
	  // position 8, so positions differ from insert. For example, ApplicationId is parameter 1
	  // here but parameter 2 in insert.
	  database.setLong(stmt, 1, key2Long(object.getApplicationId()), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
	  database.setLong(stmt, 2, key2Long(object.getProcessModelVersionId()), TABLENAME + "." + COLUMN_NAME_PROCESS_MODEL_VERSION_ID);
	  // The lengths passed are 100 for Name, 200 for Description and 5 for DefaultLocaleCode, the
	  // same as in insert. Name again gets a different set of flags from the other two text
	  // columns.
	  database.setString(stmt, 3, object.getName(), false, true, false, 100, TABLENAME + "." + COLUMN_NAME_NAME);
	  database.setString(stmt, 4, object.getDescription(), true, false, true, 200, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
	  database.setString(stmt, 5, object.getDefaultLocaleCode(), true, false, false, 5, TABLENAME + "." + COLUMN_NAME_DEFAULT_LOCALE_CODE);
	  database.setLong(stmt, 6, key2Long(object.getDefaultPageLayoutId()), TABLENAME + "." + COLUMN_NAME_DEFAULT_PAGE_LAYOUT_ID);
	  database.setLong(stmt, 7, key2Long(object.getDefaultPageStyleSheetId()), TABLENAME + "." + COLUMN_NAME_DEFAULT_PAGE_STYLE_SHEET_ID);
	  database.setLong(stmt, 8, key2Long(object.getContentManagementSystemId()), TABLENAME + "." + COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);
	}

	@Override
	protected void writeDataToInsertStatement(IPersistentTransaction tx, ContentManagementSystemData object,
			PreparedStatement stmt) throws PersistencyException
	{
	  // Insert binds all eight columns in exactly the column-list order, with the key first at
	  // position 1.
	  database.setLong(stmt, 1, key2Long(object.getContentManagementSystemId()), TABLENAME + "." + COLUMN_NAME_CONTENT_MANAGEMENT_SYSTEM_ID);
	  database.setLong(stmt, 2, key2Long(object.getApplicationId()), TABLENAME + "." + COLUMN_NAME_APPLICATION_ID);
	  database.setLong(stmt, 3, key2Long(object.getProcessModelVersionId()), TABLENAME + "." + COLUMN_NAME_PROCESS_MODEL_VERSION_ID);
	  // Keep these lengths and flags identical to the update path, since changing a limit in only
	  // one method would make insert and update treat the same value differently.
	  database.setString(stmt, 4, object.getName(), false, true, false, 100, TABLENAME + "." + COLUMN_NAME_NAME);
	  database.setString(stmt, 5, object.getDescription(), true, false, true, 200, TABLENAME + "." + COLUMN_NAME_DESCRIPTION);
	  database.setString(stmt, 6, object.getDefaultLocaleCode(), true, false, false, 5, TABLENAME + "." + COLUMN_NAME_DEFAULT_LOCALE_CODE);
	  database.setLong(stmt, 7, key2Long(object.getDefaultPageLayoutId()), TABLENAME + "." + COLUMN_NAME_DEFAULT_PAGE_LAYOUT_ID);
	  database.setLong(stmt, 8, key2Long(object.getDefaultPageStyleSheetId()), TABLENAME + "." + COLUMN_NAME_DEFAULT_PAGE_STYLE_SHEET_ID);
	}

 
 
}
