/*
 * Holds a persistency service, an add-or-remove-related trigger annotation and an Association, and
 * turns them into what a cache trigger setup needs: the relation table name, the persistent class
 * of the service the annotation names, and a new invalidator bound to the association. The foreign
 * class is resolved on each call through the CacheTriggerAdministrator passed in, so the result
 * depends on which services that administrator can find at call time and may be null.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.Association;
import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnAddOrRemoveRelatedCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.OnAddOrRemoveRelatedInvalidateAssociationCache;

/**
 * Creator for instances of {@link IOnAddOrRemoveRelatedCacheInvalidator}
 * 
 */
class OnAddOrRemoveRelatedCacheInvalidatorCreator
{
  private final CacheClassPersistencyService<? extends IPersistentObject> ps;
  private final OnAddOrRemoveRelatedInvalidateAssociationCache annotation;
  private final Association association;
  
  OnAddOrRemoveRelatedCacheInvalidatorCreator(CacheClassPersistencyService<? extends IPersistentObject> ps,
          OnAddOrRemoveRelatedInvalidateAssociationCache triggerAnnotation, Association association)
  {
    this.ps = ps;
    annotation = triggerAnnotation;
    this.association = association;
  }
  
  /**
   * @return The table name
   */
  String getAssociationTable()
  {
    // Read from the association on every call, so it always matches the association given at
    // construction.
    return association.relationTableName();
  }
  
  /**
   * Returns the persistent class of the annotation.
   * @param cacheTriggerAdministrator
   * @return The class or <code>null</code>.
   */
  Class<? extends IPersistentObject> getForeignPersistentClass(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    CacheClassPersistencyService<?> cps = cacheTriggerAdministrator.findCacheClassPersistencyService(annotation.value());
    // No service matches annotation.value(); callers receive null instead of an exception and must
    // check for it.
    if (cps == null)
    {
      return null;
    }
    return (Class<? extends IPersistentObject>)cps.getPersistentClass();
  }
  
  /**
   * @return the persistency service
   */
  CacheClassPersistencyService<? extends IPersistentObject> getClassPersistencyService()
  {
    return ps;
  }
  
  /**
   * Creates a new {@link IOnAddOrRemoveRelatedCacheInvalidator} instance.
   * @return the instance. Not <code>null</code>.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  IOnAddOrRemoveRelatedCacheInvalidator createCacheInvalidator()
  {
    // Each call builds a new invalidator that gets only the association; neither the annotation
    // nor the service is handed to it.
    return new OnAddOrRemoveRelatedCacheInvalidator(association);
  }
}
