package ch.veltavan.ivy.application;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.app.ApplicationRepository;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import com.google.inject.ImplementedBy;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

/**
 * <p>
 * Interface for the Axon.ivy Configuration Manager.
 * </p>
 * <p>
 * The Application Configuration Manager manages the
 * applications of an Axon.ivy Installation.
 * </p>
 * @see IManager 
 */
@PublicAPI
@ImplementedBy(ApplicationConfigurationManager.class)
public interface IApplicationConfigurationManager extends IManager, ISystemPropertyProvider
{
  IProcessModel getProcessModel(Object oid);

  /**
   * @param oid the {@link IProcessModelVersion#getOid()}
   * @return the {@link IProcessModelVersion} for this {@code oid}
   */
  IProcessModelVersion getProcessModelVersion(Object oid);

  /**
   * @param tx
   * @param oid the {@link IProcessModelVersion#getOid()}
   * @return the {@link IProcessModelVersion} for this {@code oid}
   */
  IProcessModelVersion getProcessModelVersion(IPersistentTransaction tx, Object oid);

  /**
   * 
   * @param appName
   * @param processModelName
   * @param version
   * @return IProcessModelVersion, if found, otherwise {@code null}
   */
  IProcessModelVersion findProcessModelVersion(String appName, String processModelName, int version);

  /**
   * <p>
   * Registers a configuration listener on Axon.ivy.
   * The registered listener will be notified about any
   * applicationConfiguration changes through the {@link IApplicationConfigurationListener}
   * interface.
   * </p>
   * @param appConfListener the listener to add
   * 
   */
  void addApplicationConfigurationListener(IApplicationConfigurationListener appConfListener);

  /**
   * Removes an {@link IApplicationConfigurationListener} from
   * the globalListeners of Axon.ivy.
   * @param appConfListener the listener to be removed
   * 
   */
  void removeApplicationConfigurationListener(IApplicationConfigurationListener appConfListener);

  /**
   * <p>
   * Sets a new application configuration delegator.
   * </p>
   * @param newConfDelegator the new delegator
   * @see IApplicationConfigurationDelegator
   */
  void setApplicationConfigurationDelegator(IApplicationConfigurationDelegator newConfDelegator);

  /**
   * Returns all {@link IProcessModelVersion} in an unsorted list.
   * @return a list of all PMVs
   * 
   */
  List<IProcessModelVersion> getProcessModelVersions();

  /**
   * 
   * @param project
   * @return IProcessModelVersion containing the given {@code project}
   */
  IProcessModelVersion getProcessModelVersion(IProject project);

  /**
   * 
   * @return {@link IResourcePersistencyService}
   */
  IResourcePersistencyService getResourcePersistencyService();

  /**
   * @return the lifecycle services of the process model versions
   */
  List<ILifecycle> getProcessModelVersionServices();

  /**
   * Deletes application directories during Axon.ivy shutdown<br>
   * To be used with caution !!!
   * DO NOT use this method during normal Axon.ivy operation.
   * 
   */
  void deleteApplicationDirectoriesDuringShutdown();

  IClusterManager getClusterManager();

  /**
   * <p>
   * Pushes a application on the current manager local thread stack.
   * </p>
   * <p>
   * It must be restored by calling {@link #popCurrentApplication()}.
   * </p>
   * @param application
   */
  void pushCurrentApplication(IApplication application);

  /**
   * Removes the last pushed application configuration with
   * a previous call to {@link #pushCurrentApplication(IApplication)}
   * 
   */
  void popCurrentApplication();

  /**
   * <p>
   * Get current pushed application configuration (the value you
   * passed by {@link #pushCurrentApplication(IApplication)}
   * from the thread local stack.
   * </p>
   * @return the application configuration or null, if there was
   * no pushed.
   */
  IApplication getCurrentApplication();

  /**
   * <p>
   * Please use dependency injection instead!
   * </p>
   * <p>
   * Pushes a process model version on the current manager local thread stack.
   * </p>
   * <p>
   * It must be restored by calling {@link #popCurentProcessModelVersion()}.
   * </p>
   * @param processModelVersion
   */
  void pushCurrentProcessModelVersion(IProcessModelVersion processModelVersion);

  /**
   * Removes the last pushed process model version with
   * a previous call to {@link #pushCurrentProcessModelVersion(IProcessModelVersion)}
   * 
   */
  void popCurentProcessModelVersion();


  /**
   * <p>
   * Please use dependency injection instead!
   * </p>
   * <p>
   * Get current pushed process model version (the value you
   * passed by {@link #pushCurrentProcessModelVersion(IProcessModelVersion)}) from the thread local stack.
   * </p>
   * @return the {@link IProcessModelVersion} or {@code null}, if there was no push.
   */
  IProcessModelVersion getCurrentProcessModelVersion();

  /**
   * An application setting with its default, format, label and choices. The settings are kept in each application's
   * configuration ({@code Application.config()}), which needs no registration: this records nothing.
   */
  default void registerApplicationConfigurationProperty(String name, String defaultValue, UserInterfaceFormat format,
          String label, String... choices)
  {
  }

  /**
   * This and the other deprecated defaults delegate to IApplicationRepository and turn an empty
   * Optional into null, so callers must still check for null.
   */
  @Deprecated(since = "9.4", forRemoval = true)
  default long countApplications() {
    return IApplicationRepository.instance().count();
  }

  long countProcessModels();

  long countProcessModelVersions();

  long countProcessModelVersionInReleaseState(ReleaseState releaseState);

  /**
   * <p>
   * Find an {@link IApplication}<br>
   * </p>
   *
   * @param name the name of the application
   * @return the resulting {@link IApplication} or null if nothing was found.
   */
  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication findApplication(String name) {
    return IApplicationRepository.instance().findByName(name).orElse(null);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication getSystemApplication() {
    return IApplicationRepository.instance().system().orElse(null);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication getApplication(Object oid) {
    // oid must be a Long; an Integer or String oid fails the cast with ClassCastException.
    return IApplicationRepository.instance().findById((Long)oid).orElse(null);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication getApplication(IPersistentTransaction tx, Object oid) {
    // The transactional findById exists only on ApplicationRepository, so this cast fails if
    // instance() returns any other IApplicationRepository implementation.
    return ((ApplicationRepository)IApplicationRepository.instance()).findById((Long)oid, tx).orElse(null);
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication createApplication(String name) {
    // create(name) is called directly with no defaults set here, unlike the deprecated overloads
    // below that force active(false).
    return IApplicationRepository.instance().create(name);
   }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default void deleteApplication(String name) {
    IApplicationRepository.instance().delete(name);
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default List<IApplication> getApplications() {
    // No filtering or sorting is applied; the order is whatever all() returns.
    return IApplicationRepository.instance().all();
  }

  @Deprecated(since = "9.4", forRemoval = true)
  @PublicAPI
  default List<IApplication> getApplicationsSortedByName(boolean includingSystemApplication) {
    // The system application is dropped unless includingSystemApplication is true. Names compare
    // case-insensitively, so "alpha", "Beta", "gamma" stay in that order, whereas natural String
    // order would put "Beta" first.
    return IApplicationRepository.instance().all().stream()
      .filter(app -> includingSystemApplication || !app.isSystem())
      .sorted(Comparator.comparing(IApplication::getName, String.CASE_INSENSITIVE_ORDER))
      .collect(Collectors.toList());
  }

  @PublicAPI
  @Deprecated(since = "9.1", forRemoval = true)
  default IApplication createApplication(String applicationName,
      String applicationDescription,
      String fileDirectoryName,
      String ownerName,
      String serializedSecuritySystemProvider) {
    
    // Only applicationName is used; description, directory, owner and security provider are
    // ignored, and the new application always starts inactive.
    var newApp = NewApplication.create(applicationName)
      .active(false)
      .toNewApplication();
    return IApplicationRepository.instance().create(newApp);
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication createApplicationWithRelativePath(String applicationName,
      String applicationDescription,
      String fileDirectoryName,
      String ownerName,
      String serializedSecuritySystemProvider)
  {
    // Behaves exactly like the five-argument createApplication above: all arguments but the name
    // are ignored and the application starts inactive.
    var newApp = NewApplication.create(applicationName)
      .active(false)
      .toNewApplication();
    return IApplicationRepository.instance().create(newApp);
  }

  @PublicAPI
  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication findApplication(long id) {
    // Takes a primitive id, so unlike getApplication(Object) no cast or unboxing can fail here.
    return IApplicationRepository.instance().findById(id).orElse(null);
  }

  @Deprecated(since = "9.4", forRemoval = true)
  default IApplication findApplication(IPersistentTransaction transaction, long id) {
    // The transaction is not used; the lookup runs through the repository on its own.
    return findApplication(id);
  }

  static IApplicationConfigurationManager instance()
  {
    // Resolved from the global injector on every call. Without an explicit binding, Guice falls
    // back to @ImplementedBy, i.e. ApplicationConfigurationManager.
    return DiCore.getGlobalInjector().getInstance(IApplicationConfigurationManager.class);
  }
  
}
