/*
 * Keeps the applications stored in the system database and finds them by name, id or security
 * context. start must run before any other method. It gets the system database service from the
 * provider, creates and starts the class persistency service for application data, and registers a
 * listener bound to the configuration manager. It then builds the registry and the children view
 * that the queries and writes go through. Reads and writes run inside a persistent transaction
 * from that view, and overloads that take a transaction let a caller join one already open. stop
 * stops the registry and removes the class persistency service again.
 */
package ch.veltavan.ivy.application.internal.app;

import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.app.NewApplication;
import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.ClassPersistencyServiceListener;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.db.DbApplicationData;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectRegistry;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

@Singleton
public class ApplicationRepository implements IApplicationRepository {

  /**
   * Resolved lazily: both start and stop call get on it instead of holding the service itself.
   */
  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;

  /**
   * Null until start, and set back to null by stop; count and the children view depend on it.
   */
  private PersistentClientObjectRegistry<ApplicationData, Application> registry;
  /**
   * Built in start on top of the started registry; every lookup, create and delete goes through
   * it.
   */
  private PersistentClientObjectChildren<ApplicationData, IApplication, Application> persistence;
  /**
   * start adds one listener on each call; nothing in this class removes entries.
   */
  private final List<ClassPersistencyServiceListener> classPersistencyServiceListeners = new ArrayList<>();
  private IClassPersistencyService<ApplicationData> classPersistencyService;

  @Inject
  public ApplicationRepository(Provider<ISystemDatabasePersistencyService> persistencyServiceProvider) {
    this.persistencyServiceProvider = persistencyServiceProvider;
  }

  /**
   * Order matters: the class persistency service must exist before the listener and the registry
   * are built on it, and the registry must be started before the children view wraps it.
   */
  public void start() {
    var persistencyService = persistencyServiceProvider.get();
    classPersistencyService = ClassPersistencyServiceImplementationFactory
            .createAndStart(persistencyService, DbApplicationData.class);
    var appConfigManager = (ApplicationConfigurationManager)IApplicationConfigurationManager.instance();
    var classPersistencyServiceListener = new ClassPersistencyServiceListener(
            classPersistencyService,
            IApplication.class,
            appConfigManager);
    classPersistencyServiceListeners.add(classPersistencyServiceListener);
    classPersistencyServiceListener.startListening();
    // The factory receives the configuration manager, so every Application built from an
    // ApplicationData row is tied to it.
    registry = new PersistentClientObjectRegistry<>(Application.factory(appConfigManager), classPersistencyService);
    registry.start();
    persistence = new PersistentClientObjectChildren<>(registry, null);
  }

  /**
   * The registry is stopped only if it is still set, so a second call skips that step, but removal
   * of the class persistency service is still requested each time.
   */
  public void stop() {
    if (registry != null) {
      registry.stop();
      registry = null;
    }
    var persistencyService = persistencyServiceProvider.get();
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, ApplicationData.class);
  }

  @Override
  public void delete(String name) {
    // Lookup, stop and row deletion share one transaction; an unknown name does nothing, and the
    // name match ignores case.
    persistence.tx().execute(tx -> findByName(name, tx).ifPresent(app -> {
      var a = (Application)app;
      a.stop();
      persistence.deleteChild(tx, a.getKey());
    }));
  }

  @Override
  public List<IApplication> all() {
    return allAsStream()
            .filter(app -> !app.isSystem())
            .toList();
  }

  private Stream<IApplication> allAsStream() {
    return persistence.find().all().stream();
  }

  public List<IApplication> all(IPersistentTransaction tx) {
    return persistence.find(tx).all();
  }

  @SuppressWarnings("unchecked")
  protected Stream<IApplication> allOfAsStream(ISecurityContext securityContext) {
    return allAsStream()
            .filter(app -> app.getSecurityContext().equals(securityContext));
  }

  @Override
  public Optional<IApplication> findByName(String name) {
    // Opens a new transaction for the lookup; callers inside a transaction should use the overload
    // that takes one.
    return (Optional<IApplication>)persistence.tx().executeAndGet(tx -> findByName(name, tx));
  }

  /**
   * Scans every application, including system ones, and compares names ignoring case. Because
   * create rejects any name that matches this way, at most one application normally matches.
   */
  public Optional<IApplication> findByName(String name, IPersistentTransaction tx) {
    return all(tx).stream()
            .filter(app -> app.getName().equalsIgnoreCase(name))
            .findAny();
  }

  @Override
  public Optional<IApplication> system() {
    // Goes through the case-insensitive name lookup, so an application named "System" would also
    // be returned.
    return findByName("system");
  }

  @Override
  public Optional<IApplication> designer() {
    return findByName("designer");
  }

  @Override
  public Optional<IApplication> findById(long id) {
    return (Optional<IApplication>)persistence.tx().executeAndGet(tx -> findById(id, tx));
  }

  @Override
  public Optional<IApplication> findById(long id, IPersistentTransaction tx) {
    // A null from byId becomes an empty Optional.
    return Optional.ofNullable(persistence.find(tx).byId(id));
  }

  @Override
  public Application create(String name) {
    return create(NewApplication.create(name).toNewApplication());
  }

  @Override
  public Application create(NewApplication newApp) {
    // Format check, duplicate check and insert run in one transaction, in that order, so an
    // invalid or taken name stops before any row is written. The webapp context and configuration
    // are started before the transaction returns the new application.
    return (Application)persistence.tx().executeAndGet(tx -> {
      var name = newApp.name();
      CommonFormats.APPLICATION_PROCESS_MODEL_NAME.checkAndThrow(name);
      checkAppAlreadyExists(name, tx);
      var securityContext = evaluateSecurityContext(newApp);
      var state = newApp.active() ? ActivityState.ACTIVE : ActivityState.INACTIVE;
      // Only the id of the security context is stored in the row, not the context object.
      var data = new ApplicationData(null, name, state.intValue(), securityContext.getId());
      var application = persistence.createChild(tx, data);
      application.ensureWebappContextIsRunning();
      application.startConfig();
      return application;
    });
  }

  /**
   * The exact name "system" always gets the system context, even when the caller supplied another
   * one. Otherwise a missing context falls back to the default context.
   */
  private ISecurityContext evaluateSecurityContext(NewApplication newApp) {
    var securityContext = newApp.securityContext();
    if ("system".equals(newApp.name())) {
      return ISecurityContextRepository.instance().getSystem();
    }
    if (securityContext == null) {
      return ISecurityContextRepository.instance().getDefault();
    }
    return securityContext;
  }

  private void checkAppAlreadyExists(String name, IPersistentTransaction tx) {
    if (findByName(name, tx).isPresent()) {
      // Thrown inside the create transaction, so create ends before the insert step.
      throw new RuntimeException("Application with name '" + name + "' already exists");
    }
  }

  @Override
  public long count() {
    // Read from the registry, so system applications are counted, unlike all.
    return registry.count();
  }

  /**
   * Needs start to have run first; before that the class persistency service is null.
   */
  public void addClassPersistencyServiceListener(IClassPersistencyServiceListener listener) {
    classPersistencyService.addClassPeristencyServiceListener(listener);
  }

  public void removeClassPersistencyServiceListener(IClassPersistencyServiceListener listener) {
    classPersistencyService.removeClassPeristencyServiceListener(listener);
  }

}
