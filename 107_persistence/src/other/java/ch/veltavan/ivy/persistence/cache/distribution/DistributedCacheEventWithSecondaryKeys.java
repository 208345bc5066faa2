/*
 * Adds a parent key and an array of secondary keys to the base event for the created, deleted and
 * written object events. Both fields extend toString and the stream format. They are written after
 * the base fields, parent key first and array second, and read back in that order.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

abstract class DistributedCacheEventWithSecondaryKeys extends DistributedCacheEvent
{
  private Object[] persistentObjectSecondaryKeys;
  private Object persistentObjectParentKey;

  public DistributedCacheEventWithSecondaryKeys()
  {
    super();
  }

  protected DistributedCacheEventWithSecondaryKeys(String _persistentClassName,
                                                   Object _persistentObjectKey,
                                                   Object _persistentObjectParentKey,
                                                   Object[] _persistentObjectSecondaryKeys)
  {
    super(_persistentClassName,_persistentObjectKey);
    persistentObjectSecondaryKeys = _persistentObjectSecondaryKeys;
    persistentObjectParentKey = _persistentObjectParentKey;
  }

  /**
   * Returns the stored array itself, not a copy, so a caller's changes to its elements show in the
   * event.
   */
  public Object[] getPersistentObjectSecondaryKeys()
  {
    return persistentObjectSecondaryKeys;
  }

  public Object getPersistentObjectParentKey()
  {
    return persistentObjectParentKey;
  }

  @Override
  protected void appendFields(StringBuffer buffer)
  {
    super.appendFields(buffer);
    buffer.append(" parentKey=");
    buffer.append(persistentObjectParentKey);
    buffer.append(" secondaryKeys=");
    // Arrays.toString prints a null array as "null" and otherwise lists the elements, as in "[a,
    // b]".
    buffer.append(Arrays.toString(persistentObjectSecondaryKeys));
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    out.writeObject(persistentObjectParentKey);
    out.writeObject(persistentObjectSecondaryKeys);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    persistentObjectParentKey  = in.readObject();
    // If the stream holds anything other than an Object[] here, the cast throws
    // ClassCastException; a null array stays null.
    persistentObjectSecondaryKeys = (Object[])in.readObject();
  }

}
