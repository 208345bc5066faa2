/*
 * Removes one cached long value, identified by an object key and field name, from a long-values
 * cache when postCommit runs. toString prints the cache object itself rather than a class name.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class InvalidateCachedLongDataCommand extends PersistentTransactionCommand {
    private AbstractLongValuesCache<?> cache;
    private LongDataKey key;

    InvalidateCachedLongDataCommand(AbstractLongValuesCache<?> cache, LongDataKey key) {
        this.cache = cache;
        this.key = key;
    }

    @Override
    public void postCommit() {
        // Only the entry for this exact key is invalidated; other fields of the same object stay
        // cached.
        cache.invalidateCache(key);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache);
        buffer.append(", key=");
        buffer.append(key);
        buffer.append(")");
        return buffer.toString();
    }
}
