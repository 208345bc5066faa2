package ch.veltavan.ivy.application.app;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.internal.app.ApplicationRepository;
import ch.veltavan.ivy.application.internal.app.SecurityContextApplicationRepository;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISecurityContext;

import com.google.inject.ImplementedBy;

import java.util.List;
import java.util.Optional;

/**
 * The application repository holds the applications.
 */
@ImplementedBy(ApplicationRepository.class)
public interface IApplicationRepository
{
  /**
   * @return all applications, without the system application
   */
  List<IApplication> all();

  /**
   * Creates an active application with the given name.
   *
   * @param name the name of the new application
   * @return the new application
   */
  IApplication create(String name);

  /**
   * Creates an application.
   *
   * @param newApp what the new application is made of
   * @return the new application
   */
  IApplication create(NewApplication newApp);

  /**
   * @param name the name of the application (case-insensitive)
   * @return the application with this name, if any
   */
  Optional<IApplication> findByName(String name);

  Optional<IApplication> findById(long id);

  Optional<IApplication> findById(long id, IPersistentTransaction tx);

  /**
   * Deletes the application with the given name; an unknown name does nothing.
   *
   * @param name the name of the application
   */
  void delete(String name);

  /**
   * @return the number of applications
   */
  long count();

  /**
   * @return the system application, if any
   */
  default Optional<IApplication> system()
  {
    return findByName("system");
  }

  /**
   * @return the designer application, if any
   */
  default Optional<IApplication> designer()
  {
    return findByName("designer");
  }

  /**
   * @return the global application repository
   */
  static IApplicationRepository instance()
  {
    return DiCore.getGlobalInjector().getInstance(IApplicationRepository.class);
  }

  /**
   * @param securityContext the security context the repository is restricted to
   * @return a repository that holds the applications of the given security context only
   */
  static IApplicationRepository of(ISecurityContext securityContext)
  {
    var globalAppRepo = DiCore.getGlobalInjector().getInstance(ApplicationRepository.class);
    return new SecurityContextApplicationRepository(globalAppRepo, securityContext);
  }
}
