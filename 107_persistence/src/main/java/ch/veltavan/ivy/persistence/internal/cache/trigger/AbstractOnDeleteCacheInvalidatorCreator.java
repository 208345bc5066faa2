/*
 * Abstract base for creators of on-delete cache invalidators that holds the cache persistency
 * service passed in. Subclasses supply the foreign persistent class, the invalidator and whether
 * deletes cascade.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;

abstract class AbstractOnDeleteCacheInvalidatorCreator
{
  
  protected CacheClassPersistencyService<? extends IPersistentObject> ps;

  AbstractOnDeleteCacheInvalidatorCreator(CacheClassPersistencyService<? extends IPersistentObject> ps)
  {
    this.ps = ps;
  }

  protected abstract Class<? extends IPersistentObject> getForeignPersistentClass(CacheTriggerAdministrator cacheTriggerAdministrator);

  /**
   * By default the administrator is ignored and the service from the constructor is returned;
   * subclasses may override this.
   */
  protected CacheClassPersistencyService<? extends IPersistentObject> getClassPersistencyService(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    return ps;
  }

  protected abstract IOnDeleteCacheInvalidator<? extends IPersistentObject> createCacheInvalidator();
  protected abstract boolean isCascading();
  
}
