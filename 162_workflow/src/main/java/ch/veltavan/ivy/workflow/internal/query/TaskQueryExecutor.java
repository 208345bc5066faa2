/*
 * Runs task queries against the task persistence service, turning TaskData into ITask through the
 * given provider. The global factory sets no filter and no fixed security system. The context
 * factory restricts queries to one security system id and holds exactly one workflow language id.
 * checkExecutor accepts only queries whose executor holds equal language ids, and
 * getSecuritySystemId falls back to the current security context when no id was fixed.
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

import java.util.Arrays;

public class TaskQueryExecutor extends QueryExecutor<TaskData, ITask> implements ITaskQueryExecutor
{
  private final TaskQuery contextFilter;
  /**
   * Null for global executors, which makes getSecuritySystemId read the current security context.
   */
  private final Long securitySystemId;
  private final long[] workflowLanguageIds;

  public static TaskQueryExecutor createGlobalExecutor(IClassPersistencyService<TaskData> ps,
          IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider,
          long[] workflowLanguageIds)
  {
    return new TaskQueryExecutor(ps, businessObjectProvider, null, null, workflowLanguageIds);
  }

  public static TaskQueryExecutor createContextExecutor(long securitySystemId,
          IClassPersistencyService<TaskData> ps,
          IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider, long workflowLanguageId)

  {
    // Matches tasks of the given security system; getSecureFilter returns it.
    var contextFilter = TaskQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new TaskQueryExecutor(ps, businessObjectProvider, contextFilter, securitySystemId, new long[] {workflowLanguageId});
  }

  private TaskQueryExecutor(IClassPersistencyService<TaskData> classPersistencyService,
          IPersistentClientObjectProvider<TaskData, ? extends ITask> businessObjectProvider,
          TaskQuery contextFilter, Long securitySystemId, long[] workflowLanguageIds)
  {
    // The raw cast drops the wildcard type so the provider fits the superclass constructor.
    super(classPersistencyService, (IPersistentClientObjectProvider) businessObjectProvider);
    this.contextFilter = contextFilter;
    this.securitySystemId = securitySystemId;
    this.workflowLanguageIds = workflowLanguageIds;
  }

  protected void checkExecutor(Query<ITask> query)
  {
    if (query instanceof TaskQuery taskQuery)
    {
      // The query's executor is fetched inside Sudo.get, then language ids are compared by
      // content. For example, {3} against a query from another context executor for language 3
      // passes, but {3, 4} from a global executor fails and the method throws. A query that is not
      // a TaskQuery always throws.
      TaskQueryExecutor exec = Sudo.get(() -> taskQuery.exec());
      if (Arrays.equals(this.workflowLanguageIds, exec.workflowLanguageIds))
      {
        return;
      }
    }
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
    return this.contextFilter;
  }

  public long getSecuritySystemId()
  {
    if (this.securitySystemId == null)
    {
      // Only global executors reach this, so the result follows whichever security context is
      // current at call time.
      return ISecurityContext.current().getId();
    }
    return this.securitySystemId;
  }

  @Override
  public IClassPersistencyService<TaskData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }

  /**
   * Returns the stored array itself, so changes by a caller affect later checkExecutor
   * comparisons.
   */
  public long[] workflowLanguageIds()
  {
    return this.workflowLanguageIds;
  }
}
