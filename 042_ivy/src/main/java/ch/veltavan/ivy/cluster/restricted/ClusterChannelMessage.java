package ch.veltavan.ivy.cluster.restricted;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base type of the request and response messages sent over the cluster channel. It holds no
 * fields: subclasses write and read their own fields after calling the methods here, and two
 * messages of the same class are equal unless a subclass compares more.
 */
public abstract class ClusterChannelMessage implements Externalizable
{

  protected ClusterChannelMessage()
  {
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName();
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj != null && obj.getClass() == getClass();
  }

  @Override
  public int hashCode()
  {
    return getClass().hashCode();
  }
}
