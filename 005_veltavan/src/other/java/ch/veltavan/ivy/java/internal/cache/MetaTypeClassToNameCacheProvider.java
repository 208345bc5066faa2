/*
 * Chooses the meta type name-to-class cache for a class loader. A project class loader carries its
 * own cache. Any other loader, including null because the instanceof test fails, shares the single
 * global cache held here.
 */
package ch.veltavan.ivy.java.internal.cache;

import ch.veltavan.ivy.java.internal.IvyProjectClassLoader;
import ch.veltavan.ivy.scripting.objects.restricted.cache.IMetaTypeNameToClassCacheProvider;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache;

/** 
 * Root provider for {@link MetaTypeNameToClassCache}
 *
 */
public final class MetaTypeClassToNameCacheProvider implements IMetaTypeNameToClassCacheProvider
{
  private final MetaTypeNameToClassCache globalCache = new MetaTypeNameToClassCache();

  @Override
  public MetaTypeNameToClassCache getCacheFor(ClassLoader classLoader)
  {
    if (classLoader instanceof IvyProjectClassLoader cl)
    {
      return cl.getMetaTypeCache();
    }
    return globalCache;
  }
}
