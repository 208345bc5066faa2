/*
 * Facelet cache that builds its delegate lazily from a FaceletCacheFactory and can drop it with
 * clear(), so the next lookup obtains a fresh cache. Each new delegate receives this wrapper's own
 * member factories before it is used.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller;

import java.lang.reflect.Method;

import javax.faces.FacesException;
import javax.faces.view.facelets.FaceletCache;
import javax.faces.view.facelets.FaceletCacheFactory;

import org.apache.myfaces.view.facelets.AbstractFacelet;

class IvyFaceletCacheImpl extends FaceletCacheWrapper<AbstractFacelet>
{
  private FaceletCache<AbstractFacelet> wrappedCache;
  private FaceletCacheFactory cacheFactory;

  public IvyFaceletCacheImpl(FaceletCacheFactory cacheFactory)
  {
    this.cacheFactory = cacheFactory;
  }

  /**
   * Drops the delegate; the next getWrapped call asks the factory for a new one, discarding
   * whatever the old cache held.
   */
  protected void clear()
  {
    wrappedCache = null;
  }

  @Override
  public FaceletCache<AbstractFacelet> getWrapped()
  {
    FaceletCache<AbstractFacelet> cache = wrappedCache;
    if (cache == null)
    {
      cache = (FaceletCache<AbstractFacelet>)cacheFactory.getFaceletCache();
      setMemberFactoriesByReflection(cache);
      wrappedCache = cache;
    }
    return cache;
  }

  /**
   * setMemberFactories is protected on FaceletCache, and Java does not let a subclass call a
   * protected member through a reference of the base type, hence reflection. Without this call the
   * new cache would lack the factories set on this wrapper.
   */
  private void setMemberFactoriesByReflection(FaceletCache<?> cache)
  {
    try
    {
      Method setMemberFactoriesMethod = FaceletCache.class.getDeclaredMethod("setMemberFactories", MemberFactory.class, MemberFactory.class);
      setMemberFactoriesMethod.setAccessible(true);
      setMemberFactoriesMethod.invoke(cache, getMemberFactory(), getMetadataMemberFactory());
    }
    catch (Exception ex)
    {
      throw new FacesException("Cannot call setMemberFactories method, Initialization of FaceletCache failed.", ex);
    }
  }
}
