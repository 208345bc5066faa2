/*
 * Resolves the IDataCache for an IEnvironment by taking the environment's application and asking
 * the data cache manager passed to the constructor for that application's cache. The lookup is
 * therefore keyed by application, not by environment.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;

import org.eclipse.core.runtime.IAdapterFactory;

public class EnvironmentAdapterFactory implements IAdapterFactory
{
  private IDataCacheManager fDataCacheManager;

  public EnvironmentAdapterFactory(IDataCacheManager dataCacheManager)
  {
    super();
    fDataCacheManager = dataCacheManager;
  }

  /**
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
   */
  @SuppressWarnings("unchecked")
  public Object getAdapter(Object adaptableObject, Class adapterType)
  {
    if (adaptableObject == null) {
      return null;
    }
    else if (IDataCache.class.equals(adapterType)
        && adaptableObject instanceof IEnvironment)
    {
      // getApplication() is called on every request, so the result follows whatever application
      // the environment reports at that moment.
      return fDataCacheManager.getDataCache(((IEnvironment) adaptableObject).getApplication());
    }
    return null;
  }

  /**
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  @SuppressWarnings("unchecked")
  public Class[] getAdapterList()
  {
    return new Class[] {IDataCache.class};
  }
}
