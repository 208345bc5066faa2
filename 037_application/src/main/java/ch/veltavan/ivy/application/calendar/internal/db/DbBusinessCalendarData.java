/*
 * Maps BusinessCalendarData objects to and from rows of the business calendar table by extending a
 * generic table persistence service. The constructor hands that service the table names, a long
 * key, the key and parent-key column names and the ordered list of five columns. Reading builds
 * one object from the five result columns by position. Writing fills insert and update statements
 * with the same five values: the primary key is bound first for insert and last for update. The
 * overloads without a transaction pass null to the transactional versions.
 */
package ch.veltavan.ivy.application.calendar.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.calendar.internal.data.BusinessCalendarData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *   class for retrieving/writing persistent Business calendar objects
 *   
 */
public class DbBusinessCalendarData extends DatabaseTableClassPersistencyService<BusinessCalendarData>
{ 
   /**
    *   Таблица
    */
   public static final String TABLENAME = "IWA_BusinessCalendar";
   /**
    *   Таблица
    */
   public static final String QUERY_TABLENAME = "IWA_BusinessCalendar";
   /**
    * Passed to the superclass next to the full table name; neither this class nor its methods use
    * it anywhere else.
    */
   private static final String PREFIX_TABLENAME = "IWA_";
   private static final String PRIMARY_KEY_COLUMN_NAME  = "BusinessCalendarId";
   /**
    *   Первичный ключ
    */
   public static final ColumnName PRIMARY_KEY_COLUMN  = new ColumnName(TABLENAME,PRIMARY_KEY_COLUMN_NAME);
   private static final String PARENT_FOREIGN_KEY_COLUMN_NAME  = "ApplicationId";
   /**
    *   Колонка внешнего ключа (ID приложения)
    */
   public static final ColumnName PARENT_FOREIGN_KEY_COLUMN  = new ColumnName(TABLENAME,PARENT_FOREIGN_KEY_COLUMN_NAME);
   private static final String COLUMN_NAME_BUSINESS_CALENDAR_ID = "BusinessCalendarId";
   /**
    *   Колонка с ID бизнес календаря
    */
   public static final ColumnName COLUMN_BUSINESS_CALENDAR_ID = new ColumnName(TABLENAME, COLUMN_NAME_BUSINESS_CALENDAR_ID);
   private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
   /**
    *   Колонка с ID приложения
    */
   public static final ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);
   private static final String COLUMN_NAME_PARENT_CALENDAR_ID = "ParentCalendarId";
   /**
    * ID базового календаря
    */
   public static final ColumnName COLUMN_PARENT_CALENDAR_ID = new ColumnName(TABLENAME, COLUMN_NAME_PARENT_CALENDAR_ID);
   private static final String COLUMN_NAME_NAME = "Name";
   /**
    *   Имя календаря
    */
   public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
   private static final String COLUMN_NAME_XML_CONFIGURATION = "XmlConfiguration";
   /**
    *   XML представление
    */
   public static final ColumnName COLUMN_XML_CONFIGURATION = new ColumnName(TABLENAME, COLUMN_NAME_XML_CONFIGURATION);
   
   /**
    *   Конструктор сервиса
    *   @param persistencyService {@link DatabasePersistencyService}
    */
   public DbBusinessCalendarData(DatabasePersistencyService persistencyService)
   {
      // The first column array lists the same five columns in the same order as the positions read
      // in createObjectFromResultSet and written in the insert statement, so adding or moving a
      // column means changing all three places together.
      super(persistencyService,
            BusinessCalendarData.class, PREFIX_TABLENAME, TABLENAME, QUERY_TABLENAME,
            KeyType.LONG, PRIMARY_KEY_COLUMN_NAME, PARENT_FOREIGN_KEY_COLUMN_NAME, 
            new String[] {
            PRIMARY_KEY_COLUMN_NAME,
            PARENT_FOREIGN_KEY_COLUMN_NAME,
            COLUMN_NAME_PARENT_CALENDAR_ID,
            COLUMN_NAME_NAME,
            COLUMN_NAME_XML_CONFIGURATION },
            new String[] { },new String[] { }, null, null, null);
   }
   
   @Override
   protected BusinessCalendarData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet rs)
   throws PersistencyException, SQLException
   {
      // Values are read by position, 1 to 5, matching the column array given to the superclass
      // constructor.
      long businessCalendarId = database.getLong(rs, 1);
      long applicationId = database.getLong(rs, 2);
      // The parent calendar id is held in a boxed Long, while the two ids above are primitive
      // longs.
      Long parentCalendarId = database.getLong(rs, 3);      
      String Name = database.getString(rs, 4, false, true);      
      // The XML configuration is read as a CLOB rather than a plain string, so it has no length
      // limit here, unlike the name.
      String xmlConfiguration = database.getClob(rs, 5, false,false);
      return new BusinessCalendarData(businessCalendarId, applicationId, parentCalendarId, Name, xmlConfiguration);
   }

   @Override
   protected void writeDataToUpdateStatement(IPersistentTransaction transaction,
                                             BusinessCalendarData businessCalendarData,
                                             PreparedStatement stmt)
   throws PersistencyException
   {
      // The update binds the four data columns at positions 1 to 4 and the primary key last at
      // position 5, so the parameter order differs from the insert statement.
      database.setLong(stmt, 1, businessCalendarData.getApplicationId(), TABLENAME + ".ApplicationId" );
      database.setLong(stmt, 2, businessCalendarData.getParentCalendarId(), TABLENAME + ".ParentCalendarId" );
      // The name is bound with a length of 200, the same value used by the insert statement, so
      // keep the two in step.
      database.setString(stmt, 3, businessCalendarData.getName(), false, true, false, 200, TABLENAME + ".Name" );
      database.setClob(stmt, 4, businessCalendarData.getXmlConfiguration(), false, false, TABLENAME + ".XmlConfiguration" );
    
      database.setLong(stmt, 5, businessCalendarData.getBusinessCalendarId(), TABLENAME + ".BusinessCalendarId" );
   }

   @Override
   protected void writeDataToInsertStatement(IPersistentTransaction transaction,
         BusinessCalendarData businessCalendarData,
                                             PreparedStatement stmt)
   throws PersistencyException
   {
      // The insert binds all five columns in the declared column order, starting with the primary
      // key.
      database.setLong(stmt, 1, businessCalendarData.getBusinessCalendarId(), TABLENAME + ".BusinessCalendarId" );
      database.setLong(stmt, 2, businessCalendarData.getApplicationId(), TABLENAME + ".ApplicationId" );
      database.setLong(stmt, 3, businessCalendarData.getParentCalendarId(), TABLENAME + ".ParentCalendarId" );
      database.setString(stmt, 4, businessCalendarData.getName(), false, true, false, 200, TABLENAME + ".Name" );
      database.setClob(stmt, 5, businessCalendarData.getXmlConfiguration(), false, false, TABLENAME + ".XmlConfiguration" );
   }

   @Override
   protected BusinessCalendarData createObjectFromResultSet(ResultSet result) throws SQLException
   {
      // Passing null is acceptable because the transactional version never reads its transaction
      // argument.
      return createObjectFromResultSet(null, result);
   }

   @Override
   protected void writeDataToUpdateStatement(BusinessCalendarData data, PreparedStatement stmt)
   {
      // Null is passed as the transaction; the transactional version does not use it.
      writeDataToUpdateStatement(null, data, stmt);
   }

   @Override
   protected void writeDataToInsertStatement(BusinessCalendarData data, PreparedStatement stmt)
   {
      // Null is passed as the transaction; the transactional version does not use it.
      writeDataToInsertStatement(null, data, stmt);
   }
}
