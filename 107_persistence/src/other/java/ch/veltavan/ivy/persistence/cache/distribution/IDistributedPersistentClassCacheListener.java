/*
 * Callback interface whose methods take the same values the event classes carry, each paired with
 * the DistributedTransaction the change belongs to. The long-data methods receive the LongDataKey
 * that the events rebuild from the object key and the field name.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.cache.LongDataKey;

public interface IDistributedPersistentClassCacheListener
{

  /**
   * Receives both the new and the previous parent key, unlike the created and deleted methods,
   * which take only one parent key.
   */
  void objectWritten(DistributedTransaction transaction, Object objectKey, Object parentKey, Object oldParentKey, Object[] secondaryKeys);

  void objectDeleted(DistributedTransaction transaction, Object objectKey, Object parentKey, Object[] secondaryKeys);

  void objectCreated(DistributedTransaction transaction, Object objectKey, Object parentKey, Object[] secondaryKeys);

  void relatedAdded(DistributedTransaction transaction, Association association, Object objectKey, Object foreignKey);

  void relatedRemoved(DistributedTransaction transaction, Association association, Object objectKey, Object foreignKey);

  void longBinaryWritten(DistributedTransaction transaction, LongDataKey objectKey);

  void longCharacterWritten(DistributedTransaction transaction, LongDataKey objectKey);

}
