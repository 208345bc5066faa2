/*
 * Identifies a transaction by a cache identifier string and an int number. Both values take part
 * in equals and hashCode, toString renders them as "identifier#number", and they are externalized
 * as UTF then int.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class DistributedTransactionIdentifier implements Cloneable, Externalizable
{
  private String cacheIdentifier;
  private int transactionIdentifier;
  
  /**
   * Public no-argument constructor required for Externalizable; readExternal supplies the fields.
   */
  public DistributedTransactionIdentifier()
  {
    
  }
  
  DistributedTransactionIdentifier(String cacheIdentifier, int transactionIdentifier)
  {
    this.cacheIdentifier = cacheIdentifier;
    this.transactionIdentifier = transactionIdentifier;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    
    // Exact class comparison, so only instances of this very class can be equal.
    if (obj == null || obj.getClass() != DistributedTransactionIdentifier.class)
    {
      return false;
    }
    
    DistributedTransactionIdentifier other = (DistributedTransactionIdentifier)obj;
    
    if (transactionIdentifier != other.transactionIdentifier)
    {
      return false;
    }
  
    // cacheIdentifier must be non-null here and in hashCode.
    if (!cacheIdentifier.equals(other.cacheIdentifier))
    {
      return false;
    }
    
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // The hash is a product, so for transaction number 0 every cache identifier hashes to 0; equal
    // objects still get equal hashes.
    return cacheIdentifier.hashCode() * transactionIdentifier;
  }
  
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder(200);
    buffer.append(cacheIdentifier);
    buffer.append("#");
    // For cache "hello" and number 12345 this gives "hello#12345".
    buffer.append(transactionIdentifier);
    return buffer.toString();
  }
  
  public String getCacheIdentifier()
  {
    return cacheIdentifier;
  }
  
  public int getTransactionIdentifier()
  {
    return transactionIdentifier;
  }
  
  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException
  {
    // Reads in the same order writeExternal writes: UTF string, then int.
    cacheIdentifier = in.readUTF();
    transactionIdentifier = in.readInt();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeUTF(cacheIdentifier);
    out.writeInt(transactionIdentifier);
  }
}
