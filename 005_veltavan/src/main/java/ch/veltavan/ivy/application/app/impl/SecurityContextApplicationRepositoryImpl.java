/*
 * Repository view limited to one security context. It delegates to the global repository and keeps
 * only results belonging to that context. Creation passes the fixed context, so new apps land in
 * it. Deletion first looks the app up within the context and does nothing if it is absent there.
 */
package ch.veltavan.ivy.application.app.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.security.ISecurityContext;

import java.util.Optional;
import java.util.stream.Stream;

public class SecurityContextApplicationRepositoryImpl implements ApplicationRepository {

  private final ApplicationRepositoryImpl globalAppRepo;
  private final ISecurityContext securityContext;

  public SecurityContextApplicationRepositoryImpl(ApplicationRepositoryImpl globalAppRepo, ISecurityContext securityContext) {
    this.globalAppRepo = globalAppRepo;
    this.securityContext = securityContext;
  }

  @Override
  public Stream<Application> all() {
    // Filtering by context happens in the global repository's allOfAsStream.
    return globalAppRepo.allOfAsStream(securityContext);
  }

  @Override
  public Application create(String name) {
    // The global repository computes the version from apps of this name across all contexts.
    return globalAppRepo.create(securityContext, name);
  }

  @Override
  public Application create(String name, int version) {
    return globalAppRepo.create(securityContext,name, version);
  }

  @Override
  public Stream<Application> findByName(String name) {
    return globalAppRepo.allOfAsStream(securityContext)
            .filter(app -> app.name().equalsIgnoreCase(name));
  }

  @Override
  public Optional<Application> findById(long id) {
    return globalAppRepo.findById(id)
            .filter(app -> app.securityContext() == securityContext);
  }

  @Override
  public Optional<Application> findByKey(AppKey key) {
    return globalAppRepo.findByKey(key)
            .filter(app -> app.securityContext() == securityContext);
  }

  @Override
  public void delete(String name, int version) {
    // The scoped lookup keeps an app with the same name and version from another context from
    // being deleted.
    var apps = findByNameAndVersion(name, version);
    if (apps.isEmpty()) {
      return;
    }
    var app = apps.get();
    globalAppRepo.delete(app.name(), app.version());
  }

  @Override
  public void delete(Application app) {
    delete(app.name(), app.version());
  }

  @Override
  public long count() {
    // Counts by streaming the filtered apps rather than using the registry's total count.
    return globalAppRepo.allOfAsStream(securityContext).count();
  }

  @Override
  public Optional<Application> findByNameAndVersion(String name, int version) {
    // The global lookup yields at most one app for a name and version, kept only if it belongs to
    // this context.
    return globalAppRepo.findByNameAndVersion(name, version)
            .filter(app -> app.securityContext().equals(securityContext));
  }
}
