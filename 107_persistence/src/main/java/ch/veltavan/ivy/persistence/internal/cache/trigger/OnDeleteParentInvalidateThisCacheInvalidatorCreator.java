/*
 * Creates invalidators for the OnDeleteParentInvalidateThisCache annotation, whose value names the
 * parent's persistency service. The foreign class is that service's persistent class, looked up
 * through the administrator, and each invalidator compares cached children's parent keys with the
 * deleted key.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

/**
 * Creator for instances of {@link IOnDeleteCacheInvalidator}
 *
 */
public class OnDeleteParentInvalidateThisCacheInvalidatorCreator extends AbstractOnDeleteCacheInvalidatorCreator
{
  private final OnDeleteParentInvalidateThisCache annotation;

  /**
   * @param ps persistency service
   * @param annotation The annotation
   */
  public OnDeleteParentInvalidateThisCacheInvalidatorCreator(CacheClassPersistencyService<? extends IPersistentObject> ps,
          OnDeleteParentInvalidateThisCache annotation)
  {
    super(ps);
    this.annotation = annotation;
  }

  @Override
  protected Class<? extends IPersistentObject> getForeignPersistentClass(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    CacheClassPersistencyService<?> cps = cacheTriggerAdministrator.findCacheClassPersistencyService(annotation.value());
    // No service matches annotation.value(); null is returned.
    if (cps == null)
    {
      return null;
    }
    return (Class<? extends IPersistentObject>)cps.getPersistentClass();
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected IOnDeleteCacheInvalidator<? extends IPersistentObject> createCacheInvalidator()
  {
    // A new, stateless invalidator per call; the raw constructor call is why the method suppresses
    // unchecked and rawtypes warnings.
    return new OnDeleteParentCacheInvalidator();
  }

  @Override
  protected boolean isCascading()
  {
    // Fixed to true here, unlike the foreign-object creator, which reads the flag from its
    // annotation.
    return true;
  }

}
