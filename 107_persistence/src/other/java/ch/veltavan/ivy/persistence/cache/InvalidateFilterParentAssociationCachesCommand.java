/*
 * Invalidates, from postCommit, the filter-parent association caches of an
 * objects-and-associations cache for one parent key. The cache and parent key are captured at
 * construction, and toString names the cache by its persistent class name together with the key.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class InvalidateFilterParentAssociationCachesCommand extends PersistentTransactionCommand {
    private ObjectsAndAssociationsCache<?> cache;
    private Object parentKey;

    InvalidateFilterParentAssociationCachesCommand(
            ObjectsAndAssociationsCache<?> cachedObjectsAndAssociations, Object _parentKey) {
        this.cache = cachedObjectsAndAssociations;
        this.parentKey = _parentKey;
    }

    @Override
    public void postCommit() {
        // Nothing is removed before this hook runs; the cache itself decides which filter-parent
        // associations belong to the parent key.
        cache.invalidateFilterParentAssociationCaches(parentKey);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache.getPersistentClassName());
        buffer.append(", parentKey=");
        buffer.append(parentKey);
        buffer.append(")");
        return buffer.toString();
    }
}
