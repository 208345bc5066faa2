/*
 * Gives scripts the application cache and session cache for the application and session passed at
 * construction.
 */
package ch.veltavan.ivy.data.cache.restricted;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.IDataCacheContext;
import ch.veltavan.ivy.security.ISession;

@SuppressWarnings("restriction")
public class DataCacheContext implements IDataCacheContext
{
  private final IApplication application;
  private final ISession session;

  public DataCacheContext(IApplication application, ISession session)
  {
    this.application = application;
    this.session = session;
  }

  @Override
  public IDataCache getAppCache()
  {
    // Each getter asks the manager again, so this object holds no cache reference itself.
    return IDataCacheManager.instance().getDataCache(application);
  }

  @Override
  public IDataCache getSessionCache()
  {
    return IDataCacheManager.instance().getDataCache(session);
  }
}
