package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Contains the distributed transaction that collects all cache updates belonging to the same overall transaction and
 * sends it at the end of the commit phase to the {@link ICacheDistributor}
 * <p>
 * <br>
 * The receiving of
 * {@link ch.veltavan.ivy.persistence.internal.event.ObjectCreatedEvent}/{@link ch.veltavan.ivy.persistence.internal.event.ObjectWrittenEvent}/
 * {@link ch.veltavan.ivy.persistence.internal.event.RelatedAddedEvent}/{@link ch.veltavan.ivy.persistence.internal.event.RelatedRemovedEvent}
 * will be mapped to a {@link DistributedEvent} ->
 * {@link DistributedObjectCreatedEvent}/{@link DistributedObjectWrittenEvent}/{@link DistributedRelatedAddedEvent}/
 * {@link DistributedRelatedRemovedEvent} and will add it to the {@link DistributedTransaction}
 */
class DistributedCacheTransactionCommand extends PersistentTransactionCommand
{
  private final ICacheDistributor manager;
  private final DistributedTransaction distributedTransaction;
  private final IPersistentTransaction localTransaction;

  DistributedCacheTransactionCommand(ICacheDistributor manager, IPersistentTransaction tx, DistributedTransaction distributedTransaction) {
    this.manager = manager;
    this.distributedTransaction = distributedTransaction;
    this.localTransaction = tx;
  }

  /**
   * Called by the transaction after its commit, handing over all events of the transaction at once
   * instead of one by one.
   */
  @Override
  public void postCommit() {
    manager.distributedTransactionCommitted(distributedTransaction);
  }

  /**
   * Events are appended in occurrence order, and receivers replay them in that same order.
   */
  void addDistributedCacheEvent(DistributedEvent event) {
    distributedTransaction.event(event);
  }

  @Override
  public String toString() {
    var builder = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
    // The local transaction is held only for this output.
    builder.append("distributedTransaction", distributedTransaction);
    builder.append("localTransaction", localTransaction);
    return builder.toString();
  }
}
