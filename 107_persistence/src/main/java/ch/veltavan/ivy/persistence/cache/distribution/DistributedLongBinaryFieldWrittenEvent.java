package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;

/**
 * A long binary field of a database record/object was written.
 * 
 * @param persistentClassName
 * @param key
 * @param fieldName
 */
public record DistributedLongBinaryFieldWrittenEvent(String persistentClassName, Object key, String fieldName) implements DistributedEvent {

  /**
   * Splits the LongDataKey so the record stores the object key and field name directly.
   */
  public DistributedLongBinaryFieldWrittenEvent(String persistentClassName, LongDataKey key) {
    this(persistentClassName, key.getObjectKey(), key.getFieldName());
  }

  @Override
  public void accept(DistributedCacheEventVisitor visitor) {
    visitor.longBinaryWritten(this);
  }

  /**
   * Rebuilds a LongDataKey from the two stored parts; each call creates a new instance.
   */
  public LongDataKey longBinaryKey() {
    return new LongDataKey(key, fieldName);
  }
}
