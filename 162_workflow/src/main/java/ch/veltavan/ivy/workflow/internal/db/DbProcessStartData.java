/*
 * Declares ColumnName constants for nine columns of IWA_ProcessStart. Unlike the table classes
 * beside it, it has no base class and no read or write methods, only the qualified names.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

public class DbProcessStartData
{
  /**
   * Every constant qualifies its column with this name. Several column names equal ones in the
   * table classes: TaskStartId and ActivatorRoleId appear in IWA_StartElement, and
   * ProcessModelVersionId and Name appear in IWA_PageElement.
   */
  public final static String VIEWNAME = "IWA_ProcessStart";
  // column definitions
  private final static String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public final static ColumnName COLUMN_TASK_ELEMENT_ID = new ColumnName(
          VIEWNAME, COLUMN_NAME_TASK_ELEMENT_ID);
  private final static String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public final static ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(
          VIEWNAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(VIEWNAME,
          COLUMN_NAME_NAME);
  private final static String COLUMN_NAME_DESCRIPTION = "Description";
  public final static ColumnName COLUMN_DESCRIPTION = new ColumnName(VIEWNAME,
          COLUMN_NAME_DESCRIPTION);
  private final static String COLUMN_NAME_PROCESS_ELEMENT_ID = "ProcessElementId";
  public final static ColumnName COLUMN_PROCESS_ELEMENT_ID = new ColumnName(
          VIEWNAME, COLUMN_NAME_PROCESS_ELEMENT_ID);
  private final static String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public final static ColumnName COLUMN_TASK_START_ID = new ColumnName(VIEWNAME,
          COLUMN_NAME_TASK_START_ID);
  private final static String COLUMN_NAME_START_REQUEST_PATH = "StartRequestPath";
  public final static ColumnName COLUMN_START_REQUEST_PATH = new ColumnName(VIEWNAME,
          COLUMN_NAME_START_REQUEST_PATH);
  private final static String COLUMN_NAME_USER_FRIENDLY_START_REQUEST_PATH = "UserFriendlyStartRequestPath";
  public final static ColumnName COLUMN_USER_FRIENDLY_START_REQUEST_PATH = new ColumnName(VIEWNAME,
          COLUMN_NAME_USER_FRIENDLY_START_REQUEST_PATH);
  private final static String COLUMN_NAME_ACTIVATOR_ROLE_ID = "ActivatorRoleId";
  public final static ColumnName COLUMN_ACTIVATOR_ROLE_ID = new ColumnName(VIEWNAME,
          COLUMN_NAME_ACTIVATOR_ROLE_ID);
}
