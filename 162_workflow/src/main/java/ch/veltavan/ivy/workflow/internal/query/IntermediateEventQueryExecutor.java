/*
 * Runs intermediate event queries, mapping IntermediateEventData to IIntermediateEvent through the
 * given provider. The only factory scopes the executor to one security system. getSecureFilter
 * returns the filter it builds, and createIntermediateEventQuery hands this executor to each new
 * query. No global variant exists, which matches the provider throwing outside a workflow context.
 */
package ch.veltavan.ivy.workflow.internal.query;

import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.restricted.client.query.QueryExecutor;
import ch.veltavan.ivy.workflow.IIntermediateEvent;
import ch.veltavan.ivy.workflow.internal.data.IntermediateEventData;
import ch.veltavan.ivy.workflow.query.IIntermediateEventQueryExecutor;
import ch.veltavan.ivy.workflow.query.IntermediateEventQuery;

public class IntermediateEventQueryExecutor
        extends QueryExecutor<IntermediateEventData, IIntermediateEvent>
        implements IIntermediateEventQueryExecutor
{
  private final IntermediateEventQuery contextFilter;

  public static IntermediateEventQueryExecutor createContextExecutor(
          long securitySystemId,
          IClassPersistencyService<IntermediateEventData> ps,
          IPersistentClientObjectProvider<IntermediateEventData,
                  ? extends IIntermediateEvent> businessObjectProvider)
  {
    // Matches events whose security system id equals the given id.
    var contextFilter = IntermediateEventQuery.create().where().securitySystemId()
            .isEqual(securitySystemId);
    return new IntermediateEventQueryExecutor(ps, businessObjectProvider, contextFilter);
  }

  private IntermediateEventQueryExecutor(
          IClassPersistencyService<IntermediateEventData> classPersistencyService,
          IPersistentClientObjectProvider<IntermediateEventData,
                  ? extends IIntermediateEvent> businessObjectProvider,
          IntermediateEventQuery contextFilter)
  {
    // The raw cast drops the wildcard type so the provider fits the superclass constructor.
    super(classPersistencyService, (IPersistentClientObjectProvider) businessObjectProvider);
    this.contextFilter = contextFilter;
  }

  @Override
  public IntermediateEventQuery createIntermediateEventQuery()
  {
    return IntermediateEventQuery.create(this);
  }

  @Override
  public IntermediateEventQuery getSecureFilter()
  {
    return this.contextFilter;
  }

  @Override
  public IClassPersistencyService<IntermediateEventData> getClassPersistencyService()
  {
    return super.getClassPersistencyService();
  }
}
