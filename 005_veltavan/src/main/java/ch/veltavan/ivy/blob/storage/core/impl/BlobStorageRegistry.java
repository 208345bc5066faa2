/*
 * Keeps one BlobStorage per application in an app cache, creating it on the first get from that
 * application's DocumentStorage configuration. The Name setting picks a BlobStorageFactory
 * extension by id and falls back to the local factory. Each cached entry carries a configuration
 * listener handle, which the cache's second callback unbinds. Any change under the prefix clears
 * the whole cache, so the next get builds storage from the current settings.
 */
package ch.veltavan.ivy.blob.storage.core.impl;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.cache.AppCache;
import ch.veltavan.ivy.application.app.cache.AppCacheRegistry;
import ch.veltavan.ivy.blob.storage.local.LocalBlobStorageFactory;
import ch.veltavan.ivy.blob.storage.spi.BlobStorage;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageContext;
import ch.veltavan.ivy.blob.storage.spi.BlobStorageFactory;
import ch.veltavan.ivy.blob.storage.spi.impl.BlobStorageConfigImpl;
import ch.veltavan.ivy.configuration.restricted.IConfigBindHandle;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.security.restricted.ISecurityContextInternal;

import jakarta.inject.Singleton;

import java.util.Optional;

@Singleton
public class BlobStorageRegistry {

  record Cache(BlobStorage storage, IConfigBindHandle handle) { }

  private final AppCache<Cache> storages;

  public BlobStorageRegistry() {
    storages = AppCacheRegistry.instance().create(BlobStorageRegistry::create, cache -> IConfiguration.instance().unbind(cache.handle));
  }

  public BlobStorage get(Application app) {
    return storages.computeIfAbsent(app).storage;
  }

  private static Cache create(Application app) {
    var prefix = ((ISecurityContextInternal) app.securityContext()).configPrefix().append("DocumentStorage");
    var config = new BlobStorageConfigImpl(prefix.append("Config"));
    var context = new BlobStorageContext(app.securityContext(), app, config);
    // The listener is registered before the factory runs so its handle can go into the cache. On
    // failure it is unbound before the exception is rethrown, so a failed create leaves no
    // listener behind.
    var handle = IConfiguration.instance().listen(prefix).toAnyChange(() -> BlobStorageRegistry.instance().clear());
    BlobStorage storage;
    try {
      var id = IConfiguration.instance().get(prefix.append("Name"))
          .orElse(LocalBlobStorageFactory.ID);
      // An id with no matching extension throws, e.g. a Name naming an unregistered id gives
      // "Document Storage <id> not available".
      storage = find(id).orElseThrow(() -> new RuntimeException("Document Storage "+id+" not available")).create(context);
    } catch (RuntimeException ex) {
      IConfiguration.instance().unbind(handle);
      throw ex;
    }
    return new Cache(storage, handle);
  }

  private static Optional<BlobStorageFactory> find(String id) {
    // If several extensions share the same id, findAny may return any one of them.
    return IIvyExtensionPointManager.instance().getExtensions(BlobStorageFactory.class)
      .stream()
      .filter(p -> p.id().equals(id))
      .findAny();
  }

  private void clear() {
    storages.clear();
  }

  public static BlobStorageRegistry instance() {
    return DI.get(BlobStorageRegistry.class);
  }
}
