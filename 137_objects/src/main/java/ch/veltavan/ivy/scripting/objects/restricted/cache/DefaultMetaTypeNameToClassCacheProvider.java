/*
 * Lazily creates and keeps one MetaTypeNameToClassCache per class loader, with loaders compared by
 * identity.
 */
package ch.veltavan.ivy.scripting.objects.restricted.cache;

import jakarta.inject.Singleton;

import java.util.IdentityHashMap;

@Singleton
public class DefaultMetaTypeNameToClassCacheProvider implements IMetaTypeNameToClassCacheProvider {

  private final IdentityHashMap<ClassLoader, MetaTypeNameToClassCache> caches = new IdentityHashMap<>();

  @Override
  public synchronized MetaTypeNameToClassCache getCacheFor(ClassLoader classLoader) {
    // The method is synchronized because IdentityHashMap is not thread-safe. Repeated calls with
    // the same loader return the same cache.
    return caches.computeIfAbsent(classLoader, cl -> new MetaTypeNameToClassCache());
  }

}
