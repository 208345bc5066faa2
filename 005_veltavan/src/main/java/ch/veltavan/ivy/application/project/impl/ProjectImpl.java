/*
 * The runtime view of one persisted project. It is built from a persistent data handle and bound
 * to its parent application, which must exist. It caches its key, a lazily built project model, a
 * runtime logger per category and a store of injected objects. Dependency queries go through
 * ProjectDependencyResolver, scoped to the projects of the same application. Readiness combines
 * the project state with the application's release state, and changed publishes a project change
 * event.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.app.event.AppEvents;
import ch.veltavan.ivy.application.app.impl.ApplicationImpl;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ProjectData;
import ch.veltavan.ivy.application.project.MavenCoordinates;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectKey;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientDomainObject;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.ProjectVersion;
import ch.veltavan.ivy.project.model.impl.ProjectModelImpl;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.log.Logger;
import ch.veltavan.util.concurrent.Lazy;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class ProjectImpl implements Project {

  /** Base logger used if we could not get details logger*/
  private static final Logger BASE_RUNTIME_LOGGER = Logger.getLogger("runtimelog");
  private static final Logger LOGGER = Logger.getPackageLogger(ProjectImpl.class);

  private final ProjectStateImpl state;
  private final Application app;
  private final Lazy<ProjectModel> project;
  private final String name;
  /**
   * Holds injected objects scoped to this project until clearDependencyInjectedObjects is called.
   */
  private final DiScopeObjectStore dependencyInjectedObjects = DiScopeObjectStore.createMultiThreaded();
  /**
   * One logger per category, created on first request by getRuntimeLog.
   */
  private final ConcurrentHashMap<RuntimeLogCategory, Logger> runtimeLoggers = new ConcurrentHashMap<>();
  private final PersistentClientDomainObject<ProjectData> object;
  private final ProjectKey projectKey;

  public static IPersistentClientObjectProvider<ProjectData, ProjectImpl> factory(ISystemDatabasePersistencyService ps) {
    // Provider used by the persistence layer to wrap each project data handle in a ProjectImpl.
    return handle -> new ProjectImpl(ps, handle);
  }

  private ProjectImpl(ISystemDatabasePersistencyService ps, IPersistentObjectHandle<ProjectData> dataHandle) {
    object = new PersistentClientDomainObject<>(ps, ProjectData.class, dataHandle);
    var parentKey = (long) object.getParentKey();
    app = ApplicationRepository.instance().findById(parentKey)
            .orElse(null);
    if (app == null) {
      // A project whose application cannot be found is treated as deleted, so every constructed
      // ProjectImpl has an application.
      throw new PersistentObjectDeletedException(ApplicationData.class, parentKey);
    }
    name = object.getData().getName();
    // The key is fixed at construction from the app's security context name, app name, version and
    // the project name.
    projectKey = new ProjectKeyImpl(app.securityContext().name(), app.name(), app.version(), name);

    // The model is built on the first call to model() and reused afterwards.
    project = Lazy.of(this::createProject);
    state = new ProjectStateImpl(this);
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public ProjectKey key() {
    return projectKey;
  }

  @Override
  public Date getLastChangeDate() {
    return object.getData().getChanged();
  }

  public void setNewUpdate() {
    // Stamps the persisted change date with the current time inside a data manipulation.
    object.executeDataManipulator((transaction, data) -> {
      return data.setChanged(new Date());
    });
  }

  @Override
  public ApplicationImpl app() {
    return (ApplicationImpl) app;
  }

  @Override
  public MavenCoordinates mavenCoordinates() {
    return ProjectDependencyResolver.instance().mavenCoordinates(model());
  }

  @Override
  public Path directory() {
    var dir = object.getData().getProjectDirectory();
    // A stored project directory takes precedence over the default location under the application
    // install path.
    if (dir != null) {
      return Path.of(dir);
    }
    // eg. app.install + "/projects/" + name + ".iar"
    return app().paths().install().resolve("projects").resolve(name+".iar");
  }

  @Override
  public Logger getRuntimeLog(RuntimeLogCategory category) {
    // Runs under Sudo and caches one logger per category.
    return Sudo.get(() -> runtimeLoggers.computeIfAbsent(category, this::computeRuntimeLog));
  }

  private Logger computeRuntimeLog(RuntimeLogCategory category) {
    try {
      // For example, a context "ctx", postfix "p", app "app" and project "proj" give
      // "runtimelog.ctx.p.app.proj".
      String loggerName = new StringBuilder(100)
              .append("runtimelog").append('.')
              .append(app().securityContext().name()).append('.')
              .append(category.getLoggerPostFix()).append('.')
              .append(app().name()).append('.')
              .append(this.name)
              .toString();
      return Logger.getLogger(loggerName);
    }
    catch (Exception ex) {
      // Any failure while building the name falls back to the shared base runtime logger.
      LOGGER.warn("Getting detailed runtime logger name failed, returning 'runtimelog' base logger instead.", ex);
      return BASE_RUNTIME_LOGGER;
    }
  }

  @Override
  public String toString() {
    return projectKey.toString();
  }

  @Override
  public ProjectModel model() {
    return project.get();
  }

  private ProjectModel createProject() {
    // Passes the key string, the project name, the persistent id of the data and of the parent,
    // plus file system and dependency views backed by this project.
    return new ProjectModelImpl(projectKey.toString(), name(), (long) object.getDataHandle().getKey(),
            (long) object.getParentKey(), new RuntimeProjectFs(this), new RuntimeProjectDepencencies(this));
  }

  public int ivyProjectVersion() {
    ProjectVersion version = ProjectVersion.of(model());
    return version.version();
  }

  @Override
  public Stream<Project> allRequiredProjects() {
    // The scope is limited to the models of projects in this project's own application.
    return ProjectDependencyResolver.instance().allRequired(model(), projectsInApp()).stream()
            .map(Project::of);
  }

  @Override
  public Stream<Project> allDependentProjects() {
    return ProjectDependencyResolver.instance().allDependent(model(), projectsInApp()).stream()
            .map(Project::of);
  }

  private List<ProjectModel> projectsInApp() {
    return app.projects().models().toList();
  }

  public DiScopeObjectStore dependencyInjectedObjects() {
    return dependencyInjectedObjects;
  }

  public boolean isReady() {
    // Ready only when the project state is ready and the app is RELEASED or DEPRECATED; a deleted
    // application also yields false.
    if (!state.ready()) {
      return false;
    }
    try {
      return switch (app.state().releaseState()) {
        case RELEASED, DEPRECATED -> true;
        default -> false;
      };
    } catch (PersistentObjectDeletedException ex) {
      return false;
    }
  }

  @Override
  public ProjectStateImpl state() {
    return state;
  }

  public void changed() {
    // Publishes a local ProjectChangedEvent with this project's key; the cache registry's listener
    // reacts to this event type by calling modified on each cache.
    AppEvents.instance().notifyLocal(new AppEvents.ProjectChangedEvent(projectKey));
  }

  public void clearDependencyInjectedObjects() {
    dependencyInjectedObjects.clear();
  }

  @Override
  public long id() {
    // The id of the underlying persistent object.
    return object.getId();
  }

}
