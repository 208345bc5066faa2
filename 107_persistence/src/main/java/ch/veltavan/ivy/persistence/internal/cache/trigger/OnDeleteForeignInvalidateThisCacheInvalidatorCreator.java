/*
 * Builds on-delete cache invalidators from an OnDeleteForeignInvalidateThisCache annotation, which
 * names a foreign persistency service and a reference checker class. The base creator keeps the
 * service; this subclass resolves the foreign persistent class through the administrator,
 * instantiates the named checker for each new invalidator and takes the cascading flag from the
 * annotation. Whether a cached object is affected by a deletion is decided entirely by that
 * checker.
 */
package ch.veltavan.ivy.persistence.internal.cache.trigger;

import ch.veltavan.ivy.persistence.IPersistentObject;
import ch.veltavan.ivy.persistence.cache.CacheClassPersistencyService;
import ch.veltavan.ivy.persistence.cache.trigger.IOnDeleteCacheInvalidator;
import ch.veltavan.ivy.persistence.cache.trigger.IReferenceChecker;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteForeignInvalidateThisCache;
import ch.veltavan.util.IvyRuntimeException;

import java.lang.reflect.Constructor;

/**
 * Creator for instances of {@link IOnDeleteCacheInvalidator}
 * 
 */
public class OnDeleteForeignInvalidateThisCacheInvalidatorCreator extends AbstractOnDeleteCacheInvalidatorCreator
{
  private final OnDeleteForeignInvalidateThisCache annotation;
  
  /**
   * @param ps persistency service
   * @param annotation The annotation
   */
  public OnDeleteForeignInvalidateThisCacheInvalidatorCreator(CacheClassPersistencyService<? extends IPersistentObject> ps,
          OnDeleteForeignInvalidateThisCache annotation)
  {
    super(ps);
    this.annotation = annotation;
  }
  
  @Override
  protected Class<? extends IPersistentObject> getForeignPersistentClass(CacheTriggerAdministrator cacheTriggerAdministrator)
  {
    CacheClassPersistencyService<?> cps = cacheTriggerAdministrator.findCacheClassPersistencyService(annotation.value());
    // No service matches annotation.value(), so null is returned and the caller must handle it.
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
    try
    {
      // The checker class needs a no-argument constructor; getDeclaredConstructor also finds
      // non-public ones, and setAccessible lets them be called, so a private constructor works
      // too.
      Constructor<? extends IReferenceChecker<? extends IPersistentObject>> defaultConstructor = annotation.referenceChecker().getDeclaredConstructor();
      defaultConstructor.setAccessible(true);
      // Each call creates a fresh checker instance, so invalidators do not share checker state.
      return new OnDeleteForeignObjectCacheInvalidator(defaultConstructor.newInstance());
    }
    catch (Exception ex)
    {
      // Instead of InstantiationException, IllegalAccessException, InvocationTargetException
      throw new IvyRuntimeException("Cannot instanciate reference checker class '" + annotation.referenceChecker().getName() + "'", ex);
    }
  }

  @Override
  protected boolean isCascading()
  {
    // Passed through from the annotation unchanged.
    return annotation.isCascading();
  }

}
