/*
 * Runs workflow event queries limited to one security system. The single factory builds a filter
 * on the given security system id, and that filter becomes the secure filter. Queries from
 * createWorkflowEventQuery are bound to this executor; there is no global form and there are no
 * language ids.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.IWorkflowEvent;
import ch.veltavan.ivy.workflow.internal.data.WorkflowEventData;
import ch.veltavan.ivy.workflow.query.IWorkflowEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.WorkflowEventQuery;

public class WorkflowEventQueryExecutor extends
        QueryExecutor<WorkflowEventData, IWorkflowEvent> implements IWorkflowEventQueryExecutor
{
  private final WorkflowEventQuery contextFilter;

  public static WorkflowEventQueryExecutor createContextExecutor(long securitySystemId, IClassPersistencyService<WorkflowEventData> ps, IPersistentClientObjectProvider<WorkflowEventData, ? extends IWorkflowEvent> businessObjectProvider)
  {
    // Restricts every query of this executor to workflow events whose security system id equals
    // the given one.
    WorkflowEventQuery.FilterLink contextFilter = WorkflowEventQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new WorkflowEventQueryExecutor(ps, businessObjectProvider, contextFilter);
  }

  private WorkflowEventQueryExecutor(IClassPersistencyService<WorkflowEventData> classPersistencyService, IPersistentClientObjectProvider<WorkflowEventData, ? extends IWorkflowEvent> businessObjectProvider, WorkflowEventQuery contextFilter)
  {
    super(classPersistencyService, businessObjectProvider);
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
    // Never null, since the private constructor is only called from createContextExecutor.
    return contextFilter;
  }

  @Override
  public IClassPersistencyService<WorkflowEventData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }
}
