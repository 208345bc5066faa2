package ch.veltavan.ivy.persistence.cache.distribution;

import java.util.List;

/**
 * A database record/object is written.
 * 
 * @param persistentClassName
 * @param key the table primary key of the record
 * @param parentKey parent key or null if no parent exists
 * @param oldParentKey old parent key
 * @param secondaryKeys secondary keys or empty if there are none
 */
public record DistributedObjectWrittenEvent(String persistentClassName, Object key,
                                            Object parentKey, Object oldParentKey, List<Object> secondaryKeys) implements DistributedEvent {
  
  @Override
  public void accept(DistributedCacheEventVisitor visitor) {
    // Routes to the written handler; both parent keys travel along so a receiver can tell whether
    // the parent changed.
    visitor.written(this);
  }

}
