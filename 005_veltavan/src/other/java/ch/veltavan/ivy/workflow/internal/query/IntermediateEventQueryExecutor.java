/*
 * Runs intermediate event queries limited to a single security system. The only factory builds a
 * filter on the given security system id and stores it as the secure filter, and every query made
 * through createIntermediateEventQuery is bound to this executor. Unlike the case and task
 * executors, it has no global form and no language ids.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.IntermediateEventQuery;

public class IntermediateEventQueryExecutor extends
        QueryExecutor<IntermediateEventData, IIntermediateEvent> implements IIntermediateEventQueryExecutor
{
  private final IntermediateEventQuery contextFilter;

  public static IntermediateEventQueryExecutor createContextExecutor(long securitySystemId, IClassPersistencyService<IntermediateEventData> ps, IPersistentClientObjectProvider<IntermediateEventData, ? extends IIntermediateEvent> businessObjectProvider)
  {
    // Restricts every query of this executor to intermediate events whose security system id
    // equals the given one.
    IntermediateEventQuery.FilterLink contextFilter = IntermediateEventQuery.create().where().securitySystemId().isEqual(securitySystemId);
    return new IntermediateEventQueryExecutor(ps, businessObjectProvider, contextFilter);
  }

  private IntermediateEventQueryExecutor(
          IClassPersistencyService<IntermediateEventData> classPersistencyService,
          IPersistentClientObjectProvider<IntermediateEventData, ? extends IIntermediateEvent> businessObjectProvider, IntermediateEventQuery contextFilter)
  {
    super(classPersistencyService, businessObjectProvider);
    this.contextFilter = contextFilter;
  }

  @Override
  public IntermediateEventQuery createIntermediateEventQuery()
  {
    // The created query is tied to this executor and so to its security system filter.
    return IntermediateEventQuery.create(this);
  }

  @Override
  public IntermediateEventQuery getSecureFilter()
  {
    // Never null, because the private constructor is reached only through createContextExecutor.
    return contextFilter;
  }

  @Override
  public IClassPersistencyService<IntermediateEventData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }
}
