/*
 * Runs the cache's add-or-remove relation triggers for one association and key from the postCommit
 * hook of a transaction command. The cache, association and key are captured at construction and
 * passed unchanged to the cache when postCommit runs.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class ExecuteAddOrRemoveRelationTriggersCommand<T extends IPersistentObject> extends
        PersistentTransactionCommand {
    private CacheClassPersistencyService<T> cache;
    private Object key;
    private Association association;

    ExecuteAddOrRemoveRelationTriggersCommand(CacheClassPersistencyService<T> _cache,
            Association _association, Object _key) {
        this.cache = _cache;
        this.key = _key;
        this.association = _association;
    }

    @Override
    public void postCommit() {
        // The triggers fire only here, from postCommit, and not when the command is created.
        cache.executeOnAddOrRemoveRelatedTriggers(association, key);
    }

    @Override
    public String toString() {
        // Builds a log description from the base text plus the cache's persistent class simple
        // name, the association and the key; 100 is only the initial buffer capacity.
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache.getPersistentClass().getSimpleName());
        buffer.append(", assocation=");
        buffer.append(association);
        buffer.append(", key=");
        buffer.append(key);
        buffer.append(")");
        return buffer.toString();
    }
}
