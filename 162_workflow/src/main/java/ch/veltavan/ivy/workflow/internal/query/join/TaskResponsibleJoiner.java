/*
 * Fluent builder for a standalone query over tasks left joined to their responsibles of chosen
 * kinds. It can add an inner join to security members and a WHERE filter. Setters only store
 * settings, and build reads them into a fresh query.
 */
package ch.veltavan.ivy.workflow.internal.query.join;

import static ch.veltavan.ivy.persistence.restricted.query.Join.innerJoin;
import static ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner.MEMBER_ID;
import static ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind.CURRENT;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;
import ch.veltavan.logicalexpression.And;
import ch.veltavan.logicalexpression.BinaryRelation;
import ch.veltavan.logicalexpression.BooleanExpression;
import ch.veltavan.logicalexpression.RelationalOperator;

public final class TaskResponsibleJoiner
{
  /**
   * By default only current responsibles are joined and the task id is selected.
   */
  private ResponsibleKind[] kinds = {CURRENT};
  private BooleanExpression filter;
  /**
   * Set only by filterSecurityMember, which also stores the member condition.
   */
  private boolean joinSecurityMember;
  private BooleanExpression filterSecurityMember;
  private ColumnName selectColumn = DbTaskData.COLUMN_TASK_ID;

  public static TaskResponsibleJoiner create()
  {
    return new TaskResponsibleJoiner();
  }

  public TaskResponsibleJoiner kind(ResponsibleKind... kinds)
  {
    this.kinds = kinds;
    return this;
  }

  /**
   * Private overload; the public filter(PersistentFilter) unwraps its expression into this.
   */
  private TaskResponsibleJoiner filter(BooleanExpression filter)
  {
    this.filter = filter;
    return this;
  }

  public TaskResponsibleJoiner selectColumn(ColumnName selectColumn)
  {
    this.selectColumn = selectColumn;
    return this;
  }

  public TaskResponsibleJoiner filter(PersistentFilter filter)
  {
    return filter(filter.getFilter());
  }

  /**
   * Enables the member inner join even when filter is null. In that case the join condition is
   * only the id match.
   */
  public TaskResponsibleJoiner filterSecurityMember(BooleanExpression filter)
  {
    this.joinSecurityMember = true;
    this.filterSecurityMember = filter;
    return this;
  }

  /**
   * Each call builds a new query from the current settings. The inner member join drops rows whose
   * responsible has no member row satisfying the condition.
   */
  public PersistentQuery build()
  {
    PersistentQuery.Builder builder = PersistentQuery.newBuilder();
    builder.addColumn(selectColumn);
    builder.join(TaskQueryJoiner.createTaskToTaskResponsibleJoin(kinds));
    if (joinSecurityMember) {
      Join join = innerJoin()
              .joinTableName(MEMBER_ID.getTableName())
              .joinCondition(securityMemberJoinCondition())
              .joinTableAlias(MEMBER_ID.getTableName())
              .toJoin();
      builder.join(join);
    }

    // Without a filter the result is limited only by the joins.
    if (filter != null) {
      builder.filter(filter);
    }
    return builder.toQuery();
  }

  private BooleanExpression securityMemberJoinCondition() {
    BinaryRelation relation = new BinaryRelation(DbTaskResponsibleData.COLUMN_RESPONSIBLE_ID,
            RelationalOperator.EQUAL, MEMBER_ID);
    if (filterSecurityMember == null) {
      return relation;
    }
    return new And(relation, filterSecurityMember);
  }

}
