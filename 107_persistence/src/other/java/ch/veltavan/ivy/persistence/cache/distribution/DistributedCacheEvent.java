/*
 * Base of all cache events. It holds the persistent class name and the object key, and it writes
 * them as the head of every event's Externalizable form. toString is built from appendFields
 * overrides, each of which adds its fields after the inherited ones. Each subclass chooses its
 * visitor method in accept, so a handler dispatches on the event type without instanceof checks.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

abstract class DistributedCacheEvent implements Cloneable, Externalizable
{
  private String persistentClassName;
  private Object persistentObjectKey;

  public DistributedCacheEvent()
  {
    super();
  }

  protected DistributedCacheEvent(String _persistentClassName,
                                  Object _persistentObjectKey)
  {
    persistentClassName = _persistentClassName;
    persistentObjectKey = _persistentObjectKey;
  }

  Object getPersistentObjectKey()
  {
    return persistentObjectKey;
  }

  String getPersistentClassName()
  {
    return persistentClassName;
  }

  /**
   * Returns the text after the last dot, so "a.b.Foo" gives index 3 and "Foo"; a name with no dot
   * is returned whole.
   */
  String getSimplePersistentClassName()
  {
    int index = persistentClassName.lastIndexOf('.');
    if (index >= 0)
    {
      return persistentClassName.substring(index + 1, persistentClassName.length());
    }
    return persistentClassName;
  }

  /**
   * Object.clone copies fields shallowly, so a clone shares its key objects and arrays with the
   * original.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  protected abstract void accept(DistributedCacheEventVisitor visitor);

  @Override
  public String toString()
  {
    // The subclass's simple name comes first, then each level's fields base-first, e.g.
    // "DistributedCacheObjectDeletedEvent [cache=Foo key=7 parentKey=null secondaryKeys=[a]]".
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.getClass().getSimpleName());
    buffer.append(" [");
    appendFields(buffer);
    buffer.append("]");
    return buffer.toString();
  }

  protected void appendFields(StringBuffer buffer)
  {
    buffer.append("cache=");
    buffer.append(getSimplePersistentClassName());
    buffer.append(" key=");
    buffer.append(persistentObjectKey);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    // writeUTF cannot encode a null string, so an event needs a non-null class name before it can
    // be written.
    out.writeUTF(persistentClassName);
    out.writeObject(persistentObjectKey);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    persistentClassName = in.readUTF();
    persistentObjectKey = in.readObject();
  }

}
