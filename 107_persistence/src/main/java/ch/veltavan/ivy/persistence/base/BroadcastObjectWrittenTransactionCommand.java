/*
 * Keeps the key, parent key and secondary keys of an object written within a transaction, and
 * hands them to the class persistency service through objectWritten once the postCommit hook runs.
 * The constructor only stores them.
 */
package ch.veltavan.ivy.persistence.base;

import ch.veltavan.ivy.persistence.IPersistentObject;

import java.util.Arrays;

/**
 * <p>
 * Broadcasts ClassPersistencyCache commands
 * </p>
 * <ul>
 * <li>objectWritten(key, parentKey, secondaryKeys);
 * </ul>
 *
 */
public class BroadcastObjectWrittenTransactionCommand<T extends IPersistentObject> extends PersistentTransactionCommand
{
  private ClassPersistencyService<T> classPersistencyService;
  private Object writtenObjectKey;
  private Object writtenObjectParentKey;
  private Object []writtenObjectSecondaryKeys;

  public BroadcastObjectWrittenTransactionCommand(ClassPersistencyService<T> _classPersistencyService, Object _writtenObjectKey, Object _writtenObjectParentKey, Object []_writtenObjectSecondaryKeys)
  {
    // These asserts are checked only with assertions enabled; the parent key is allowed to be
    // null.
    assert _writtenObjectKey != null : "Parameter _writtenObjectKey must not be null";
    assert _classPersistencyService != null : "Parameter _classPersistencyService must not be null";
    assert _writtenObjectSecondaryKeys != null : "Parameter _writtenObjectSecondaryKeys must not be null";
    writtenObjectKey = _writtenObjectKey;
    writtenObjectParentKey=_writtenObjectParentKey;
    classPersistencyService = _classPersistencyService;
    writtenObjectSecondaryKeys = _writtenObjectSecondaryKeys;
  }

  @Override
  public void postCommit()
  {
    // Arrays.asList wraps the stored array without copying, so the service receives a fixed-size
    // list view.
    classPersistencyService.objectWritten(writtenObjectKey, writtenObjectParentKey, Arrays.asList(writtenObjectSecondaryKeys));
  }

  @Override
  public String toString()
  {
    // The text is built from the base command's text, the cache class name, the key and the
    // secondary keys, for example (cache=Name, key=7, secondaryKeys=[]).
    StringBuffer buffer = new StringBuffer(100);
    buffer.append(super.toString());
    buffer.append("(cache=");
    buffer.append(classPersistencyService.getPersistentClass().getSimpleName());
    buffer.append(", key=");
    buffer.append(writtenObjectKey);
    buffer.append(", secondaryKeys=");
    buffer.append(Arrays.toString(writtenObjectSecondaryKeys));
    buffer.append(')');
    return buffer.toString();
  }

}
