/*
 * Adds a waiting-tasks filter to boundary signal event receiver queries. It narrows the receivers
 * by a task query over the task each one waits on, and returns a FilterLink for chaining further
 * conditions.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.api.API;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.workflow.internal.db.DbTaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

@SuppressWarnings("deprecation")
class ExtendedTaskBoundarySignalEventReceiverQuery extends Query<ITaskBoundarySignalEventReceiver>
{
  static class FilterQuery extends TaskBoundarySignalEventReceiverQuery implements IFilterQuery
  {
    @PublicAPI(IvyScriptVisibility.EXPERT)
    @Override
    public FilterLink waitingTasks(TaskQuery taskQuery)
    {
      API.checkParameterNotNull(taskQuery, "taskQuery");
      endColumnFilter();
      // Links each receiver's waiting task id to the task view's id and embeds the task query, so
      // only receivers whose waiting task matches it remain. A null query fails before the column
      // filter is closed.
      join(DbTaskBoundarySignalEventReceiverData.COLUMN_WAITING_TASK_ID, DbTaskData.QueryView.VIEW_COLUMN_TASK_ID, taskQuery);
      return new FilterLink(this);
    }
  }

  interface IFilterQuery
  {
    @PublicAPI(IvyScriptVisibility.EXPERT)
    TaskBoundarySignalEventReceiverQuery.FilterLink waitingTasks(TaskQuery taskQuery);
  }
}
