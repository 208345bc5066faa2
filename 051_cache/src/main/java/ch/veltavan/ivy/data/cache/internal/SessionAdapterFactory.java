/*
 * Maps an ISession to its IDataCache for the Eclipse adapter mechanism, passing the session itself
 * to the data cache manager received in the constructor.
 */
package ch.veltavan.ivy.data.cache.internal;

import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.security.ISession;

import org.eclipse.core.runtime.IAdapterFactory;

public class SessionAdapterFactory implements IAdapterFactory
{
  private IDataCacheManager fDataCacheManager;

  public SessionAdapterFactory(IDataCacheManager dataCacheManager)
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
    // A null adaptableObject fails the instanceof test, so it yields null like any unsupported
    // type.
    if (IDataCache.class.equals(adapterType)
        && adaptableObject instanceof ISession)
    {
      return fDataCacheManager.getDataCache((ISession) adaptableObject);
    }
    return null;
  }

  /**
   * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
   */
  @SuppressWarnings("unchecked")
  public Class[] getAdapterList()
  {
    // Must stay in step with getAdapter: IDataCache is the only type it produces.
    return new Class[] {IDataCache.class};
  }
}
