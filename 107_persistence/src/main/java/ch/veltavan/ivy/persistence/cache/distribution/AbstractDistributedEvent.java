/*
 * Base type for cache events passed between nodes: each event carries a persistent class name and
 * an object key, which it externalizes in a fixed order. It renders itself for logs through
 * toString and the overridable appendFields. Concrete events dispatch themselves to a
 * DistributedCacheEventVisitor through accept.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class AbstractDistributedEvent implements Cloneable, Externalizable
{
  private String persistentClassName;
  private Object key;
  
  /**
   * The public no-argument constructor lets Externalizable deserialization create an empty
   * instance, which readExternal then fills.
   */
  public AbstractDistributedEvent()
  {
  }

  protected AbstractDistributedEvent(String persistentClassName, Object key)
  {
    this.persistentClassName = persistentClassName;
    this.key = key;
  }
  
  public Object key()
  {
    return key;
  }
  
  String persistentClassName()
  {
    return persistentClassName;
  }
  
  String simplePersistentClassName()
  {
    // For "a.b.User" the last dot is at index 3, so "User" is returned; a name without a dot is
    // returned whole.
    int index = persistentClassName.lastIndexOf('.');
    if (index >= 0)
    {
      return persistentClassName.substring(index + 1, persistentClassName.length());
    }
    return persistentClassName;
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  protected abstract void accept(DistributedCacheEventVisitor distributedCacheEventVisitor);

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(getClass().getSimpleName());
    builder.append(" [");
    appendFields(builder);
    builder.append("]");
    return builder.toString();
  }
  
  /**
   * Subclasses call this first and then append their own fields, so toString gives "Name
   * [cache=... key=...]".
   */
  protected void appendFields(StringBuilder builder)
  {
    builder.append("cache=");
    builder.append(simplePersistentClassName());
    builder.append(" key=");
    builder.append(key);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeUTF(persistentClassName);
    out.writeObject(key);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    // Must read in the same order writeExternal writes: the name as UTF first, then the key as an
    // object.
    this.persistentClassName = in.readUTF();
    this.key = in.readObject();
  }
}
