/*
 * Creates invalidators for the OnDeleteThisInvalidateForeignCache annotation. Compared with the
 * other on-delete creators, the two services change places: the foreign class is the annotated
 * service's own persistent class, while the service whose caches are affected is the one named by
 * the annotation value. Each created invalidator reports all given caches as affected, and
 * cascading is fixed to true.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteThisInvalidateForeignCache;

/**
 * Creator for instances of {@link IOnDeleteCacheInvalidator}
 *
 */
public class OnDeleteThisInvalidateForeignCacheInvalidatorCreator extends AbstractOnDeleteCacheInvalidatorCreator
{
  private final OnDeleteThisInvalidateForeignCache annotation;

  /**
   * @param ps persistency service
   * @param annotation The annotation
   */
  public OnDeleteThisInvalidateForeignCacheInvalidatorCreator(CacheClassPersistencyService<? extends IPersistentObject> ps,
          OnDeleteThisInvalidateForeignCache annotation)
  {
    super(ps);
    this.annotation = annotation;
  }

  @Override
  protected Class<? extends IPersistentObject> getForeignPersistentClass(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    // roles are swapped: this class is the deleted one, the annotated class owns the cache to invalidate
    return ps.getPersistentClass();
  }
  
  @Override
  protected CacheClassPersistencyService<? extends IPersistentObject> getClassPersistencyService(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    // Null when no service matches annotation.value(); this method returns that null as is.
    return cacheTriggerAdministrator.findCacheClassPersistencyService(annotation.value());
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  protected IOnDeleteCacheInvalidator<? extends IPersistentObject> createCacheInvalidator()
  {
    // A new, stateless invalidator is built on each call.
    return new OnDeleteThisInvalidateForeignCacheInvalidator();
  }

  @Override
  protected boolean isCascading()
  {
    // Always true, independent of the annotation.
    return true;
  }

}
