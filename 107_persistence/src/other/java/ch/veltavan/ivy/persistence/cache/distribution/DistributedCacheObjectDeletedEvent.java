/*
 * Object-deleted event that adds no fields, so it keeps the inherited stream form; its only own
 * behaviour is choosing visitObjectDeletedEvent in accept.
 */
package ch.veltavan.ivy.persistence.cache.distribution;

class DistributedCacheObjectDeletedEvent extends DistributedCacheEventWithSecondaryKeys
{
  public DistributedCacheObjectDeletedEvent()
  {
    super();
  }

  /**
   * The argument order matches the created event, so the same key values can build either event.
   */
  DistributedCacheObjectDeletedEvent(String _persistentClassName,
                                     Object _persistentObjectKey,
                                     Object _persistentObjectParentKey,
                                     Object[] _persistentObjectSecondaryKeys)
  {
    super(_persistentClassName,_persistentObjectKey,_persistentObjectParentKey,_persistentObjectSecondaryKeys);
  }

  @Override
  protected void accept(DistributedCacheEventVisitor visitor)
  {
    visitor.visitObjectDeletedEvent(this);
  }

}
