/*
 * Reports that a long character field of one persistent object was written. The object key is
 * passed to the base event and only the field name is stored here. getLongCharacterKey joins the
 * two again, and the stream adds the name after the base fields.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.cache.LongDataKey;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class DistributedCacheLongCharacterWrittenEvent extends DistributedCacheEvent
{
  private String fieldName;

  public DistributedCacheLongCharacterWrittenEvent()
  {
    super();
  }

  DistributedCacheLongCharacterWrittenEvent(String persistentClassName,
                                            LongDataKey longCharacterKey)
  {
    // Splits the given key: its object key goes to the base event, and the field name is stored
    // here.
    super(persistentClassName,longCharacterKey.getObjectKey());
    fieldName = longCharacterKey.getFieldName();
  }

  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitLongCharacterWrittenEvent(this);
  }

  @Override
  protected void appendFields(StringBuffer buffer)
  {
    super.appendFields(buffer);
    buffer.append(" fieldName=");
    buffer.append(fieldName);
  }

  /**
   * Each call builds a fresh LongDataKey from the inherited object key and the stored field name.
   */
  public LongDataKey getLongCharacterKey()
  {
    return new LongDataKey(getPersistentObjectKey(),fieldName);
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    super.writeExternal(out);
    // Must match readExternal, which reads this name back with readUTF right after the base
    // fields.
    out.writeUTF(fieldName);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    fieldName = in.readUTF();
  }

}
