package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.Association;

/**
 * A database record/object is added as a related to another record/object.
 * 
 * @param persistentClassName
 * @param association {@link Association} which describes the relationship
 * @param key the table primary key of the record
 * @param foreignKey
 */
public record DistributedRelatedAddedEvent(String persistentClassName, Association association, Object key,
                                           Object foreignKey) implements DistributedEvent {
  
  @Override
  public void accept(DistributedCacheEventVisitor visitor) {
    // The association and foreign key travel with the event so the receiver knows which
    // relationship gained an entry.
    visitor.relatedAdded(this);
  }

}
