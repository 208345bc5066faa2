/*
 * Restricts a task query to tasks by whether their responsible is enabled. The constructor opens a
 * column filter on the ENABLED column, and is(value) closes it. It then keeps only task ids found
 * by a responsible query filtered on ENABLED == value. For false, tasks with no current
 * responsible are also kept. For example, is(true) keeps tasks whose responsible is enabled, while
 * is(false) keeps tasks whose responsible is disabled or that have no current responsible.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.query.join.TaskQueryJoiner;
import ch.veltavan.ivy.workflow.internal.query.join.TaskResponsibleJoiner;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

public class BoolFilterQueryResponsibleAvailable extends TaskQuery implements TaskQuery.IBoolFilterQuery
{
  private final ColumnName ENABLED = SecurityMemberTableJoiner.ENABLED;

  public BoolFilterQueryResponsibleAvailable(Query<ITask> parentQuery)
  {
    super(parentQuery);
    // Opened here and closed in is(), so the column filter spans the whole fluent call.
    startColumnFilter(ENABLED);
  }

  @Override
  public FilterLink is(boolean value)
  {
    endColumnFilter();

    PersistentFilter enabledFilter = PersistentFilter.newBuilder().equal(ENABLED, value).
            toFilter();

    PersistentQuery responsibleEnabledOrDisabled =
            TaskResponsibleJoiner.create().filterSecurityMember(enabledFilter.getFilter()).build();
    PersistentQuery query = responsibleEnabledOrDisabled;
    // Only the false case adds tasks without a current responsible, since those have no ENABLED
    // value to match.
    if (!value)
    {
      PersistentQuery.Builder builder = PersistentQuery.newBuilder();
      // Selects just the task id column so this side has the same single column as
      // noCurrentResponsible() for the union.
      builder.addColumn(DbTaskData.COLUMN_TASK_ID);
      builder.in(DbTaskData.COLUMN_TASK_ID, responsibleEnabledOrDisabled);
      query = PersistentQuery.newBuilder().union(builder.toQuery(),
              noCurrentResponsible());
    }
    // The result limits the parent query's task id to the chosen set, and the returned link lets
    // filter chaining go on.
    queryBuilder.in(DbTaskData.COLUMN_TASK_ID, query);
    return new FilterLink(this);
  }

  /**
   * Returns a query for all tasks that have no current responsible
   * @return a query for all tasks that have no current responsible
   */
  private PersistentQuery noCurrentResponsible()
  {
    PersistentQuery.Builder builder = PersistentQuery.newBuilder();
    builder.addColumn(DbTaskData.COLUMN_TASK_ID);
    Join join = TaskQueryJoiner.createTaskToTaskResponsibleJoin(ResponsibleKind.CURRENT);

    builder.join(join);
    // Keeps task ids whose joined CURRENT responsible kind is null.
    PersistentFilter noResponsible = PersistentFilter.newBuilder().isNull(DbTaskResponsibleData.COLUMN_KIND).
            toFilter();
    builder.filter(noResponsible);
    return builder.toQuery();
  }

}
