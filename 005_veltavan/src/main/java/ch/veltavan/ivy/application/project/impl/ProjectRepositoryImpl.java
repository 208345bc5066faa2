/*
 * Persists projects in the system database and exposes them as Project objects through a registry
 * and a children view built on it. Call start() before any other method: it fetches the database
 * service, starts a class persistency service for DbProjectData, then builds and starts the
 * registry and wraps it in the children view. Reads go through that view or the registry inside a
 * transaction. create() and delete() change the data and then fire application events. Callers can
 * add or remove listeners on the class persistency service.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.internal.data.ProjectData;
import ch.veltavan.ivy.application.internal.db.DbProjectData;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectKey;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectRegistry;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

@Singleton
public class ProjectRepositoryImpl implements ProjectRepository {

  /**
   * A Provider is held rather than the service itself, so the database service is only fetched
   * when start() or stop() runs.
   */
  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;

  /**
   * registry, persistence and classPersistencyService stay null until start() runs, so calls made
   * before it fail.
   */
  private PersistentClientObjectRegistry<ProjectData, ProjectImpl> registry;
  private PersistentClientObjectChildren<ProjectData, Project, ProjectImpl> persistence;
  private IClassPersistencyService<ProjectData> classPersistencyService;

  @Inject
  public ProjectRepositoryImpl(Provider<ISystemDatabasePersistencyService> persistencyServiceProvider) {
    this.persistencyServiceProvider = persistencyServiceProvider;
  }

  public void start() {
    ISystemDatabasePersistencyService persistencyService = persistencyServiceProvider.get();
    classPersistencyService = ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbProjectData.class);
    registry =
            new PersistentClientObjectRegistry<>(ProjectImpl.factory(persistencyService), classPersistencyService);
    registry.start();
    // The children view gets a null second argument, and its find() calls in this class read all
    // projects unless a filter is added.
    persistence = new PersistentClientObjectChildren<>(registry, null);
  }

  public void stop() {
    // The null check lets stop() run when start() never ran, or run twice, without failing; the
    // persistency service is removed in either case.
    if (registry != null) {
      registry.stop();
      registry = null;
    }
    ISystemDatabasePersistencyService persistencyService = persistencyServiceProvider.get();
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, ProjectData.class);
  }

  public PersistentClientObjectRegistry<ProjectData, ProjectImpl> registry() {
    return registry;
  }

  public List<Project> getProjects() {
    return persistence.find().all();
  }

  /**
   * Runs the same lookup as findById(long).
   */
  public Project getProject(long key) {
    // Runs the lookup inside a transaction; the result is whatever the registry holds for the key,
    // as a ProjectImpl.
    return persistence.tx().executeAndGet(tx -> registry.getClientObject(tx, key));
  }

  @Override
  public Stream<Project> all() {
    return persistence.find().all()
            .stream();
  }

  @Override
  public Stream<Project> allByAppId(long appId) {
    // Limits the query to rows whose application id column equals appId, so only that
    // application's projects are returned.
    return persistence.find().withFilter(DbProjectData.COLUMN_APPLICATION_ID, appId).all()
            .stream();
  }

  @Override
  public Project findById(long key) {
    return persistence.tx().executeAndGet(tx -> registry.getClientObject(tx, key));
  }

  @Override
  public Project findByKey(ProjectKey projectKey) {
    // Resolves the project through its application: returns null when no application matches the
    // app part of the key, otherwise scans that application's projects for an equal key and
    // returns null if none matches.
    var app = ApplicationRepository.instance().findByKey(projectKey.appKey());
    if (app.isEmpty()) {
      return null;
    }
    return app.get().projects().all().filter(p -> p.key().equals(projectKey))
            .findAny().orElse(null);
  }

  @Override
  public long count() {
    return registry.count();
  }

  @Override
  public void register(IClassPersistencyServiceListener listener) {
    classPersistencyService.addClassPeristencyServiceListener(listener);
  }

  @Override
  public void unregister(IClassPersistencyServiceListener listener) {
    classPersistencyService.removeClassPeristencyServiceListener(listener);
  }

  /**
   * Creates a new {@link Project}.
   *
   * @param application this project will point to
   *
   * @param name of the new project
   * @param projectDirectory for the source code
   * @return a new {@link Project}
   */
  @Override
  public Project create(Application application, String name, Path projectDirectory) {
    // The name is checked before any transaction opens, so an invalid name throws and nothing is
    // written.
    CommonFormats.APPLICATION_PROJECT_NAME.checkAndThrow(name);
    var project = persistence.tx().executeAndGet(tx -> {
      // A relative directory is stored as an absolute path resolved at creation time; a null
      // directory is stored as null.
      String projectPath = projectDirectory == null ? null : projectDirectory.toAbsolutePath().toString();
      var data = new ProjectData(null, application.id(), name, projectPath, new Date());
      return persistence.createChild(tx, data);
    });
    // The created event is fired only after executeAndGet has returned, so it is never sent for a
    // project whose creation threw.
    AppEvents.notify(new AppEvents.ProjectCreatedEvent(project.key()));
    return project;
  }

  @Override
  public void delete(long id) {
    // The project is loaded before deleting because its key must be read while the row still
    // exists, to go into the deleted event. An unknown id returns with no deletion and no event.
    Project project = findById(id);
    if(project == null) {
      return;
    }
    ProjectKey key = project.key();
    persistence.deleteChild(id);
    AppEvents.notify(new AppEvents.ProjectDeletedEvent(key, id));
  }
}
