package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.Serializable;

/**
 * Main interface for all distributed cache events
 */
public interface DistributedEvent extends Serializable {

  /**
   * @param visitor callback accepting the distributed event
   */
  void accept(DistributedCacheEventVisitor visitor);

  /**
   * @return the class name of the cached object's type
   */
  String persistentClassName();

}
