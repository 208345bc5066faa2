package ch.veltavan.ivy.data.cache;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.restricted.DataCacheContext;
import ch.veltavan.ivy.security.ISession;

/**
 * Represents some useful information of the interaction context e.g. Session, Locale, TimeZone in
 * which the current thread is running.
 *
 * @see IDataCache
 */
@PublicAPI
public interface IDataCacheContext {

  /**
   * @return data cache of the interaction context.
   */
  @PublicAPI
  IDataCache getSessionCache();

  /**
   * @return data cache of the interaction context.
   */
  @PublicAPI
  IDataCache getAppCache();

  /**
   * @return the interaction context of the current thread.
   */
  @PublicAPI
  static IDataCacheContext current() {
    // Returns null when the thread has no session, so callers must null-check the result. The
    // application comes from IApplication.current(), not from the session.
    ISession session = ISession.current();
    if (session == null) {
      return null;
    }
    return new DataCacheContext(IApplication.current(), session);
  }
}
