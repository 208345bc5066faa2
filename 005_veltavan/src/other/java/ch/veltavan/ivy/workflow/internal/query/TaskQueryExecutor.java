/*
 * Runs task queries in one of two forms. The global form has no secure filter and a null security
 * system id, which getSecuritySystemId resolves from the current security context when called; it
 * may carry several workflow language ids. The context form filters on one security system id and
 * carries exactly one language id. checkExecutor accepts only a TaskQueryImpl whose executor holds
 * an equal language id array.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.data.TaskData;
import ch.veltavan.ivy.workflow.query.ITaskQueryExecutor;
import ch.veltavan.ivy.workflow.query.TaskQuery;
import ch.veltavan.ivy.workflow.query.impl.TaskQueryImpl;

import java.util.Arrays;

public class TaskQueryExecutor extends QueryExecutor<TaskData, ITask> implements ITaskQueryExecutor
{
  private final TaskQuery contextFilter;
  private final Long securitySystemId;
  private final long[] workflowLanguageIds;

  public static TaskQueryExecutor createGlobalExecutor(IClassPersistencyService<TaskData> ps, IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider, long[] workflowLanguageIds)
  {
    // Both filter and security system id are null, so getSecureFilter returns null here.
    return new TaskQueryExecutor(ps, businessObjectProvider, null, null, workflowLanguageIds);
  }

  public static TaskQueryExecutor createContextExecutor(long securitySystemId, IClassPersistencyService<TaskData> ps, IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider, long workflowLanguageId)
  {
    // Restricts every query of this executor to tasks whose security system id equals the given
    // one.
    TaskQuery.FilterLink contextFilter = TaskQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new TaskQueryExecutor(ps, businessObjectProvider, contextFilter, securitySystemId, new long[] {workflowLanguageId});
  }

  private TaskQueryExecutor(IClassPersistencyService<TaskData> classPersistencyService, IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider, TaskQuery contextFilter, Long securitySystemId, long[] workflowLanguageIds)
  {
    super(classPersistencyService, businessObjectProvider);
    this.contextFilter = contextFilter;
    this.securitySystemId = securitySystemId;
    this.workflowLanguageIds = workflowLanguageIds;
  }

  @Override
  protected void checkExecutor(Query<ITask> query)
  {
    if (query instanceof TaskQueryImpl)
    {
      TaskQueryImpl taskQuery = (TaskQueryImpl) query;
      TaskQueryExecutor exec = Sudo.get(taskQuery::exec);
      // Arrays.equals compares length and elements in order, so {1, 2} and {2, 1} do not match;
      // the filter and security system id are ignored.
      if (Arrays.equals(workflowLanguageIds, exec.workflowLanguageIds))
      {
        return;
      }
    }
    // Reached for queries of another implementation type and for language id arrays that differ.
    throw new IllegalStateException("given query has not the same executor as the current executor");
  }

  @Override
  public TaskQuery createTaskQuery()
  {
    return TaskQuery.create(this);
  }

  @Override
  public TaskQuery getSecureFilter()
  {
    return contextFilter;
  }

  public long getSecuritySystemId()
  {
    if (securitySystemId == null)
    {
      // Only the global executor lacks its own id, so the result depends on the calling thread's
      // context.
      return ISecurityContext.current().getId();
    }
    return securitySystemId;
  }

  @Override
  public IClassPersistencyService<TaskData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }

  public long[] workflowLanguageIds()
  {
    // Returns the stored array itself, the same one checkExecutor compares.
    return workflowLanguageIds;
  }
}
