package ch.veltavan.ivy.application.app;

import ch.veltavan.di.DI;
import ch.veltavan.ivy.application.app.impl.ApplicationRepositoryImpl;
import ch.veltavan.ivy.application.app.impl.SecurityContextApplicationRepositoryImpl;
import ch.veltavan.ivy.security.ISecurityContext;

import com.google.inject.ImplementedBy;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * The application repository holds the registered business applications.
 */
@ImplementedBy(ApplicationRepositoryImpl.class)
public interface ApplicationRepository {

  Stream<Application> all();

  /**
   * Keeps only applications whose state reports released. Unreleased ones are still returned by
   * all().
   */
  default Stream<Application> allReleased() {
    return all().filter(app -> app.state().released());
  }

  Application create(String name);

  Application create(String name, int version);

  Stream<Application> findByName(String name);

  /**
   * Several versions of one name may be released, and findAny returns any one of them. Returns
   * null, not an empty Optional, when none is released.
   */
  default Application findReleasedByName(String name) {
    return findByName(name)
      .filter(app -> app.state().released())
      .findAny().orElse(null);
  }

  Optional<Application> findByNameAndVersion(String name, int version);

  Optional<Application> findById(long id);

  Optional<Application> findByKey(AppKey key);

  void delete(String name, int version);

  void delete(Application app);

  long count();

  public static ApplicationRepository instance() {
    return DI.get(ApplicationRepository.class);
  }

  /**
   * Gets for a specific security context the application repository.
   *
   * @param securityContext the security context the repository is restricted to
   *
   * @return the application repository instance for the specified security context
   */
  public static ApplicationRepository of(ISecurityContext securityContext) {
    // Wraps the concrete global repository rather than instance(). Every call builds a new
    // restricted wrapper.
    var globalAppRepo = DI.get(ApplicationRepositoryImpl.class);
    return new SecurityContextApplicationRepositoryImpl(globalAppRepo, securityContext);
  }
}
