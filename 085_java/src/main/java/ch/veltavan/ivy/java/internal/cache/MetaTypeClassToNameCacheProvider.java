package ch.veltavan.ivy.java.internal.cache;

import ch.veltavan.ivy.java.internal.IvyProjectClassLoader;
import ch.veltavan.ivy.scripting.objects.restricted.cache.IMetaTypeNameToClassCacheProvider;
import ch.veltavan.ivy.scripting.objects.restricted.cache.MetaTypeNameToClassCache;

/**
 * Provides caches for faster resolution of meta type names to their {@link Class}.
 * Project class loaders have their own cache, all other class loaders share a global one.
 */
public final class MetaTypeClassToNameCacheProvider implements IMetaTypeNameToClassCacheProvider
{
  private final MetaTypeNameToClassCache globalCache = new MetaTypeNameToClassCache();

  @Override
  public MetaTypeNameToClassCache getCacheFor(ClassLoader classLoader)
  {
    // Each project class loader keeps its own cache, so names resolved in one project stay out of
    // the others. Any other loader, including null, gets the shared global cache.
    if (classLoader instanceof IvyProjectClassLoader)
    {
      var projectClassLoader = (IvyProjectClassLoader)classLoader;
      return projectClassLoader.getMetaTypeCache();
    }
    else
    {
      return globalCache;
    }
  }
}
