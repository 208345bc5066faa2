/*
 * Builds query conditions that keep only rows of the workflow context's security system, by
 * comparing a column with the numeric id of the context's security context. createForTask applies
 * this to the task table's security system id column and wraps it as a PersistentFilter, as the
 * task query in TaskRetryJoiner uses.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.NumericConstant;
import ch.veltavan.logicalexpression.RelationalOperator;

public class WfCtxFilterFactory
{
  private final WorkflowContext workflowContext;

  WfCtxFilterFactory(WorkflowContext workflowContext)
  {
    this.workflowContext = workflowContext;
  }

  public PersistentFilter createForTask()
  {
    return createPersistent(DbTaskData.COLUMN_SECURITY_SYSTEM_ID);
  }

  private PersistentFilter createPersistent(ColumnName securitySystemIdColumnName)
  {
    return PersistentQuery.newBuilder()
      .filter(createSecuritySystem(securitySystemIdColumnName))
      .toFilter();
  }

  public BooleanExpression createSecuritySystem(ColumnName securitySystemIdColumn)
  {
    // The security context id is read on each call, not stored when the factory is built.
    return new BinaryRelation(securitySystemIdColumn, RelationalOperator.EQUAL,
        new NumericConstant(workflowContext.getSecurityContext().getId()));
  }
}
