/*
 * Records an object creation within a transaction and passes it on to the class persistency
 * service only in the postCommit hook, through objectCreated. The new key, the optional parent key
 * and the secondary keys are captured at construction and kept unchanged until then.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.Arrays;

/**
 * <p>
 * Broadcasts ClassPersistencyCache commands
 * </p>
 * <ul>
 * <li>objectCreated(key,parentKey, secondaryKeys);
 * </ul>
 *
 */
public class BroadcastObjectCreatedTransactionCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private ClassPersistencyService<T> classPersistencyService;
  private Object createdObjectKey;
  private Object parentKey;
  private Object []createdObjectSecondaryKeys;

  public BroadcastObjectCreatedTransactionCommand(ClassPersistencyService<T> _classPersistencyService,
          Object _parentKey, Object _createdObjectKey, Object []_createdObjectSecondaryKeys)
  {
    // These checks run only when assertions are enabled; parentKey is the one argument that may be
    // null.
    assert _createdObjectKey != null : "Parameter _createdObjectKey must not be null";
    assert _classPersistencyService != null : "Parameter _c must not be null";
    assert _createdObjectSecondaryKeys != null : "Parameter _createdObjectSecondaryKeys must not be null";
    createdObjectKey = _createdObjectKey;
    parentKey = _parentKey;
    classPersistencyService = _classPersistencyService;
    createdObjectSecondaryKeys = _createdObjectSecondaryKeys;
  }

  @Override
  public void postCommit()
  {
    // Arrays.asList gives the service a fixed-size list view backed by the stored array rather
    // than a copy.
    classPersistencyService.objectCreated(createdObjectKey, parentKey, Arrays.asList(createdObjectSecondaryKeys));
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(100);
    buffer.append(super.toString());
    buffer.append("(cache=");
    buffer.append(classPersistencyService.getPersistentClass().getSimpleName());
    buffer.append(", key=");
    buffer.append(createdObjectKey);
    // The parent key is optional, so it is printed only when set; for example, key 7 without a
    // parent gives (cache=Name, key=7, secondaryKeys=[...]) after the base text.
    if (parentKey != null)
    {
    	buffer.append(", parentKey=");
    	buffer.append(parentKey);
    }
    buffer.append(", secondaryKeys=");
    buffer.append(Arrays.toString(createdObjectSecondaryKeys));
    buffer.append(")");
    return buffer.toString();
  }
}
