/*
 * Runs workflow event queries, mapping WorkflowEventData to IWorkflowEvent through the given
 * provider. The single factory scopes the executor to one security system through a filter that
 * getSecureFilter returns. createWorkflowEventQuery hands this executor to each new query. There
 * is no global variant, which matches the provider throwing outside a workflow context.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.WorkflowEventQuery;

public class WorkflowEventQueryExecutor extends QueryExecutor<WorkflowEventData, IWorkflowEvent>
        implements IWorkflowEventQueryExecutor
{
  private final WorkflowEventQuery contextFilter;

  public static WorkflowEventQueryExecutor createContextExecutor(long securitySystemId,
          IClassPersistencyService<WorkflowEventData> ps,
          IPersistentClientObjectProvider<WorkflowEventData, ? extends IWorkflowEvent> businessObjectProvider)
  {
    // Matches events whose security system id equals the given id.
    var contextFilter = WorkflowEventQuery.create().where().securitySystemId()
            .isEqual(securitySystemId);
    return new WorkflowEventQueryExecutor(ps, businessObjectProvider, contextFilter);
  }

  private WorkflowEventQueryExecutor(IClassPersistencyService<WorkflowEventData> classPersistencyService,
          IPersistentClientObjectProvider<WorkflowEventData, ? extends IWorkflowEvent> businessObjectProvider,
          WorkflowEventQuery contextFilter)
  {
    // The raw cast drops the wildcard type so the provider fits the superclass constructor.
    super(classPersistencyService, (IPersistentClientObjectProvider) businessObjectProvider);
    this.contextFilter = contextFilter;
  }

  @Override
  public WorkflowEventQuery createWorkflowEventQuery()
  {
    return WorkflowEventQuery.create(this);
  }

  @Override
  public WorkflowEventQuery getSecureFilter()
  {
    return this.contextFilter;
  }

  @Override
  public IClassPersistencyService<WorkflowEventData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }
}
