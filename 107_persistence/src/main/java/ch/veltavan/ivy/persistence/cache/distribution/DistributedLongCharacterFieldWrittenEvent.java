package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;

/**
 * A long character field of a database record/object was written.
 * 
 * @param persistentClassName
 * @param key
 * @param fieldName
 */
public record DistributedLongCharacterFieldWrittenEvent(String persistentClassName, Object key, String fieldName) implements DistributedEvent {

  /**
   * Splits the LongDataKey so the record stores the object key and field name directly.
   */
  public DistributedLongCharacterFieldWrittenEvent(String persistentClassName, LongDataKey key) {
    this(persistentClassName, key.getObjectKey(), key.getFieldName());
  }
  
  @Override
  public void accept(DistributedCacheEventVisitor visitor) {
    visitor.longCharacterWritten(this);
  }

  /**
   * Rebuilds a LongDataKey from the two stored parts; each call creates a new instance.
   */
  public LongDataKey longCharacterKey() {
    return new LongDataKey(key(), fieldName);
  }

}
