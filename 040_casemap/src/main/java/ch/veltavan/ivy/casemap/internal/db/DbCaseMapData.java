package ch.veltavan.ivy.casemap.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.casemap.internal.data.CaseMapData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps CaseMapData objects to rows of IWA_CaseMap. Each row is the child of a process model
 * version row through ProcessModelVersionId.
 */
public class DbCaseMapData extends DatabaseTableClassPersistencyService<CaseMapData>
{
   /**
    * Same text as COLUMN_NAME_CASE_MAP_ID. Rows are read by that name but keyed and written
    * through this one, so the two must stay equal.
    */
   private static final String PRIMARY_KEY_COLUMN_NAME = "CaseMapId";

   /** Name of the database table */
   public static final String TABLENAME = "IWA_CaseMap";

   /** Full name of the primary key column, which is {@value #TABLENAME}.{@value #PRIMARY_KEY_COLUMN_NAME}. */
   @SuppressWarnings("hiding")
   public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
   
   /**
    * Same text as COLUMN_NAME_PROCESS_MODEL_VERSION_ID. Reads use that name and writes use this
    * one, so they must stay equal.
    */
   private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProcessModelVersionId";

   /** Full name of the parent foreign key column, which is {@value #TABLENAME}.{@value #PARENT_FOREIGN_KEY_COLUMN_NAME}. */
   @SuppressWarnings("hiding")
   public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
   
   /** Name of the 'CaseMapId' column */
   private static final String COLUMN_NAME_CASE_MAP_ID = "CaseMapId";
   /** Full name of the 'CaseMapId' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_CASE_MAP_ID} */
   public static final ColumnName COLUMN_CASE_MAP_ID = new ColumnName(TABLENAME, COLUMN_NAME_CASE_MAP_ID);

   /** Name of the 'ProcessModelVersionId' column */
   private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
   /** Full name of the 'ProcessModelVersionId' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_PROCESS_MODEL_VERSION_ID} */
   public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);

   /** Name of the 'ApplicationId' column */
   private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
   /** Full name of the 'ApplicationId' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_APPLICATION_ID} */
   public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);

   /** Name of the 'UUID' column */
   private static final String COLUMN_NAME_UUID = "UUID";
   /** Full name of the 'UUID' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_UUID} */
   public static final ColumnName COLUMN_UUID = new ColumnName(TABLENAME, COLUMN_NAME_UUID);
   
   /** Name of the 'Name' column */
   private static final String COLUMN_NAME_NAME = "Name";
   /** Full name of the 'Name' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_NAME} */
   public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
   
   /** Name of the 'Model' column */
   private static final String COLUMN_NAME_MODEL = "Model";
   /** Full name of the 'Model' column, which is {@value #TABLENAME}.{@value #COLUMN_NAME_MODEL} */
   public static final ColumnName COLUMN_MODEL = new ColumnName(TABLENAME, COLUMN_NAME_MODEL);
   
   public DbCaseMapData(DatabasePersistencyService database)
   {
     // KeyType.LONG goes with the BIGINT primary key column declared below.
     super(database, 
             CaseMapData.class,
             new Table(TABLENAME,
                       KeyType.LONG,
                       Arrays.asList(
                             // table columns
                             new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                             new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PARENT_KEY),
                             new TableColumn(COLUMN_APPLICATION_ID, Type.BIGINT),
                             new TableColumn(COLUMN_UUID, Type.VARCHAR),
                             new TableColumn(COLUMN_NAME, Type.VARCHAR),
                             new TableColumn(COLUMN_MODEL, Type.CLOB)
                 )));
  }

   @Override
   protected CaseMapData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet r) throws PersistencyException, SQLException
   {
     // Columns are read by name, so the order here need not follow the table. Each name constant
     // must match a declared column.
     return new CaseMapData(database.getLong(r, COLUMN_NAME_CASE_MAP_ID),
                            database.getLong(r, COLUMN_NAME_PROCESS_MODEL_VERSION_ID),
                            database.getLong(r, COLUMN_NAME_APPLICATION_ID),
                            database.getString(r, COLUMN_NAME_UUID, false, false),
                            database.getString(r, COLUMN_NAME_NAME, false, false),
                            database.getClob(r, COLUMN_NAME_MODEL, false, false));
   }

   @Override
   protected void writeDataToUpdateStatement(IPersistentTransaction transaction, CaseMapData data, PreparedStatement stmt)
   {
     int pos = 1;
     
     database.setLong(stmt, pos++, data.getProcessModelVersionId(), PARENT_FOREIGN_KEY_COLUMN);
     database.setLong(stmt, pos++, data.getApplicationId(), COLUMN_APPLICATION_ID);
     // 36 is the length of a UUID in its usual hyphenated text form: 32 hex digits plus 4 hyphens.
     database.setString(stmt, pos++, data.getUUID(), false, false, false, 36, COLUMN_UUID);
     database.setString(stmt, pos++, data.getName(), false, false, false, 200, COLUMN_NAME);
     database.setClob(stmt, pos++, data.getModel(), false, false, COLUMN_MODEL);
     
     // Bound last, unlike in the insert: the update takes the data columns first and the key after
     // them. A new column is bound before this line, never after it.
     database.setLong(stmt, pos++, data.getCaseMapId(), PRIMARY_KEY_COLUMN);
   }

   @Override
   protected void writeDataToInsertStatement(IPersistentTransaction transaction, CaseMapData data, PreparedStatement stmt)
   {
     int pos = 1;

     // Insert positions follow the column order declared in the constructor, key first. Adding or
     // reordering a column there means changing both write methods together.
     database.setLong(stmt, pos++, data.getCaseMapId(), PRIMARY_KEY_COLUMN);
     database.setLong(stmt, pos++, data.getProcessModelVersionId(), PARENT_FOREIGN_KEY_COLUMN);
     database.setLong(stmt, pos++, data.getApplicationId(), COLUMN_APPLICATION_ID);
     database.setString(stmt, pos++, data.getUUID(), false, false, false, 36, COLUMN_UUID);
     database.setString(stmt, pos++, data.getName(), false, false, false, 200, COLUMN_NAME);
     database.setClob(stmt, pos++, data.getModel(), false, false, COLUMN_MODEL);
   }

   @Override
   protected CaseMapData createObjectFromResultSet(ResultSet result) throws SQLException
   {
     return createObjectFromResultSet(null, result);
   }

   @Override
   protected void writeDataToUpdateStatement(CaseMapData data, PreparedStatement stmt)
   {
     writeDataToUpdateStatement(null, data, stmt);
   }

   @Override
   protected void writeDataToInsertStatement(CaseMapData data, PreparedStatement stmt)
   {
     writeDataToInsertStatement(null, data, stmt);
   }
}
