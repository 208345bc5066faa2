package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;

/**
 * {@link DistributedTransaction} that was committed
 *
 * @param tx the committed transaction
 */
public record TransactionCommittedClusterMessage(DistributedTransaction tx) implements ClusterMessage { }
