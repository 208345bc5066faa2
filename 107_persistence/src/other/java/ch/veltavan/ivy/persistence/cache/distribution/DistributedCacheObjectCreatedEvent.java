/*
 * Object-created event with no fields beyond its parent's. Its accept calls
 * visitObjectCreatedEvent, and its stream form is exactly the inherited one.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

class DistributedCacheObjectCreatedEvent extends DistributedCacheEventWithSecondaryKeys
{
  /**
   * Needed public so that Externalizable deserialization can create the instance before
   * readExternal fills it.
   */
  public DistributedCacheObjectCreatedEvent()
  {
    super();
  }

  DistributedCacheObjectCreatedEvent(String _persistentClassName,
                                     Object _persistentObjectKey,
                                     Object _persistentObjectParentKey,
                                     Object[] _persistentObjectSecondaryKeys)
  {
    super(_persistentClassName,_persistentObjectKey,_persistentObjectParentKey,_persistentObjectSecondaryKeys);
  }

  @Override
  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitObjectCreatedEvent(this);
  }

}
