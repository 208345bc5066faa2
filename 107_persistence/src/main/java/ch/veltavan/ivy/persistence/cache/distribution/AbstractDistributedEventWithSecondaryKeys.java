/*
 * Adds a parent key and a secondary-key array to the base event, and appends both after the base
 * fields in toString and in the externalized form.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.db.NullKey;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

public abstract class AbstractDistributedEventWithSecondaryKeys extends AbstractDistributedEvent
{
  private Object[] secondaryKeys;
  private Object parentKey;

  public AbstractDistributedEventWithSecondaryKeys()
  {
  }
    
  protected AbstractDistributedEventWithSecondaryKeys(String persistentClassName, Object key, Object parentKey, 
                                                      Object[] secondaryKeys)
  {
    super(persistentClassName, key);
    this.parentKey = parentKey;
    this.secondaryKeys = secondaryKeys;
  }

  public Object[] secondaryKeys()
  {
    return secondaryKeys;
  }

  public Object parentKey()
  {
    return parentKey;
  }
  
  @Override
  protected void appendFields(StringBuilder builder)
  {
    super.appendFields(builder);
    builder.append(" parentKey=");
    builder.append(parentKey);
    builder.append(" secondaryKeys=");
    // Arrays.toString prints the elements, or "null" when there is no array.
    builder.append(Arrays.toString(secondaryKeys));
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    
    // NullKey.KEY is never written as an object; only a boolean flag marks it, so the receiver
    // restores that same instance and this identity check still matches after transfer.
    if (parentKey != NullKey.KEY)
    {
      out.writeBoolean(false);
      out.writeObject(parentKey);
    }
    else
    {
      out.writeBoolean(true);
    }
    
    out.writeObject(secondaryKeys);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    
    // A true flag means the sender had NullKey.KEY, so no object follows in the stream.
    if (in.readBoolean())
    {
      parentKey = NullKey.KEY;
    }
    else
    {
      parentKey = in.readObject();
    }
    
    // The array was written as one object, so it comes back as one object and is cast.
    secondaryKeys = (Object[]) in.readObject();
  }
}
