/*
 * Reports that a long binary field of one persistent object was written. The object key goes into
 * the base event and only the field name is kept here. getLongBinaryKey rebuilds a LongDataKey
 * from the two, and the name is streamed after the base fields with writeUTF.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.cache.LongDataKey;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class DistributedCacheLongBinaryWrittenEvent extends DistributedCacheEvent
{
  private String fieldName;

  public DistributedCacheLongBinaryWrittenEvent()
  {
    super();
  }

  public DistributedCacheLongBinaryWrittenEvent(String persistentClassName,
                                                LongDataKey longBinaryKey)
  {
    // A null key throws NullPointerException here, before any field is set.
    super(persistentClassName,longBinaryKey.getObjectKey());
    fieldName = longBinaryKey.getFieldName();
  }

  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitLongBinaryWrittenEvent(this);
  }

  @Override
  protected void appendFields(StringBuffer buffer)
  {
    super.appendFields(buffer);
    buffer.append(" fieldName=");
    buffer.append(fieldName);
  }

  /**
   * Builds a new LongDataKey on each call instead of returning the instance that was passed to the
   * constructor.
   */
  public LongDataKey getLongBinaryKey()
  {
    return new LongDataKey(getPersistentObjectKey(),fieldName);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // A null field name cannot be written with writeUTF, so an event made by the no-argument
    // constructor and never read in cannot be streamed.
    out.writeUTF(fieldName);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fieldName = in.readUTF();
  }

}
