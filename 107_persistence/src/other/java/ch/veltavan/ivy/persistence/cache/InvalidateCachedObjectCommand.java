/*
 * Invalidates one cached object when postCommit runs, looking it up by the key of the object given
 * at construction. The key is read from the object only at postCommit, not at construction.
 */
package ch.veltavan.ivy.persistence.cache;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

class InvalidateCachedObjectCommand<T extends IPersistentObject> extends
        PersistentTransactionCommand {
    private ObjectsAndAssociationsCache<T> cache;
    private T newObject;

    public InvalidateCachedObjectCommand(ObjectsAndAssociationsCache<T> cachedObjectsAndAssociations,
            T _newObject) {
        this.cache = cachedObjectsAndAssociations;
        this.newObject = _newObject;
    }

    @Override
    public void postCommit() {
        // The object must be non-null at this point, otherwise getKey throws a
        // NullPointerException; its key is taken at this moment.
        cache.invalidateCachedObject(newObject.getKey());
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(super.toString());
        buffer.append("(cache=");
        buffer.append(cache.getPersistentClassName());
        buffer.append(", object=");
        buffer.append(newObject);
        buffer.append(")");
        return buffer.toString();
    }
}
