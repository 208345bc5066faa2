/*
 * Maps one row of the IWA_EventLogCaseHistory table, keyed by a long CaseId, to an
 * EventLogCaseHistoryData object and back, by plugging into the generic table persistency base
 * class. The constructor gives the base class the table names, the key column and an ordered array
 * of 47 column names. createObjectFromResultSet reads a row by those same positions, while the
 * insert and update writers bind the object's getters to statement parameters. The reader, the
 * insert writer and the array share one column order, and the update writer shifts it by one to
 * put the key last, so adding or moving a column means changing the array and all three mapping
 * methods together. The two-argument overrides at the end forward to the three-argument versions
 * with a null transaction.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.WorkflowPriority;
import ch.veltavan.ivy.workflow.internal.data.EventLogCaseHistoryData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Persistencyservice for data object <code>EventLogCaseHistoryData</code>
 */
public class DbEventLogCaseHistoryData extends DatabaseTableClassPersistencyService<EventLogCaseHistoryData>
{
  /**
   * Table name handed to the base class. It holds the same text as QUERY_TABLENAME, and the label
   * string passed to every setter below repeats this text literally, so renaming the table also
   * means editing all of those labels.
   */
  public static final String TABLENAME = "IWA_EventLogCaseHistory";

  /**
   * Qualifies every public ColumnName constant below, so queries built from them refer to this
   * table. It is a separate constant from TABLENAME, although both hold the same text.
   */
  public static final String QUERY_TABLENAME = "IWA_EventLogCaseHistory";
  
  /**
   * Prefix passed to the base class next to the table name; TABLENAME itself already starts with
   * these same four characters.
   */
  private static final String PREFIX_TABLENAME = "IWA_";

  /**
   * Key column handed to the base class together with KeyType.LONG. Its value comes from
   * getCaseId() through setLong in both writers, and the reader takes it back with getLong at
   * position 1.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "CaseId";
  /**
   * Public, table-qualified key column for callers that build queries. It names the same column as
   * COLUMN_CASE_ID below, so either constant selects CaseId.
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * Same text as PRIMARY_KEY_COLUMN_NAME. The constructor's column array uses the key constant,
   * not this one, for position 1, so changing only this value would not change what is selected.
   */
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CASE_ID);
  
  /**
   * Each column from here on comes as a pair: a private name string, used in the constructor's
   * select array, and a public ColumnName qualified with QUERY_TABLENAME for callers.
   * ApplicationName and ProcessModelName are the only columns written with size 40, and both use a
   * false first flag.
   */
  private static final String COLUMN_NAME_APPLICATION_NAME = "ApplicationName";
  public static final ColumnName COLUMN_APPLICATION_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_APPLICATION_NAME);
  
  private static final String COLUMN_NAME_PROCESS_MODEL_NAME = "ProcessModelName";
  public static final ColumnName COLUMN_PROCESS_MODEL_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROCESS_MODEL_NAME);
  
  private static final String COLUMN_NAME_CREATOR_USER_NAME = "CreatorUserName";
  public static final ColumnName COLUMN_CREATOR_USER_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CREATOR_USER_NAME);
  
  
  /**
   * Name, DisplayDescriptionTemplate and Description are the only string columns whose third
   * boolean flag is true, in both the insert and the update writer.
   */
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_NAME);
  
  private static final String COLUMN_NAME_DISPLAY_DESCRIPTION_TEMPLATE = "DisplayDescriptionTemplate";
  public static final ColumnName COLUMN_DISPLAY_DESCRIPTION_TEMPLATE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DISPLAY_DESCRIPTION_TEMPLATE);
  
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_DESCRIPTION);
  
  /**
   * StartTimestamp is the only date column read and written with a false flag. Every other
   * timestamp column, including EndTimestamp and the business and custom timestamps, uses true on
   * both sides.
   */
  private static final String COLUMN_NAME_START_TIMESTAMP = "StartTimestamp";
  public static final ColumnName COLUMN_START_TIMESTAMP = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_START_TIMESTAMP);
  
  private static final String COLUMN_NAME_END_TIMESTAMP = "EndTimestamp";
  public static final ColumnName COLUMN_END_TIMESTAMP = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_END_TIMESTAMP);
  
  /**
   * Priority is written with setEnumeration and read back with getEnumeration, given
   * WorkflowPriority.class and then cast. Its flag is false in the reader and in both writers.
   */
  private static final String COLUMN_NAME_PRIORITY = "Priority";
  public static final ColumnName COLUMN_PRIORITY = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PRIORITY);
  
  /**
   * All code columns (process category, process, type, subtype, business object and both doc db
   * codes) are written with size 20, while the matching name columns use 200.
   */
  private static final String COLUMN_NAME_PROCESS_CATEGORY_CODE = "ProcessCategoryCode";
  public static final ColumnName COLUMN_PROCESS_CATEGORY_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROCESS_CATEGORY_CODE);
  
  private static final String COLUMN_NAME_PROCESS_CATEGORY_NAME = "ProcessCategoryName";
  public static final ColumnName COLUMN_PROCESS_CATEGORY_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROCESS_CATEGORY_NAME);
  
  private static final String COLUMN_NAME_PROCESS_CODE = "ProcessCode";
  public static final ColumnName COLUMN_PROCESS_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROCESS_CODE);
  
  private static final String COLUMN_NAME_PROCESS_NAME = "ProcessName";
  public static final ColumnName COLUMN_PROCESS_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_PROCESS_NAME);
  
  private static final String COLUMN_NAME_TYPE_CODE = "TypeCode";
  public static final ColumnName COLUMN_TYPE_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_TYPE_CODE);
  
  private static final String COLUMN_NAME_TYPE_NAME = "TypeName";
  public static final ColumnName COLUMN_TYPE_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_TYPE_NAME);
  
  private static final String COLUMN_NAME_SUB_TYPE_CODE = "SubTypeCode";
  public static final ColumnName COLUMN_SUB_TYPE_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SUB_TYPE_CODE);
  
  private static final String COLUMN_NAME_SUB_TYPE_NAME = "SubTypeName";
  public static final ColumnName COLUMN_SUB_TYPE_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_SUB_TYPE_NAME);
  
  private static final String COLUMN_NAME_BUSINESS_START_TIMESTAMP = "BusinessStartTimestamp";
  public static final ColumnName COLUMN_BUSINESS_START_TIMESTAMP = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_START_TIMESTAMP);
  
  private static final String COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP = "BusinessMilestoneTimestamp";
  public static final ColumnName COLUMN_BUSINESS_MILESTONE_TIMESTAMP = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP);
  
  private static final String COLUMN_NAME_BUSINESS_PRIORITY = "BusinessPriority";
  public static final ColumnName COLUMN_BUSINESS_PRIORITY = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_PRIORITY);
  
  private static final String COLUMN_NAME_BUSINESS_CREATOR_USER = "BusinessCreatorUser";
  public static final ColumnName COLUMN_BUSINESS_CREATOR_USER = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_CREATOR_USER);
  
  private static final String COLUMN_NAME_BUSINESS_MAIN_CONTACT_TYPE = "BusinessMainContactType";
  public static final ColumnName COLUMN_BUSINESS_MAIN_CONTACT_TYPE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MAIN_CONTACT_TYPE);
  
  /**
   * BusinessMainContactId and BusinessCorrespondentId are the only integer columns. Unlike the
   * other setters and getters, setInteger and getInteger here take no flag and no size.
   */
  private static final String COLUMN_NAME_BUSINESS_MAIN_CONTACT_ID = "BusinessMainContactId";
  public static final ColumnName COLUMN_BUSINESS_MAIN_CONTACT_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MAIN_CONTACT_ID);
  
  private static final String COLUMN_NAME_BUSINESS_MAIN_CONTACT_NAME = "BusinessMainContactName";
  public static final ColumnName COLUMN_BUSINESS_MAIN_CONTACT_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MAIN_CONTACT_NAME);
  
  private static final String COLUMN_NAME_BUSINESS_MAIN_CONTACT_DOC_DB_CODE = "BusinessMainContactDocDbCode";
  public static final ColumnName COLUMN_BUSINESS_MAIN_CONTACT_DOC_DB_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MAIN_CONTACT_DOC_DB_CODE);
  
  private static final String COLUMN_NAME_BUSINESS_MAIN_CONTACT_FOLDER_ID = "BusinessMainContactFolderId";
  public static final ColumnName COLUMN_BUSINESS_MAIN_CONTACT_FOLDER_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_MAIN_CONTACT_FOLDER_ID);
  
  /**
   * Integer column at position 28 in the reader and the insert writer, and at 27 in the update
   * writer.
   */
  private static final String COLUMN_NAME_BUSINESS_CORRESPONDENT_ID = "BusinessCorrespondentId";
  public static final ColumnName COLUMN_BUSINESS_CORRESPONDENT_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_CORRESPONDENT_ID);
  
  private static final String COLUMN_NAME_BUSINESS_OBJECT_CODE = "BusinessObjectCode";
  public static final ColumnName COLUMN_BUSINESS_OBJECT_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_OBJECT_CODE);
  
  private static final String COLUMN_NAME_BUSINESS_OBJECT_NAME = "BusinessObjectName";
  public static final ColumnName COLUMN_BUSINESS_OBJECT_NAME = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_OBJECT_NAME);
  
  private static final String COLUMN_NAME_BUSINESS_OBJECT_DOC_DB_CODE = "BusinessObjectDocDbCode";
  public static final ColumnName COLUMN_BUSINESS_OBJECT_DOC_DB_CODE = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_OBJECT_DOC_DB_CODE);
  
  private static final String COLUMN_NAME_BUSINESS_OBJECT_FOLDER_ID = "BusinessObjectFolderId";
  public static final ColumnName COLUMN_BUSINESS_OBJECT_FOLDER_ID = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_BUSINESS_OBJECT_FOLDER_ID);
  
  /**
   * The five custom varchar columns are written with size 2000, the largest size in this class,
   * shared only with DisplayDescriptionTemplate and Description.
   */
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1 = "CustomVarCharField1";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD1 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1);
  
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2 = "CustomVarCharField2";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD2 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2);
  
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3 = "CustomVarCharField3";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD3 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3);
  
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4 = "CustomVarCharField4";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD4 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4);
  
  private static final String COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5 = "CustomVarCharField5";
  public static final ColumnName COLUMN_CUSTOM_VAR_CHAR_FIELD5 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5);
  
  /**
   * The five custom decimal columns go through setNumber with the arguments 30 and 10 and come
   * back through getNumber, with the flag true in every call.
   */
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD1 = "CustomDecimalField1";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD1 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD1);
  
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD2 = "CustomDecimalField2";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD2 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD2);
  
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD3 = "CustomDecimalField3";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD3 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD3);
  
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD4 = "CustomDecimalField4";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD4 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD4);
  
  private static final String COLUMN_NAME_CUSTOM_DECIMAL_FIELD5 = "CustomDecimalField5";
  public static final ColumnName COLUMN_CUSTOM_DECIMAL_FIELD5 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_DECIMAL_FIELD5);
    
  /**
   * The five custom timestamp columns close the select array. They take positions 43 to 47 in the
   * reader and the insert writer, and 42 to 46 in the update writer.
   */
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1 = "CustomTimestampField1";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD1 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1);
  
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2 = "CustomTimestampField2";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD2 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2);
  
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3 = "CustomTimestampField3";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD3 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3);
  
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4 = "CustomTimestampField4";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD4 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4);
  
  private static final String COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5 = "CustomTimestampField5";
  public static final ColumnName COLUMN_CUSTOM_TIMESTAMP_FIELD5 = new ColumnName(QUERY_TABLENAME, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5);
  
  /**
   * <p>
   * Constructor to pass the DB to the super class
   * </p>
   * 
   * @param db
   */
  @SuppressWarnings("unchecked")
  public DbEventLogCaseHistoryData(DatabasePersistencyService db)
  {
    // Arguments are positional, so their order must match the base constructor exactly. No
    // deleted-info column is given, the two String arrays after the select list are empty, and
    // there are no blob columns, no sequence name and no tablespace. With no sequence, the
    // inserted key is whatever getCaseId() returns. The select array lists 47 names with the key
    // first, and the reader's indexes 1 to 47 follow it one for one.
    super(db, 
            // Class of data object
            EventLogCaseHistoryData.class,
            // Prefix of the table
            PREFIX_TABLENAME,
            // the tablename
            TABLENAME,
            // The query tablename
            QUERY_TABLENAME,
            KeyType.LONG,
            // the column name of the primary key of the table
            PRIMARY_KEY_COLUMN_NAME,
            // the column name of the deleted info
            null,
            // Columns to select
            new String[] { PRIMARY_KEY_COLUMN_NAME
            					, COLUMN_NAME_APPLICATION_NAME
            					, COLUMN_NAME_PROCESS_MODEL_NAME
            					, COLUMN_NAME_CREATOR_USER_NAME
            					, COLUMN_NAME_NAME
            					, COLUMN_NAME_DISPLAY_DESCRIPTION_TEMPLATE
            					, COLUMN_NAME_DESCRIPTION
            					, COLUMN_NAME_START_TIMESTAMP
            					, COLUMN_NAME_END_TIMESTAMP
            					, COLUMN_NAME_PRIORITY
            					, COLUMN_NAME_PROCESS_CATEGORY_CODE
            					, COLUMN_NAME_PROCESS_CATEGORY_NAME
            					, COLUMN_NAME_PROCESS_CODE
            					, COLUMN_NAME_PROCESS_NAME
            					, COLUMN_NAME_TYPE_CODE
            					, COLUMN_NAME_TYPE_NAME
            					, COLUMN_NAME_SUB_TYPE_CODE
            					, COLUMN_NAME_SUB_TYPE_NAME
            					, COLUMN_NAME_BUSINESS_START_TIMESTAMP
            					, COLUMN_NAME_BUSINESS_MILESTONE_TIMESTAMP
            					, COLUMN_NAME_BUSINESS_PRIORITY
            					, COLUMN_NAME_BUSINESS_CREATOR_USER
            					, COLUMN_NAME_BUSINESS_MAIN_CONTACT_TYPE
            					, COLUMN_NAME_BUSINESS_MAIN_CONTACT_ID
            					, COLUMN_NAME_BUSINESS_MAIN_CONTACT_NAME
            					, COLUMN_NAME_BUSINESS_MAIN_CONTACT_DOC_DB_CODE
            					, COLUMN_NAME_BUSINESS_MAIN_CONTACT_FOLDER_ID
            					, COLUMN_NAME_BUSINESS_CORRESPONDENT_ID
            					, COLUMN_NAME_BUSINESS_OBJECT_CODE
            					, COLUMN_NAME_BUSINESS_OBJECT_NAME
            					, COLUMN_NAME_BUSINESS_OBJECT_DOC_DB_CODE
            					, COLUMN_NAME_BUSINESS_OBJECT_FOLDER_ID
            					, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD1
            					, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD2
            					, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD3
            					, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD4
            					, COLUMN_NAME_CUSTOM_VAR_CHAR_FIELD5
            					, COLUMN_NAME_CUSTOM_DECIMAL_FIELD1
            					, COLUMN_NAME_CUSTOM_DECIMAL_FIELD2
            					, COLUMN_NAME_CUSTOM_DECIMAL_FIELD3
            					, COLUMN_NAME_CUSTOM_DECIMAL_FIELD4
            					, COLUMN_NAME_CUSTOM_DECIMAL_FIELD5
            					, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD1
            					, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD2
            					, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD3
            					, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD4
            					, COLUMN_NAME_CUSTOM_TIMESTAMP_FIELD5
             }				, new String[] {}, new String[] {},

             // Columns to store the blob
             null,
             // sequence-name
             null,
             // tablespace
             null);
  }

  /**
   * @param transaction
   * @param result
   * @return the created object
   * @throws PersistencyException
   * @throws SQLException
   */
  @Override
  protected EventLogCaseHistoryData createObjectFromResultSet(IPersistentTransaction transaction, ResultSet result)
          throws PersistencyException, SQLException
  {
    // Builds the object from one row by reading each column at its 1-based position in the
    // constructor's array and passing the values to the EventLogCaseHistoryData constructor in
    // that same order. Each getter must fit its column: getLong for the key, getDate for
    // timestamps, getEnumeration at 10, getInteger at 24 and 28, getNumber at 38 to 42. For
    // example, BusinessMainContactId is the 24th name in the array and is read by
    // getInteger(result, 24). The first boolean is false only at 2, 3, 5, 7, 8 and 10, the same
    // columns the writers flag false.
    return new EventLogCaseHistoryData(database.getLong(result, 1)
    		, database.getString(result, 2, false, false)
    		, database.getString(result, 3, false, false)
    		, database.getString(result, 4, true, false)
    		, database.getString(result, 5, false, false)
    		, database.getString(result, 6, true, false)
    		, database.getString(result, 7, false, false)
    		, database.getDate(result, 8, false)
    		, database.getDate(result, 9, true)
    		, (WorkflowPriority) database.getEnumeration(result, 10, false, WorkflowPriority.class)
    		, database.getString(result, 11, true, false)
    		, database.getString(result, 12, true, false)
    		, database.getString(result, 13, true, false)
    		, database.getString(result, 14, true, false)
    		, database.getString(result, 15, true, false)
    		, database.getString(result, 16, true, false)
    		, database.getString(result, 17, true, false)
    		, database.getString(result, 18, true, false)
    		, database.getDate(result, 19, true)
    		, database.getDate(result, 20, true)
    		, database.getString(result, 21, true, false)
    		, database.getString(result, 22, true, false)
    		, database.getString(result, 23, true, false)
    		, database.getInteger(result, 24)
    		, database.getString(result, 25, true, false)
    		, database.getString(result, 26, true, false)
    		, database.getString(result, 27, true, false)
    		, database.getInteger(result, 28)
    		, database.getString(result, 29, true, false)
    		, database.getString(result, 30, true, false)
    		, database.getString(result, 31, true, false)
    		, database.getString(result, 32, true, false)
    		, database.getString(result, 33, true, false)
    		, database.getString(result, 34, true, false)
    		, database.getString(result, 35, true, false)
    		, database.getString(result, 36, true, false)
    		, database.getString(result, 37, true, false)
    		, database.getNumber(result, 38, true)
    		, database.getNumber(result, 39, true)
    		, database.getNumber(result, 40, true)
    		, database.getNumber(result, 41, true)
    		, database.getNumber(result, 42, true)
    		, database.getDate(result, 43, true)
    		, database.getDate(result, 44, true)
    		, database.getDate(result, 45, true)
    		, database.getDate(result, 46, true)
    		, database.getDate(result, 47, true)
    		);
  }

  /**
   * @param transaction
   * @param data
   * @param stmt
   * @throws PersistencyException
   */
  @Override
  protected void writeDataToUpdateStatement(IPersistentTransaction transaction, EventLogCaseHistoryData data,
          PreparedStatement stmt) throws PersistencyException
  {
    // Binds the 46 non-key values first, each at its select position minus one, and binds CaseId
    // last at 47. For example, ApplicationName is select position 2 and update parameter 1, and
    // BusinessObjectFolderId is select position 32 and update parameter 31. Flags and sizes here
    // must stay identical to the insert writer, which differs only in its indexes.
    database.setString(stmt, 1, data.getApplicationName(), false, false, false, 40, "IWA_EventLogCaseHistory.ApplicationName");
    database.setString(stmt, 2, data.getProcessModelName(), false, false, false, 40, "IWA_EventLogCaseHistory.ProcessModelName");
    // CreatorUserName uses a true first flag, unlike the two columns before it, matching
    // getString(result, 4, true, false) in the reader.
    database.setString(stmt, 3, data.getCreatorUserName(), true, false, false, 200, "IWA_EventLogCaseHistory.CreatorUserName");
    
    // Name and Description keep a false first flag, while DisplayDescriptionTemplate between them
    // uses true. The name column is written with size 200, and both description columns with 2000.
    database.setString(stmt, 4, data.getName(), false, false, true, 200, "IWA_EventLogCaseHistory.Name");
    database.setString(stmt, 5, data.getDisplayDescriptionTemplate(), true, false, true, 2000, "IWA_EventLogCaseHistory.DisplayDescriptionTemplate");
    database.setString(stmt, 6, data.getDescription(), false, false, true, 2000, "IWA_EventLogCaseHistory.Description");
    
    // Start and end timestamps take indexes 7 and 8 here, but 8 and 9 in the insert writer and in
    // the reader.
    database.setDate(stmt, 7, data.getStartTimestamp(), false, "IWA_EventLogCaseHistory.StartTimestamp");
    database.setDate(stmt, 8, data.getEndTimestamp(), true, "IWA_EventLogCaseHistory.EndTimestamp");
    
    // getPriority() is passed unchanged, and the reader decodes this column at position 10 as a
    // WorkflowPriority.
    database.setEnumeration(stmt, 9, data.getPriority(), false, "IWA_EventLogCaseHistory.Priority");
    
    database.setString(stmt, 10, data.getProcessCategoryCode(), true, false, false, 20, "IWA_EventLogCaseHistory.ProcessCategoryCode");
    database.setString(stmt, 11, data.getProcessCategoryName(), true, false, false, 200, "IWA_EventLogCaseHistory.ProcessCategoryName");
    
    database.setString(stmt, 12, data.getProcessCode(), true, false, false, 20, "IWA_EventLogCaseHistory.ProcessCode");    
    database.setString(stmt, 13, data.getProcessName(), true, false, false, 200, "IWA_EventLogCaseHistory.ProcessName");
    
    database.setString(stmt, 14, data.getTypeCode(), true, false, false, 20, "IWA_EventLogCaseHistory.TypeCode");
    database.setString(stmt, 15, data.getTypeName(), true, false, false, 200, "IWA_EventLogCaseHistory.TypeName");
    
    database.setString(stmt, 16, data.getSubTypeCode(), true, false, false, 20, "IWA_EventLogCaseHistory.SubTypeCode");
    database.setString(stmt, 17, data.getSubTypeName(), true, false, false, 200, "IWA_EventLogCaseHistory.SubTypeName");
    
    database.setDate(stmt, 18, data.getBusinessStartTimestamp(), true, "IWA_EventLogCaseHistory.BusinessStartTimestamp");
    database.setDate(stmt, 19, data.getBusinessMilestoneTimestamp(), true, "IWA_EventLogCaseHistory.BusinessMilestoneTimestamp");
    
    database.setString(stmt, 20, data.getBusinessPriority(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessPriority");
    database.setString(stmt, 21, data.getBusinessCreatorUser(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessCreatorUser");
    database.setString(stmt, 22, data.getBusinessMainContactType(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactType");
    
    // Index 23 here is position 24 in the reader and in the insert writer; no flag or size is
    // passed for integer columns.
    database.setInteger(stmt, 23, data.getBusinessMainContactId(), "IWA_EventLogCaseHistory.BusinessMainContactId");
    database.setString(stmt, 24, data.getBusinessMainContactName(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactName");
    database.setString(stmt, 25, data.getBusinessMainContactDocDbCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessMainContactDocDbCode");
    database.setString(stmt, 26, data.getBusinessMainContactFolderId(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactFolderId");
    
    database.setInteger(stmt, 27, data.getBusinessCorrespondentId(), "IWA_EventLogCaseHistory.BusinessCorrespondentId");
    
    database.setString(stmt, 28, data.getBusinessObjectCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessObjectCode");
    database.setString(stmt, 29, data.getBusinessObjectName(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessObjectName");
    database.setString(stmt, 30, data.getBusinessObjectDocDbCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessObjectDocDbCode");
    database.setString(stmt, 31, data.getBusinessObjectFolderId(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessObjectFolderId");
    
    database.setString(stmt, 32, data.getCustomVarCharField1(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField1");
    database.setString(stmt, 33, data.getCustomVarCharField2(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField2");
    database.setString(stmt, 34, data.getCustomVarCharField3(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField3");
    database.setString(stmt, 35, data.getCustomVarCharField4(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField4");
    database.setString(stmt, 36, data.getCustomVarCharField5(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField5");
    
    // All five decimal setters pass the same arguments, 30 and 10; the extra space in this first
    // call is only formatting.
    database.setNumber(stmt, 37, data.getCustomDecimalField1(), true, 30 , 10, "IWA_EventLogCaseHistory.CustomDecimalField1");
    database.setNumber(stmt, 38, data.getCustomDecimalField2(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField2");
    database.setNumber(stmt, 39, data.getCustomDecimalField3(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField3");
    database.setNumber(stmt, 40, data.getCustomDecimalField4(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField4");
    database.setNumber(stmt, 41, data.getCustomDecimalField5(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField5");
    
    database.setDate(stmt, 42, data.getCustomTimestampField1(), true, "IWA_EventLogCaseHistory.CustomTimestampField1");
    database.setDate(stmt, 43, data.getCustomTimestampField2(), true, "IWA_EventLogCaseHistory.CustomTimestampField2");
    database.setDate(stmt, 44, data.getCustomTimestampField3(), true, "IWA_EventLogCaseHistory.CustomTimestampField3");
    database.setDate(stmt, 45, data.getCustomTimestampField4(), true, "IWA_EventLogCaseHistory.CustomTimestampField4");
    database.setDate(stmt, 46, data.getCustomTimestampField5(), true, "IWA_EventLogCaseHistory.CustomTimestampField5");    
    
    // CaseId is bound once, after all 46 column values, so it is not among the updated values.
    // Moving it would shift every parameter index above by one.
    database.setLong(stmt, 47, data.getCaseId(), "IWA_EventLogCaseHistory.CaseId");
  }

  
  /**
   * @param transaction
   * @param data
   * @param stmt
   * @throws PersistencyException
   */
  @Override
  protected void writeDataToInsertStatement(IPersistentTransaction transaction, EventLogCaseHistoryData data,
          PreparedStatement stmt) throws PersistencyException
  {
  	// Insert binds the key first, at the same position it has in the select array. The key comes
  	// from getCaseId() because the constructor names no sequence, so the object must carry the
  	// value to be stored.
  	database.setLong(stmt, 1, data.getCaseId(), "IWA_EventLogCaseHistory.CaseId");
  	
    // From here on every call repeats the update writer's arguments at an index one higher. For
    // example, ApplicationName goes from 1 to 2 and CustomTimestampField5 from 46 to 47. A change
    // to a column's flags or size has to be made in both writers and, for the first flag, in the
    // reader.
    database.setString(stmt, 2, data.getApplicationName(), false, false, false, 40, "IWA_EventLogCaseHistory.ApplicationName");
    database.setString(stmt, 3, data.getProcessModelName(), false, false, false, 40, "IWA_EventLogCaseHistory.ProcessModelName");
    database.setString(stmt, 4, data.getCreatorUserName(), true, false, false, 200, "IWA_EventLogCaseHistory.CreatorUserName");
    
    // Same flag pattern as in the update writer: false, false, true for Name and Description, and
    // true, false, true for DisplayDescriptionTemplate.
    database.setString(stmt, 5, data.getName(), false, false, true, 200, "IWA_EventLogCaseHistory.Name");
    database.setString(stmt, 6, data.getDisplayDescriptionTemplate(), true, false, true, 2000, "IWA_EventLogCaseHistory.DisplayDescriptionTemplate");
    database.setString(stmt, 7, data.getDescription(), false, false, true, 2000, "IWA_EventLogCaseHistory.Description");
    
    database.setDate(stmt, 8, data.getStartTimestamp(), false, "IWA_EventLogCaseHistory.StartTimestamp");
    database.setDate(stmt, 9, data.getEndTimestamp(), true, "IWA_EventLogCaseHistory.EndTimestamp");
    
    database.setEnumeration(stmt, 10, data.getPriority(), false, "IWA_EventLogCaseHistory.Priority");
    
    database.setString(stmt, 11, data.getProcessCategoryCode(), true, false, false, 20, "IWA_EventLogCaseHistory.ProcessCategoryCode");
    database.setString(stmt, 12, data.getProcessCategoryName(), true, false, false, 200, "IWA_EventLogCaseHistory.ProcessCategoryName");
    
    database.setString(stmt, 13, data.getProcessCode(), true, false, false, 20, "IWA_EventLogCaseHistory.ProcessCode");    
    database.setString(stmt, 14, data.getProcessName(), true, false, false, 200, "IWA_EventLogCaseHistory.ProcessName");
    
    database.setString(stmt, 15, data.getTypeCode(), true, false, false, 20, "IWA_EventLogCaseHistory.TypeCode");
    database.setString(stmt, 16, data.getTypeName(), true, false, false, 200, "IWA_EventLogCaseHistory.TypeName");
    
    database.setString(stmt, 17, data.getSubTypeCode(), true, false, false, 20, "IWA_EventLogCaseHistory.SubTypeCode");
    database.setString(stmt, 18, data.getSubTypeName(), true, false, false, 200, "IWA_EventLogCaseHistory.SubTypeName");
    
    database.setDate(stmt, 19, data.getBusinessStartTimestamp(), true, "IWA_EventLogCaseHistory.BusinessStartTimestamp");
    database.setDate(stmt, 20, data.getBusinessMilestoneTimestamp(), true, "IWA_EventLogCaseHistory.BusinessMilestoneTimestamp");
    
    database.setString(stmt, 21, data.getBusinessPriority(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessPriority");
    database.setString(stmt, 22, data.getBusinessCreatorUser(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessCreatorUser");
    database.setString(stmt, 23, data.getBusinessMainContactType(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactType");
    
    // Integer columns sit at 24 and 28 here, the same positions the reader uses with getInteger.
    database.setInteger(stmt, 24, data.getBusinessMainContactId(), "IWA_EventLogCaseHistory.BusinessMainContactId");
    database.setString(stmt, 25, data.getBusinessMainContactName(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactName");
    database.setString(stmt, 26, data.getBusinessMainContactDocDbCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessMainContactDocDbCode");
    database.setString(stmt, 27, data.getBusinessMainContactFolderId(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessMainContactFolderId");
    
    database.setInteger(stmt, 28, data.getBusinessCorrespondentId(), "IWA_EventLogCaseHistory.BusinessCorrespondentId");
    
    database.setString(stmt, 29, data.getBusinessObjectCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessObjectCode");
    database.setString(stmt, 30, data.getBusinessObjectName(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessObjectName");
    database.setString(stmt, 31, data.getBusinessObjectDocDbCode(), true, false, false, 20, "IWA_EventLogCaseHistory.BusinessObjectDocDbCode");
    database.setString(stmt, 32, data.getBusinessObjectFolderId(), true, false, false, 200, "IWA_EventLogCaseHistory.BusinessObjectFolderId");
    
    database.setString(stmt, 33, data.getCustomVarCharField1(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField1");
    database.setString(stmt, 34, data.getCustomVarCharField2(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField2");
    database.setString(stmt, 35, data.getCustomVarCharField3(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField3");
    database.setString(stmt, 36, data.getCustomVarCharField4(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField4");
    database.setString(stmt, 37, data.getCustomVarCharField5(), true, false, false, 2000, "IWA_EventLogCaseHistory.CustomVarCharField5");
    
    // Decimal positions 38 to 42 match the reader's getNumber calls at the same indexes.
    database.setNumber(stmt, 38, data.getCustomDecimalField1(), true, 30 , 10, "IWA_EventLogCaseHistory.CustomDecimalField1");
    database.setNumber(stmt, 39, data.getCustomDecimalField2(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField2");
    database.setNumber(stmt, 40, data.getCustomDecimalField3(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField3");
    database.setNumber(stmt, 41, data.getCustomDecimalField4(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField4");
    database.setNumber(stmt, 42, data.getCustomDecimalField5(), true, 30, 10, "IWA_EventLogCaseHistory.CustomDecimalField5");
    
    // Custom timestamps fill the last five parameters, 43 to 47, matching the reader's getDate
    // calls, each with the flag true.
    database.setDate(stmt, 43, data.getCustomTimestampField1(), true, "IWA_EventLogCaseHistory.CustomTimestampField1");
    database.setDate(stmt, 44, data.getCustomTimestampField2(), true, "IWA_EventLogCaseHistory.CustomTimestampField2");
    database.setDate(stmt, 45, data.getCustomTimestampField3(), true, "IWA_EventLogCaseHistory.CustomTimestampField3");
    database.setDate(stmt, 46, data.getCustomTimestampField4(), true, "IWA_EventLogCaseHistory.CustomTimestampField4");
    database.setDate(stmt, 47, data.getCustomTimestampField5(), true, "IWA_EventLogCaseHistory.CustomTimestampField5");
    
  }

  /**
   * Transaction-less variant the base class can call. The three-argument reader never reads its
   * transaction argument, so forwarding null is enough. A PersistencyException from the getters
   * can pass through here even though only SQLException is declared, which Java allows only for an
   * unchecked exception.
   */
  @Override
  protected EventLogCaseHistoryData createObjectFromResultSet(ResultSet result) throws SQLException
  {
    return createObjectFromResultSet(null, result);
  }

  /**
   * Same delegation for updates. The parameter layout, with CaseId bound last at 47, is the one
   * set by the three-argument writer.
   */
  @Override
  protected void writeDataToUpdateStatement(EventLogCaseHistoryData data, PreparedStatement stmt)
  {
    writeDataToUpdateStatement(null, data, stmt);
  }

  /**
   * Same delegation for inserts. The three-argument writer binds CaseId first and never reads the
   * transaction, so null works here as well.
   */
  @Override
  protected void writeDataToInsertStatement(EventLogCaseHistoryData data, PreparedStatement stmt)
  {
    writeDataToInsertStatement(null, data, stmt);
  }
}
