/*
 * Answers task queries against in-memory working tasks and returns the same paged QueryResult
 * shape as a database query. query filters the map's values, sorts them with Task.sort, then cuts
 * a page out of the sorted list. The map given to the constructor is kept by reference and read
 * anew on each call, so changes to it show up in later queries.
 */
package ch.veltavan.ivy.workflow.internal;

import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.base.QueryResult;
import ch.veltavan.ivy.workflow.IPropertyFilter;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.PropertyOrder;
import ch.veltavan.ivy.workflow.TaskProperty;
import ch.veltavan.ivy.workflow.TaskState;
import ch.veltavan.ivy.workflow.internal.property.PropertyValueSourceMatcher;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * This query implementation works on the in-memory version of the tasks in the WorkflowSession,
 * and provides the same functionality as the 'normal' TaskQuery, but without any DB interaction.
 */
@Deprecated(since = "12.0.0", forRemoval = true)
class WorkingTaskQuery
{
  private final static Logger LOGGER = Logger.getPackageLogger(WorkingTaskQuery.class);

  /**
   * Only the values are read; the Long keys play no part here.
   */
  private final Map<Long, WorkflowSession.WorkingTaskInfo> workingTasks;

  WorkingTaskQuery(Map<Long, WorkflowSession.WorkingTaskInfo> workingTasks)
  {
    this.workingTasks = workingTasks;
  }

  /**
   * Provides the same functionality as the normal TaskQuery, but operates on workingTasks only.
   * 
   * @return the queried tasks
   */
  QueryResult<ITask> query(
          IPropertyFilter<TaskProperty> filter,
          List<PropertyOrder<TaskProperty>> order,
          int startIndex, int count,
          boolean returnAllCount,
          boolean onlyNonPersistent,
          EnumSet<TaskState> includeTaskStates)
  {
    // A task is kept only if it passes three checks in order: persistence, then the property
    // filter, then state.
    List<ITask> tasks = filterTask(filter, onlyNonPersistent, includeTaskStates);
    Task.sort(tasks, order);
    int start = getIndex(tasks, startIndex);
    int end = getEnd(startIndex, count, tasks);

    // The total count is the size before paging when requested, otherwise -1. The result carries
    // the requested startIndex even when getIndex fell back to 0. With 5 tasks, startIndex 2 and
    // count 2, the page is subList(2, 4).
    return new QueryResult<>(startIndex, returnAllCount ? tasks.size() : -1, tasks.subList(start, end));
  }

  /**
   * Filters the working tasks by persistence, property filter and TaskState.
   */
  private List<ITask> filterTask(IPropertyFilter<TaskProperty> filter, boolean onlyNonPersistent,
          EnumSet<TaskState> includeTaskStates)
  {
    List<ITask> filteredTasks = new ArrayList<>();
    for (WorkflowSession.WorkingTaskInfo workingTask : workingTasks.values())
    {
      // A PersistentObjectDeletedException from any check only skips that task with a warning, so
      // one deleted task does not fail the whole query.
      try
      {
        ITask task = workingTask.task();
        if (filterNonPersistent(onlyNonPersistent, task))
        {
          if (filterProperty(filter, task))
          { 
            if (filterState(includeTaskStates, task))
            {
              filteredTasks.add(task);
            }
          }
        }
      }
      catch (PersistentObjectDeletedException ex)
      {
        LOGGER.warn("Could not get task attribute.", ex);
      }
    }
    return filteredTasks;
  }

  private static boolean filterState(EnumSet<TaskState> includeTaskStates, ITask task)
  {
    // Only tasks whose state is in the set pass; an empty set lets no task through.
    return includeTaskStates.contains(task.getState());
  }

  private static boolean filterProperty(IPropertyFilter<TaskProperty> filter, ITask task)
  {
    // A null filter matches every task; otherwise PropertyValueSourceMatcher evaluates the filter
    // against the task's values.
    if (filter != null)
    {
      if (!new PropertyValueSourceMatcher<TaskProperty>(task).match(filter))
      {
        return false;
      }
    }
    return true;
  }
  
  private static boolean filterNonPersistent(
          boolean onlyNonPersistent,
          ITask task)
  {
    // When onlyNonPersistent is false every task passes; when it is true, persisted tasks are
    // dropped.
    if (onlyNonPersistent)
    {
      if (task.isPersistent())
      {
        return false;
      }
    }
    return true;
  }


  private static int getIndex(List<ITask> tasks, int startIndex)
  {
    // A start index at or past the list size falls back to 0 instead of yielding an empty page.
    if (startIndex < tasks.size())
    {
      return startIndex;
    }
    return 0;
  }

  private static int getEnd(int startIndex, int count, List<ITask> tasks)
  {
    // A negative count means no limit; otherwise the end is capped at the list size, so 5 tasks
    // with startIndex 3 and count 10 end at 5.
    if (count < 0)
    {
      return tasks.size();
    }
    if (startIndex + count > tasks.size())
    {
      return tasks.size();
    }
    return startIndex + count;
  }

}
