/*
 * Supplies fixed lists of workflow table columns through the ApplicationMoveColumnProvider
 * interface. The lists cover columns that hold security member ids, security system ids paired
 * with application ids, and language ids. Each getter returns the same List.of instance on every
 * call, so callers cannot add or remove entries.
 */
package ch.veltavan.ivy.workflow.internal.app;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.app.move.ApplicationMoveColumnProvider;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbCaseNoteData;
import ch.veltavan.ivy.workflow.internal.db.DbIntermediateEventData;
import ch.veltavan.ivy.workflow.internal.db.DbSignalEventData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocalizedData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskNoteData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.db.DbWorkflowEventData;

import java.util.List;

public class WorkflowApplicationMoveColumProvider implements ApplicationMoveColumnProvider {

  /**
   * Eight columns that reference a security member: the case creator, the case owner relation
   * foreign key, the task worker, the task responsible, the workflow event user, the signal
   * sender, and the case and task note authors.
   */
  private static final List<ColumnName> SECURITY_MEMBER_COLS = List.of(
          DbCaseData.COLUMN_CREATOR_ID,
          CaseData.CASEOWNER.getRelationTableForeignKey(),
          DbTaskData.COLUMN_WORKER_ID,
          DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
          DbWorkflowEventData.COLUMN_USER_ID,
          DbSignalEventData.COLUMN_SENT_BY_ID,
          DbCaseNoteData.COLUMN_AUTHOR_ID,
          DbTaskNoteData.COLUMN_AUTHOR_ID);
  /**
   * Each entry pairs a table's security system id column with the application id column of the
   * same table, for cases, tasks, workflow events, intermediate events and signal events.
   */
  private static final List<SecuritySystemColumn> SECURITY_SYSTEM_COLS = List.of(
          new SecuritySystemColumn(DbCaseData.COLUMN_SECURITY_SYSTEM_ID, DbCaseData.COLUMN_APPLICATION_ID),
          new SecuritySystemColumn(DbTaskData.COLUMN_SECURITY_SYSTEM_ID, DbTaskData.COLUMN_APPLICATION_ID),
          new SecuritySystemColumn(DbWorkflowEventData.COLUMN_SECURITY_SYSTEM_ID, DbWorkflowEventData.COLUMN_APPLICATION_ID),
          new SecuritySystemColumn(DbIntermediateEventData.COLUMN_SECURITY_SYSTEM_ID, DbIntermediateEventData.COLUMN_APPLICATION_ID),
          new SecuritySystemColumn(DbSignalEventData.COLUMN_SECURITY_SYSTEM_ID, DbSignalEventData.COLUMN_APPLICATION_ID));

  /**
   * Language id columns of the localized task and case tables only.
   */
  private static final List<ColumnName> LANGUAGE_COLS = List.of(
          DbTaskLocalizedData.COLUMN_LANGUAGE_ID,
          DbCaseLocalizedData.COLUMN_LANGUAGE_ID);

  @Override
  public List<ColumnName> securityMemberColumns() {
    return SECURITY_MEMBER_COLS;
  }

  @Override
  public List<SecuritySystemColumn> securitySystemColumns() {
    return SECURITY_SYSTEM_COLS;
  }

  @Override
  public List<ColumnName> languagesColumns() {
    return LANGUAGE_COLS;
  }

}
