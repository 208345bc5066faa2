/*
 * Builds a DistributedTransaction with fixed values: a cache identifier, a transaction number and
 * a commit time. It then adds one event of each of seven event types. Relation, long-data and
 * object events each share their key arguments.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.cache.lob.LongDataKey;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;

public class DistributedTransactionTestInstanceFactory
{
  public static DistributedTransaction create()
  {
    DistributedTransaction transaction = new DistributedTransaction("hello", 12345);
    transaction.setCommitTime(189473L);
    Association association = new Association("userrole", "userId", "roleId", KeyType.LONG);
    // The added and removed events use the same association and the same pair of ids, 123 and 456.
    transaction.addDistributedCacheEvent(new DistributedRelatedAddedEvent(
            "class", association, 123, 456));
    transaction.addDistributedCacheEvent(new DistributedRelatedRemovedEvent(
            "class", association, 123, 456));
    // The binary and character long-field events both use LongDataKey(789, "key").
    transaction.addDistributedCacheEvent(new DistributedLongBinaryFieldWrittenEvent(
            "class", new LongDataKey(789, "key")));
    transaction.addDistributedCacheEvent(new DistributedLongCharacterFieldWrittenEvent(
            "class", new LongDataKey(789, "key")));
    // The secondary keys are an Object array of the boxed Integers 321 and 0; the written event
    // below also passes 456.
    transaction.addDistributedCacheEvent(new DistributedObjectCreatedEvent(
            "class", 987, 654, new Object[] { 321, 0 }));
    transaction.addDistributedCacheEvent(new DistributedObjectDeletedEvent(
            "class", 987, 654, new Object[] { 321, 0 }));
    transaction.addDistributedCacheEvent(new DistributedObjectWrittenEvent(
            "class", 987, 654, 456, new Object[] { 321, 0 }));
    return transaction;
  }
  
}
