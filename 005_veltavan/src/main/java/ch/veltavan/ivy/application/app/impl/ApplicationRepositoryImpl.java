/*
 * Singleton repository for all applications, backed by a persistence registry that materializes
 * ApplicationImpl objects from stored application data. start must run before the other methods,
 * because it builds the class persistency service, the registry and the children view they use.
 * stop tears the registry down and removes the class service. Creation validates the name, rejects
 * duplicates and cross-context name clashes, stores inactive created-state data, requests the
 * config and publishes a created event. Deletion stops data-model providers for the app's project
 * models, removes the app and publishes a deleted event. Name lookups ignore case.
 */
package ch.veltavan.ivy.application.app.impl;

import ch.veltavan.ivy.application.app.AppKey;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.state.ActivityState;
import ch.veltavan.ivy.application.app.state.ReleaseState;
import ch.veltavan.ivy.application.config.impl.AppConfigService;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.db.DbApplicationData;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectRegistry;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.Optional;
import java.util.stream.Stream;

@Singleton
public class ApplicationRepositoryImpl implements ApplicationRepository {

  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;

  private PersistentClientObjectRegistry<ApplicationData, ApplicationImpl> registry;
  private PersistentClientObjectChildren<ApplicationData, Application, ApplicationImpl> persistence;
  private IClassPersistencyService<ApplicationData> classPersistencyService;

  @Inject
  public ApplicationRepositoryImpl(Provider<ISystemDatabasePersistencyService> persistencyServiceProvider) {
    this.persistencyServiceProvider = persistencyServiceProvider;
  }

  public void start() {
    var persistencyService = persistencyServiceProvider.get();
    classPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService,
            DbApplicationData.class);
    registry = new PersistentClientObjectRegistry<>(ApplicationImpl.factory(persistencyService), classPersistencyService);
    registry.start();
    // Children view built with a null parent argument; all(), findById, creation and version
    // calculation go through it.
    persistence = new PersistentClientObjectChildren<>(registry, null);
  }

  public void stop() {
    // The null check tolerates stop without a completed start, or a repeated stop; the class
    // service removal below runs either way.
    if (registry != null) {
      registry.stop();
      registry = null;
    }
    var persistencyService = persistencyServiceProvider.get();
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, ApplicationData.class);
  }

  @Override
  public void delete(String name, int version) {
    findByNameAndVersion(name, version).ifPresent(app -> {
      // Data-model providers of the app's project models are stopped before its row is deleted.
      app.projects().models().forEach(IResourceDataModelProviderManager.instance()::stopAllFor);
      // Key and id are captured before deletion so the deleted event can still carry them.
      var appKey = app.key();
      var id = app.id();
      persistence.deleteChild(id);
      AppEvents.notify(new AppEvents.AppDeletedEvent(appKey, id));
    });
  }

  @Override
  public void delete(Application app) {
    delete(app.name(), app.version());
  }

  @Override
  public Stream<Application> all() {
    return persistence.find().all().stream();
  }

  protected Stream<Application> allOfAsStream(ISecurityContext securityContext) {
    // Matches by equals on the security context.
    return all().filter(app -> app.securityContext().equals(securityContext));
  }

  @Override
  public Stream<Application> findByName(String name) {
    return all().filter(app -> app.name().equalsIgnoreCase(name));
  }

  @Override
  public Optional<Application> findByNameAndVersion(String name, int version) {
    // The name matches ignoring case and the version matches exactly; creation rejects a second
    // app with the same name and version in any context.
    return all()
            .filter(app -> app.name().equalsIgnoreCase(name))
            .filter(app -> app.version() == version)
            .findAny();
  }

  @Override
  public Optional<Application> findById(long id) {
    return Optional.ofNullable(persistence.find().byId(id));
  }

  @Override
  public Optional<Application> findByKey(AppKey key) {
    return all().filter(app -> app.key().equals(key)).findAny();
  }

  @Override
  public Application create(String name) {
    var securityContext = evaluateSecurityContext(name);
    // The next version is one above the highest existing version of this name, so a new name
    // starts at 1.
    var version = calculateVersionNumber(name);
    return create(securityContext, name, version);
  }

  @Override
  public Application create(String name, int version) {
    // Reuses the context of an existing app with this name, falling back to the default context.
    var securityContext = evaluateSecurityContext(name);
    return create(securityContext, name, version);
  }

  public Application create(ISecurityContext securityContext, String name) {
    var version = calculateVersionNumber(name);
    return create(securityContext, name, version);
  }

  public Application create(ISecurityContext securityContext, String name, int version) {
    // The name format check runs before any lookup or write.
    CommonFormats.APPLICATION_PROJECT_NAME.checkAndThrow(name);
    checkAppAlreadyExists(name, version, securityContext);

    // create
    var data = new ApplicationData(
            null,
            name,
            version,
            ActivityState.INACTIVE.intValue(),
            ReleaseState.CREATED.intValue(),
            null,
            securityContext.getId());
    // The registry's children view stores the data and returns the new application object.
    var app = persistence.createChild(data);
    // The config is requested for the new app before the created event is published.
    AppConfigService.instance().get(app);
    AppEvents.notify(new AppEvents.AppCreatedEvent(app.key()));
    return app;
  }

  private ISecurityContext evaluateSecurityContext(String appName) {
    // Takes the context of any app whose name matches ignoring case; creation rejects a name whose
    // existing apps sit in a different context.
    return findByName(appName)
            .map(Application::securityContext)
            .findAny()
            .orElseGet(() -> ISecurityContextRepository.instance().getDefault());
  }

  private void checkAppAlreadyExists(String name, int version, ISecurityContext securityContext) {
    // First rule: the same name, in any case, with the same version is rejected in every context.
    if (findByNameAndVersion(name, version).isPresent()) {
      throw new RuntimeException("Application with name '" + name + "' and version '" + version + "' already exists");
    }
    // Second rule: a name already used in another context is rejected; for example, "Demo" v1 in
    // context A blocks creating "demo" v2 in context B.
    if (findByName(name).anyMatch(app -> !app.securityContext().equals(securityContext))) {
      throw new RuntimeException("Application with name '" + name + "' already exists in another security context");
    }
  }

  @Override
  public long count() {
    // Counts through the registry directly, not through the children view used by all().
    return registry.count();
  }

  public void addClassPersistencyServiceListener(IClassPersistencyServiceListener listener) {
    // Requires start to have run, since classPersistencyService is assigned there.
    classPersistencyService.addClassPeristencyServiceListener(listener);
  }

  public void removeClassPersistencyServiceListener(IClassPersistencyServiceListener listener) {
    classPersistencyService.removeClassPeristencyServiceListener(listener);
  }

  private int calculateVersionNumber(String appName) {
    // Example: existing versions 1 and 3 of "demo" give 4, and no match gives 0 + 1 = 1. Apps from
    // every security context count.
    return persistence.find().all().stream()
            .filter(app -> app.name().equalsIgnoreCase(appName))
            .mapToInt(Application::version)
            .max()
            .orElse(0) + 1;
  }
}
