/*
 * Carries the news that a related object was added to an association of one persistent object. It
 * adds the association and the foreign key to the class name and object key kept by the base
 * event, and it appends both to the stream format and to toString. A visitor receives it through
 * accept, which calls visitAddRelatedEvent.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

import ch.veltavan.ivy.persistence.Association;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class DistributedCacheAddRelatedEvent extends DistributedCacheEvent
{
  private Object persistentObjectForeignKey;
  private Association association;

  /**
   * Externalizable deserialization needs this public no-argument constructor: it creates an empty
   * instance and then fills it through readExternal.
   */
  public DistributedCacheAddRelatedEvent()
  {
    super();
  }

  DistributedCacheAddRelatedEvent(String _persistentClassName,
                                  Association _association,
                                  Object _persistentObjectKey,
                                  Object _persistentObjectForeignKey)
  {
    super(_persistentClassName,_persistentObjectKey);
    persistentObjectForeignKey = _persistentObjectForeignKey;
    association = _association;
  }

  Object getPersistentObjectForeignKey()
  {
    return persistentObjectForeignKey;
  }
  
  Association getAssociation()
  {
    return association;
  }

  @Override
  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitAddRelatedEvent(this);
  }

  @Override
  protected void appendFields(StringBuffer buffer)
  {
    super.appendFields(buffer);
    buffer.append(" association=");
    buffer.append(association);
    buffer.append(" foreignKey=");
    buffer.append(persistentObjectForeignKey);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // The association and then the foreign key follow the base fields, and readExternal reads them
    // back in exactly this order; swapping either side misreads the stream.
    super.writeExternal(out);
    out.writeObject(association);
    out.writeObject(persistentObjectForeignKey);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    super.readExternal(in);
    association = (Association)in.readObject();
    persistentObjectForeignKey = in.readObject();
  }

}
