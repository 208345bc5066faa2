/*
 * Describes the column layout of eight custom field tables, one for each pairing of case or task
 * with string, text, number or timestamp values. Each constant links the parent's id column to the
 * child table's reference, name and value columns, and carries an alias prefix. The private
 * constructor makes these constants the only instances, and the package-private accessors hand
 * their columns to code in this package.
 */
package ch.veltavan.ivy.workflow.internal.custom.field.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomNumberFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomStringFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomTextFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskCustomTimestampFieldData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;

public class CustomFieldTable
{
  /**
   * All four case tables join on DbCaseData.COLUMN_CASE_ID; only the child table's columns and the
   * prefix differ between them.
   */
  public static final CustomFieldTable CASE_STRING = new CustomFieldTable(
          DbCaseData.COLUMN_CASE_ID, DbCaseCustomStringFieldData.COLUMN_CASE_ID,
          DbCaseCustomStringFieldData.COLUMN_NAME, DbCaseCustomStringFieldData.COLUMN_VALUE,
          "CsCstmStrngFld");

  public static final CustomFieldTable CASE_TEXT = new CustomFieldTable(
          DbCaseData.COLUMN_CASE_ID, DbCaseCustomTextFieldData.COLUMN_CASE_ID,
          DbCaseCustomTextFieldData.COLUMN_NAME, DbCaseCustomTextFieldData.COLUMN_VALUE,
          "CsCstmTxtFld");

  public static final CustomFieldTable CASE_NUMBER = new CustomFieldTable(
          DbCaseData.COLUMN_CASE_ID, DbCaseCustomNumberFieldData.COLUMN_CASE_ID,
          DbCaseCustomNumberFieldData.COLUMN_NAME, DbCaseCustomNumberFieldData.COLUMN_VALUE,
          "CsCstmNmbrFld");

  public static final CustomFieldTable CASE_TIMESTAMP = new CustomFieldTable(
          DbCaseData.COLUMN_CASE_ID, DbCaseCustomTimestampFieldData.COLUMN_CASE_ID,
          DbCaseCustomTimestampFieldData.COLUMN_NAME, DbCaseCustomTimestampFieldData.COLUMN_VALUE,
          "CsCstmTmstmpFld");

  /**
   * The task tables mirror the case set and are keyed by DbTaskData.COLUMN_TASK_ID against each
   * task child table's task id column.
   */
  public static final CustomFieldTable TASK_STRING = new CustomFieldTable(
          DbTaskData.COLUMN_TASK_ID, DbTaskCustomStringFieldData.COLUMN_TASK_ID,
          DbTaskCustomStringFieldData.COLUMN_NAME, DbTaskCustomStringFieldData.COLUMN_VALUE,
          "TskCstmStrngFld");

  public static final CustomFieldTable TASK_TEXT = new CustomFieldTable(
          DbTaskData.COLUMN_TASK_ID, DbTaskCustomTextFieldData.COLUMN_TASK_ID,
          DbTaskCustomTextFieldData.COLUMN_NAME, DbTaskCustomTextFieldData.COLUMN_VALUE,
          "TskCstmTxtFld");

  public static final CustomFieldTable TASK_NUMBER = new CustomFieldTable(
          DbTaskData.COLUMN_TASK_ID, DbTaskCustomNumberFieldData.COLUMN_TASK_ID,
          DbTaskCustomNumberFieldData.COLUMN_NAME, DbTaskCustomNumberFieldData.COLUMN_VALUE,
          "TskCstmNmbrFld");

  public static final CustomFieldTable TASK_TIMESTAMP = new CustomFieldTable(
          DbTaskData.COLUMN_TASK_ID, DbTaskCustomTimestampFieldData.COLUMN_TASK_ID,
          DbTaskCustomTimestampFieldData.COLUMN_NAME, DbTaskCustomTimestampFieldData.COLUMN_VALUE,
          "TskCstmTmstmpFld");

  /**
   * Id column on the case or task data side, paired with refIdColumn, which holds that id in the
   * custom field table.
   */
  private final ColumnName parentTablePrimaryKeyColumn;
  /**
   * Column in the custom field table that stores the owning parent's id.
   */
  private final ColumnName refIdColumn;
  /**
   * Name and value columns come from the same Db...FieldData class as refIdColumn, so no constant
   * mixes tables.
   */
  private final ColumnName nameColumn;
  private final ColumnName valueColumn;
  /**
   * Each of the eight constants has a different prefix, so aliases built from them differ by
   * table.
   */
  private final String tableAliasPrefix;

  /**
   * Arguments come in the order parent key, ref id, name, value, prefix; the first four are all
   * ColumnName, so swapped columns would still compile.
   */
  private CustomFieldTable(ColumnName parentTablePrimaryKeyColumn,
          ColumnName refIdColumn, ColumnName nameColumn, ColumnName valueColumn, String tableAliasPrefix)
  {
    this.refIdColumn = refIdColumn;
    this.nameColumn = nameColumn;
    this.valueColumn = valueColumn;
    this.parentTablePrimaryKeyColumn = parentTablePrimaryKeyColumn;
    this.tableAliasPrefix = tableAliasPrefix;
  }

  ColumnName refIdColumn()
  {
    return refIdColumn;
  }

  ColumnName nameColumn()
  {
    return nameColumn;
  }

  ColumnName valueColumn()
  {
    return valueColumn;
  }

  String tableAliasPrefix()
  {
    return tableAliasPrefix;
  }

  ColumnName parentTablePrimaryKeyColumn()
  {
    return parentTablePrimaryKeyColumn;
  }

}
