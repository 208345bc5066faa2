/*
 * Declares how data caches are obtained per application or per session, listed, and invalidated
 * either all at once or for one security context.
 */
package ch.veltavan.ivy.data.cache.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.data.cache.IDataCache;
import ch.veltavan.ivy.data.cache.internal.DataCacheManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice falls back to DataCacheManager when no explicit binding exists for this interface.
 */
@ImplementedBy(DataCacheManager.class)
public interface IDataCacheManager extends IManager
{

  IDataCache getDataCache(IApplication app);

  IDataCache getDataCache(ISession session);

  List<IDataCache> getDataCaches();

  void invalidateAll();

  void invalidate(ISecurityContext context);

  /**
   * Resolves an instance of this interface with the global injector.
   *
   * @return the resolved instance
   */
  static IDataCacheManager instance()
  {
    // The global injector is consulted on every call, so whether the same manager comes back
    // depends on its binding scope.
    return DiCore.getGlobalInjector().getInstance(IDataCacheManager.class);
  }
}
