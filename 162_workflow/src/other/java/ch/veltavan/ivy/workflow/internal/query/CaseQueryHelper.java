/*
 * Holds one shared join condition for joining the case query view with the task query view.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.workflow.internal.db.DbCaseData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.Or;
import ch.veltavan.logicalexpression.RelationalOperator;

public class CaseQueryHelper {
  /**
   * A case row matches a task row when the case id equals the task's case id or the task's
   * business case id. The join therefore brings in the case's own tasks and also tasks whose
   * business case is this case.
   */
  public static final BooleanExpression JOIN_CONDITION_BETWEEN_CASEDATA_TASKQUERY =
      new Or(
        new BinaryRelation(
            DbCaseData.QueryView.VIEW_COLUMN_CASE_ID,
            RelationalOperator.EQUAL,
            DbTaskData.QueryView.VIEW_COLUMN_CASE_ID),
        new BinaryRelation(
            DbCaseData.QueryView.VIEW_COLUMN_CASE_ID,
            RelationalOperator.EQUAL,
            DbTaskData.QueryView.VIEW_COLUMN_BUSINESS_CASE_ID));
  //~ Constructors ///////////////////////////////////////////////////////////////////////////////


  private CaseQueryHelper() {
    // nothing 
  }

}
