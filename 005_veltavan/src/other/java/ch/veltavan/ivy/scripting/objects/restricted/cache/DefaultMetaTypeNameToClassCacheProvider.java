/*
 * Hands out one MetaTypeNameToClassCache for each class loader, creating it on the first request.
 * Loaders are compared by identity, and the synchronized method guards the shared map; no entries
 * are ever removed.
 */
package ch.veltavan.ivy.scripting.objects.restricted.cache;

import jakarta.inject.Singleton;

import java.util.IdentityHashMap;

@Singleton
public class DefaultMetaTypeNameToClassCacheProvider implements IMetaTypeNameToClassCacheProvider
{

  private final IdentityHashMap<ClassLoader, MetaTypeNameToClassCache> caches = new IdentityHashMap<>();

  @Override
  public synchronized MetaTypeNameToClassCache getCacheFor(ClassLoader classLoader)
  {
    return caches.computeIfAbsent(classLoader, loader -> new MetaTypeNameToClassCache());
  }

}
