/*
 * Runs signal event queries, taking both the persistence service and the SignalEvent factory from
 * the workflow manager. The global variant has no filter. The security system variant keeps only
 * events whose security system id equals that of the given security context.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.query.IQueryExecutor;
import ch.veltavan.ivy.persistence.query.Query;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;
import ch.veltavan.ivy.workflow.query.SignalEventQuery;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.impl.SignalEvent;

public class SignalEventQueryExecutor extends QueryExecutor<SignalEventData, ISignalEvent>
        implements IQueryExecutor<ISignalEvent>
{
  /**
   * Null for executors built by createGlobalExecutor.
   */
  private final SignalEventQuery securitySystemFilter;

  public static SignalEventQueryExecutor createGlobalExecutor(WorkflowManager wfManager)
  {
    return new SignalEventQueryExecutor(wfManager, null);
  }

  public static SignalEventQueryExecutor createSecuritySystemExecutor(WorkflowManager wfManager,
          ISecurityContext securityContext)
  {
    // The context id is read once here, so the filter keeps that value for the executor's
    // lifetime.
    var securitySystemFilter = SignalEventQuery.create().where().securitySystemId()
            .isEqual(securityContext.getId());
    return new SignalEventQueryExecutor(wfManager, securitySystemFilter);
  }

  private SignalEventQueryExecutor(WorkflowManager wfManager, SignalEventQuery securitySystemFilter)
  {
    super(wfManager.getSignalEventPersistencyService(), SignalEvent.factory(wfManager));
    this.securitySystemFilter = securitySystemFilter;
  }

  @Override
  protected Query<ISignalEvent> getSecureFilter()
  {
    return this.securitySystemFilter;
  }
}
