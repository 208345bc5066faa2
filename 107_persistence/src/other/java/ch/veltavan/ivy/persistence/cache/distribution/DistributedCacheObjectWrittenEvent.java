/*
 * Object-written event. It adds the parent key the object had before the write to the inherited
 * current parent key and secondary keys. Holding both values lets a handler compare them.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class DistributedCacheObjectWrittenEvent extends DistributedCacheEventWithSecondaryKeys
{
  private Object persistentObjectOldParentKey;

  public DistributedCacheObjectWrittenEvent()
  {
    super();
  }

  /**
   * The new parent key comes before the old one in the arguments, so swapping them at a call site
   * quietly exchanges the two meanings.
   */
  DistributedCacheObjectWrittenEvent(String _persistentClassName,
                                     Object _persistentObjectKey,
                                     Object _persistentObjectParentKey,
                                     Object _persistentObjectOldParentKey,
                                     Object[] _persistentObjectSecondaryKeys)
  {
    super(_persistentClassName,_persistentObjectKey,_persistentObjectParentKey,_persistentObjectSecondaryKeys);
    persistentObjectOldParentKey = _persistentObjectOldParentKey;
  }

  @Override
  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitObjectWrittenEvent(this);
  }

  public Object getPersistentObjectOldParentKey()
  {
    return persistentObjectOldParentKey;
  }
  
  @Override
  protected void appendFields(StringBuffer buffer)
  {
    super.appendFields(buffer);
    buffer.append(" oldParentKey=");
    // Added after the secondary keys, so toString ends with "oldParentKey=" followed by the old
    // value, or "null" when there is none.
    buffer.append(persistentObjectOldParentKey);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // Written last, after the base fields and the secondary-key fields, which is the order
    // readExternal reads them in.
    out.writeObject(persistentObjectOldParentKey);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    persistentObjectOldParentKey  = in.readObject();
  }

}
