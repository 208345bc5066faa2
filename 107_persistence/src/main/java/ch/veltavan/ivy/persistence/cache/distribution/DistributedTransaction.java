package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for all {@link DistributedEvent}'s which occurred during a transaction
 * 
 * @param cacheIdentifier the identifier of the sending cache
 * @param events the list of all cache events which occurred during one transaction
 */
public record DistributedTransaction(String cacheIdentifier, List<DistributedEvent> events) implements Serializable
{
  /**
   * Starts with an empty mutable list so events can be appended while the transaction runs.
   */
  public DistributedTransaction(String id) {
    this(id, new ArrayList<>());
  }

  /**
   * Appends to the list given at construction; an immutable list passed to the canonical
   * constructor would make this throw.
   */
  public void event(DistributedEvent event) {
    events.add(event);
  }

}
