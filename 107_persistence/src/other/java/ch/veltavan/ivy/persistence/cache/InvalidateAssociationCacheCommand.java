/*
 * Invalidates one association entry of an objects-and-associations cache, deferred to postCommit.
 * The cache and association key are fixed at construction, and toString names the cache by its
 * persistent class name for logging.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class InvalidateAssociationCacheCommand extends PersistentTransactionCommand {
    private ObjectsAndAssociationsCache<?> cache;
    private AssociationKey associationKey;

    InvalidateAssociationCacheCommand(ObjectsAndAssociationsCache<?> cachedObjectsAndAssociations,
            AssociationKey _associationKey) {
        this.cache = cachedObjectsAndAssociations;
        this.associationKey = _associationKey;
    }

    @Override
    public void postCommit() {
        // The cached association is dropped only when this hook runs, not at the point the command
        // was created, so readers keep the cached entry until then.
        cache.invalidateAssociationCache(associationKey);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache.getPersistentClassName());
        buffer.append(", associationKey=");
        buffer.append(associationKey);
        buffer.append(")");
        return buffer.toString();
    }
}
