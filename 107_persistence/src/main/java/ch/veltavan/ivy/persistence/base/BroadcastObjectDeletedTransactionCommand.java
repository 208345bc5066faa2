/*
 * Holds the key, parent key and secondary keys of an object deleted within a transaction, and
 * reports them to the class persistency service through objectDeleted in the postCommit hook.
 * Nothing is reported while the command is only built.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.Arrays;

/**
 * <p>
 * Broadcasts ClassPersistencyCache commands
 * </p>
 * <ul>
 * <li>objectDeleted(key, parentKey, secondaryKeys);
 * </ul>
 *
 */
public class BroadcastObjectDeletedTransactionCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private ClassPersistencyService<T> classPersistencyService;
  private Object deletedObjectKey;
  private Object deletedObjectParentKey;
  private Object []deletedObjectSecondaryKeys;

  public BroadcastObjectDeletedTransactionCommand(ClassPersistencyService<T> _classPersistencyService,
          Object _deletedObjectKey, Object _deletedObjectParentKey, Object []_deletedObjectSecondaryKeys)
  {
    // These asserts apply only with assertions enabled; the parent key may be null and is passed
    // on as it is.
    assert _deletedObjectKey != null : "Parameter _deletedObjectKey must not be null";
    assert _classPersistencyService != null : "Parameter _classPersistencyService must not be null";
    assert _deletedObjectSecondaryKeys != null : "Parameter _deletedObjectSecondaryKeys must not be null";
    deletedObjectKey = _deletedObjectKey;
    deletedObjectParentKey = _deletedObjectParentKey;
    classPersistencyService = _classPersistencyService;
    deletedObjectSecondaryKeys = _deletedObjectSecondaryKeys;
  }

  @Override
  public void postCommit()
  {
    // The secondary keys reach the service as a fixed-size list view of the stored array.
    classPersistencyService.objectDeleted(deletedObjectKey, deletedObjectParentKey, Arrays.asList(deletedObjectSecondaryKeys));
  }

  @Override
  public String toString()
  {
    // The text is the base command's text followed by the cache class name, the key and the
    // secondary keys, e.g. (cache=Name, key=7, secondaryKeys=[a, b]).
    StringBuffer buffer = new StringBuffer(100);
    buffer.append(super.toString());
    buffer.append("(cache=");
    buffer.append(classPersistencyService.getPersistentClass().getSimpleName());
    buffer.append(", key=");
    buffer.append(deletedObjectKey);
    buffer.append(", secondaryKeys=");
    buffer.append(Arrays.toString(deletedObjectSecondaryKeys));
    buffer.append(")");
    return buffer.toString();
  }
}
