/*
 * Turns an IApplication into its IDataCache for the Eclipse adapter mechanism by handing the
 * lookup to the data cache manager given at construction; the factory keeps no cache state of its
 * own.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;

import org.eclipse.core.runtime.IAdapterFactory;

public class ApplicationAdapterFactory implements IAdapterFactory
{
  private IDataCacheManager fDataCacheManager;

  public ApplicationAdapterFactory(IDataCacheManager dataCacheManager)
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
    // Both checks must pass; a request for any other type, or from an object that is not an
    // IApplication (null included), falls through to null.
    if (IDataCache.class.equals(adapterType)
        && adaptableObject instanceof IApplication)
    {
      return fDataCacheManager.getDataCache((IApplication) adaptableObject);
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
