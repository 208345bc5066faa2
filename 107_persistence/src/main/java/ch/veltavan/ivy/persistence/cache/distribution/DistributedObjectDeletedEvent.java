package ch.veltavan.ivy.persistence.cache.distribution;

import java.util.List;

/**
 * A database record/object is deleted.
 * 
 * @param persistentClassName
 * @param key the table primary key of the record
 * @param parentKey parent key or null if no parent exists
 * @param secondaryKeys secondary keys or empty if there are none
 */
public record DistributedObjectDeletedEvent(String persistentClassName, Object key, Object parentKey, List<Object> secondaryKeys) implements DistributedEvent {
  
  @Override
  public void accept(DistributedCacheEventVisitor visitor) {
    // The visitor picks the handler by event type, so receivers need no instanceof checks.
    visitor.deleted(this);
  }

}
