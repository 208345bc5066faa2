/*
 * Adds a boolean filter to a task query on whether the task's responsible security member is
 * enabled. The constructor opens a column filter on the enabled column, and is(value) closes it
 * and appends an IN condition on the task id. For true, the subquery returns tasks whose
 * responsible member is enabled. For false, it returns the union of tasks with a disabled
 * responsible and tasks with no current responsible. For example, a task with no responsible
 * matches is(false) but not is(true).
 */
package ch.veltavan.ivy.workflow.query.impl;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.restricted.query.Join;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.restricted.SecurityMemberTableJoiner;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskResponsibleData;
import ch.veltavan.ivy.workflow.internal.query.join.TaskQueryJoiner;
import ch.veltavan.ivy.workflow.internal.query.join.TaskResponsibleJoiner;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.task.responsible.impl.ResponsibleKind;

public class BoolFilterQueryResponsibleAvailable extends TaskQueryImpl implements TaskQuery.IBoolFilterQuery
{
  private final ColumnName ENABLED = SecurityMemberTableJoiner.ENABLED;

  public BoolFilterQueryResponsibleAvailable(TaskQueryImpl parentQuery)
  {
    super(parentQuery);
    // Opens a column filter that stays open until is() calls endColumnFilter, so the two must run
    // in that order.
    startColumnFilter(ENABLED);
  }

  @Override
  public TaskQuery.FilterLink is(boolean value)
  {
    // Closes the column filter opened in the constructor before any condition is added to
    // queryBuilder.
    endColumnFilter();

    PersistentFilter enabledFilter = PersistentFilter.newBuilder()
            .equal(ENABLED, value)
            .toFilter();

    PersistentQuery responsibleEnabledOrDisabled = TaskResponsibleJoiner.create()
            .filterSecurityMember(enabledFilter.getFilter())
            .build();
    // For true this subquery is used as it is; only the false case widens it.
    PersistentQuery query = responsibleEnabledOrDisabled;
    if (!value)
    {
      //tasks without responsible but also task with disabled responsible match to isDisabled
      PersistentQuery.Builder builder = PersistentQuery.newBuilder();
      builder.addColumn(DbTaskData.COLUMN_TASK_ID);
      // Wraps the responsible subquery in a select of just the task id, so both sides of the union
      // below return the same single column.
      builder.in(DbTaskData.COLUMN_TASK_ID, responsibleEnabledOrDisabled);
      query = PersistentQuery.newBuilder().union(builder.toQuery(), noCurrentResponsible());
    }
    queryBuilder.in(DbTaskData.COLUMN_TASK_ID, query);
    return new TaskQueryImpl.FilterLinkImpl(this);
  }

  private PersistentQuery noCurrentResponsible()
  {
    PersistentQuery.Builder builder = PersistentQuery.newBuilder();
    builder.addColumn(DbTaskData.COLUMN_TASK_ID);
    // Joins each task to its responsible rows of kind CURRENT.
    Join join = TaskQueryJoiner.createTaskToTaskResponsibleJoin(ResponsibleKind.CURRENT);
    builder.join(join);

    // Keeps task rows whose joined responsible kind is null, which means the join found no current
    // responsible for that task.
    PersistentFilter noResponsible = PersistentFilter.newBuilder()
            .isNull(DbTaskResponsibleData.COLUMN_KIND)
            .toFilter();
    builder.filter(noResponsible);
    return builder.toQuery();
  }
}
