/*
 * Engine cleaner that invalidates all data caches of the security context bound to the current
 * thread; if no security context is current, clean() returns without touching any cache.
 */
package ch.veltavan.ivy.data.cache.engine.cleanup.impl;

import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.engine.cleanup.EngineCleaner;
import ch.veltavan.ivy.security.ISecurityContext;

public class DataCacheEngineCleaner implements EngineCleaner
{
  @Override
  public String id()
  {
    return "data-cache";
  }

  @Override
  public String name()
  {
    return "dataCache";
  }

  @Override
  public void clean()
  {
    ISecurityContext securityContext = ISecurityContext.current();
    if (securityContext == null)
    {
      return;
    }

    //invalidates all data caches of the current security context
    IDataCacheManager.instance().invalidate(securityContext);
  }
}
