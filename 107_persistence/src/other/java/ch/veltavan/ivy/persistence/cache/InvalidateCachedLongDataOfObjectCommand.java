/*
 * Invalidates the cached long values belonging to one object key in a long-values cache, deferred
 * to postCommit. Unlike the single-entry command it carries no field name, so the whole object is
 * targeted.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class InvalidateCachedLongDataOfObjectCommand extends PersistentTransactionCommand {
    private AbstractLongValuesCache<?> cache;
    private Object objectKey;

    InvalidateCachedLongDataOfObjectCommand(AbstractLongValuesCache<?> cache, Object objectKey) {
        this.cache = cache;
        this.objectKey = objectKey;
    }

    @Override
    public void postCommit() {
        // Delegates with only the object key, so the cache decides which field entries match that
        // object.
        cache.invalidateCachesOfObject(objectKey);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache);
        buffer.append(", objectKey=");
        buffer.append(objectKey);
        buffer.append(")");
        return buffer.toString();
    }
}
