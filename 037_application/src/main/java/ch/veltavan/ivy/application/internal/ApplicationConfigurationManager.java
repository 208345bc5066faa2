/*
 * Manages the persistence services for process models, process model versions and libraries, and
 * answers lookups of process model versions by key, project name or application and version.
 * doStart fetches the database services and creates a class persistency service and change
 * listener for each data kind, plus registries for models and versions. It then starts the
 * application repository and helper components, registers a cluster receiver and starts every
 * application's configuration. doStop undoes this in reverse order. Configuration listeners live
 * in a copy-on-write list, and registered system properties can be bound to callbacks that run
 * again whenever the property changes.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.api.API;
import ch.veltavan.bus.IEventBus;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationDelegator;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.ILibrarySpecification;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.branding.BrandingApplicationListener;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.application.internal.app.ApplicationRepository;
import ch.veltavan.ivy.application.internal.config.AppConfigReloader;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.data.LibrarySpecificationData;
import ch.veltavan.ivy.application.internal.data.LibraryVersionSpecData;
import ch.veltavan.ivy.application.internal.data.ProcessModelData;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.application.internal.db.DbLibraryData;
import ch.veltavan.ivy.application.internal.db.DbLibrarySpecificationData;
import ch.veltavan.ivy.application.internal.db.DbLibraryVersionSpecData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelVersionData;
import ch.veltavan.ivy.application.internal.releasestate.PmvReleaseStateHandler;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.di.ApplicationContext;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.event.SystemEvent;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectRegistry;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.IProjectProvider;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.ivy.security.restricted.fw.Secure;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.ISystemProperty;
import ch.veltavan.ivy.system.restricted.SystemPropertyMetaData;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.context.ThreadContextClassLoaderContext;
import ch.veltavan.util.function.BooleanConsumer;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

import org.eclipse.core.resources.IProject;

/**
 * Single instance that serves both the restricted and the public configuration manager interfaces,
 * and also acts as project provider and authorisable object for its own Secure blocks.
 */
@Singleton
@StartAfter(ISecurityManager.class)
public class ApplicationConfigurationManager extends AbstractManager
        implements IApplicationConfigurationManager, ch.veltavan.ivy.application.IApplicationConfigurationManager,
        IProjectProvider, IAuthorisable
{
  private static final Logger LOGGER = Logger.getPackageLogger(ApplicationConfigurationManager.class);

  private final ApplicationRepository apps;
  /**
   * Set in createProcessModelServices and set back to null by destroyProcessModelServices, so it
   * is null before doStart and after doStop.
   */
  private PersistentClientObjectRegistry<ProcessModelData, ProcessModel> pmRegistry;
  /**
   * Same life span as pmRegistry; destroyProcessModelVersionServices nulls it.
   */
  private PersistentClientObjectRegistry<ProcessModelVersionData, ProcessModelVersion> pmvRegistry;
  /**
   * Wraps pmvRegistry and is not reset on stop; after doStop it still points at the stopped
   * registry.
   */
  private PersistentClientObjectChildren<ProcessModelVersionData, IProcessModelVersion, ProcessModelVersion> processModelVersions;
  private final Provider<ISystemDatabasePersistencyService> persistencyServiceProvider;
  /**
   * Resolved from its provider only in doStart and null until then; every lookup that opens a
   * transaction depends on it.
   */
  private ISystemDatabasePersistencyService persistencyService;
  private final Provider<IResourcePersistencyService> resourcePersistencyServiceProvider;
  private IResourcePersistencyService resourcePersistencyService;
  private final IServiceManager serviceManager;

  /**
   * Only ever set through setApplicationConfigurationDelegator; both hasRunningCases overloads
   * dereference it, so the setter must run before they are used.
   */
  private IApplicationConfigurationDelegator delegator;
  /**
   * Copy-on-write: writers build a new list under listenersLock and swap the reference, while
   * notifyApplicationConfigurationEvent iterates the current snapshot without locking; volatile
   * makes the swapped list visible to those readers.
   */
  private volatile java.util.List<IApplicationConfigurationListener> listeners = new ArrayList<>();
  private final Object listenersLock = new Object();

  /**
   * Holds one listener per created service, five after a full start (models, versions, libraries,
   * library specifications, library version specifications); emptied again by
   * removeClassPersistencyServiceListeners.
   */
  private final List<ClassPersistencyServiceListener> classPersistencyServiceListeners = new ArrayList<>();

  private final IClusterManager clusterManager;
  private final PmvServiceManager pmvServiceManager;
  private final IJobManager jobManager;
  private final IvyWebAppClassLoaderProvider webappClassLoaderProvider;
  /**
   * One-way switch set by deleteApplicationDirectoriesDuringShutdown and read only in doStop;
   * nothing resets it.
   */
  private boolean deleteApplicationDirectoriesDuringShutdown;
  private final RelatedProcessModelVersionCache relatedPmvCache;
  private final PmvReleaseStateHandler pmvReleaseStateHandler;
  private final ProjectCloser projectCloser = new ProjectCloser(this);
  /**
   * Added as a configuration listener at the end of doStart and removed first in doStop.
   */
  private final BrandingApplicationListener brandingApplicationListener = new BrandingApplicationListener();
  /**
   * Subscribed to the event bus in doStart and unsubscribed in doStop.
   */
  private final AppConfigReloader appConfigReloader = new AppConfigReloader();
  /**
   * Kept in a field so getProcessModels can return it; it is not cleared on stop.
   */
  private IClassPersistencyService<ProcessModelData> pmService;
  /** The registered system properties by name; the first registration of a name wins. */
  private final Map<String, SystemPropertyMetaData> systemProperties = new ConcurrentHashMap<>();

  /**
   * Only stores dependencies and builds the two helpers around this manager; the persistency
   * providers are kept unresolved so the services are fetched in doStart. All parameters except
   * apps are checked for null.
   */
  @Inject
  public ApplicationConfigurationManager(
          ApplicationRepository apps,
          Provider<ISystemDatabasePersistencyService> persistencyServiceProvider,
          Provider<IResourcePersistencyService> resourcePersistencyServiceProvider,
          IServiceManager serviceManager,
          IJobManager jobManager,
          IClusterManager clusterManager,
          PmvReleaseStateHandler pmvReleaseStateHandler,
          IvyWebAppClassLoaderProvider webappClassLoaderProvider)
  {
    API.checkParameterNotNull(persistencyServiceProvider, "persistencyServiceProvider");
    API.checkParameterNotNull(resourcePersistencyServiceProvider, "resourcePersistencyServiceProvider");
    API.checkParameterNotNull(serviceManager, "serviceManager");
    API.checkParameterNotNull(jobManager, "jobManager");
    API.checkParameterNotNull(clusterManager, "clusterManager");
    API.checkParameterNotNull(pmvReleaseStateHandler, "pmvReleaseStateHandler");
    API.checkParameterNotNull(webappClassLoaderProvider, "webappClassLoaderProvider");

    this.apps = apps;
    this.persistencyServiceProvider = persistencyServiceProvider;
    this.resourcePersistencyServiceProvider = resourcePersistencyServiceProvider;
    this.serviceManager = serviceManager;
    this.jobManager = jobManager;
    this.clusterManager = clusterManager;
    this.pmvReleaseStateHandler = pmvReleaseStateHandler;
    this.webappClassLoaderProvider = webappClassLoaderProvider;

    pmvServiceManager = new PmvServiceManager(this);
    relatedPmvCache = new RelatedProcessModelVersionCache(this);
  }

  private void createProcessModelVersionServices()
  {
    var service = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbProcessModelVersionData.class);
    // Recorded in classPersistencyServiceListeners so doStop can stop listening later.
    var listener = new ClassPersistencyServiceListener(service, IProcessModelVersion.class, this);
    this.classPersistencyServiceListeners.add(listener);
    listener.startListening();
    // The registry turns persisted rows into ProcessModelVersion client objects through the
    // factory bound to this manager.
    pmvRegistry = new PersistentClientObjectRegistry<>(ProcessModelVersion.factory(this), service);
    pmvRegistry.start();

    // The children view wraps pmvRegistry. getProcessModelVersions and lookups by project name go
    // through it.
    this.processModelVersions = new PersistentClientObjectChildren<>(pmvRegistry, null);
  }

  private void destroyProcessModelVersionServices()
  {
    // The null check lets destroy run when creation never happened or destroy was already called.
    if (pmvRegistry != null)
    {
      pmvRegistry.stop();
      pmvRegistry = null;
    }
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, ProcessModelVersionData.class);
  }

  private void createProcessModelServices()
  {
    // Unlike the other create methods, the service is stored in pmService so it can be handed out
    // by getProcessModels.
    pmService = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbProcessModelData.class);
    var listener = new ClassPersistencyServiceListener(pmService, IProcessModel.class, this);
    this.classPersistencyServiceListeners.add(listener);
    listener.startListening();
    pmRegistry = new PersistentClientObjectRegistry<>(ProcessModel.factory(this), pmService);
    pmRegistry.start();
  }

  private void destroyProcessModelServices()
  {
    if (pmRegistry != null)
    {
      pmRegistry.stop();
      pmRegistry = null;
    }
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, ProcessModelData.class);
  }

  /**
   * The body runs through an anonymous Secure subclass bound to this manager; the annotation names
   * the permission check that guards it.
   */
  @PermissionCheck("SESSION IS SYSTEM")
  protected void doStart()
  {
    new Secure(this)
    {
    }.exec(() -> {

      IEventBus bus = IEventBus.getInstance();
      bus.subscribe(appConfigReloader);

      // The services are resolved here, so every method that uses persistencyService or
      // resourcePersistencyService needs doStart to have run.
      this.persistencyService = persistencyServiceProvider.get();
      this.resourcePersistencyService = resourcePersistencyServiceProvider.get();
      // Runs before the repository and helpers start, so pmRegistry and pmvRegistry are already
      // set when those start.
      createServices();
      this.apps.start();
      this.relatedPmvCache.start();
      this.pmvServiceManager.start();
      this.pmvReleaseStateHandler.start();
      this.projectCloser.start();

      // Incoming SystemEventClusterMessage objects go to a SystemEventMessageReceiver that holds
      // this manager; doStop unregisters it for the same message class.
      clusterManager.getClusterChannel().registerMessageReceiver(SystemEventClusterMessage.class, new SystemEventMessageReceiver(this));
      // Each application from the repository is cast to Application; any other implementation
      // would throw ClassCastException here.
      this.apps.all().stream()
              .map(Application.class::cast)
              .forEach(Application::startConfig);

      addApplicationConfigurationListener(brandingApplicationListener);
    });
  }

  @PermissionCheck("SESSION IS SYSTEM")
  protected void doStop()
  {
    new Secure(this)
    {
    }.exec(() -> {

      IEventBus bus = IEventBus.getInstance();
      bus.unsubscribe(appConfigReloader);

      // Undoes the last step of doStart first, so branding stops reacting before configurations
      // stop.
      removeApplicationConfigurationListener(brandingApplicationListener);

      clusterManager.getClusterChannel().unregisterMessageReceiver(SystemEventClusterMessage.class);

      // Configurations are stopped before directories are deleted and before the persistence
      // services go away.
      apps.all().stream()
              .map(IApplicationInternal.class::cast)
              .forEach(IApplicationInternal::stopAllConfigurations);

      deleteApplicationDirectories();

      // Helpers stop in the reverse order of their start in doStart, and the application
      // repository stops last.
      this.projectCloser.stop();
      this.pmvReleaseStateHandler.stop();
      this.pmvServiceManager.stop();
      this.relatedPmvCache.stop();
      this.destroyServices();
      // Clearing the list after stopping lets a later doStart begin with an empty listener list.
      removeClassPersistencyServiceListeners();
      this.apps.stop();
    });
  }

  /**
   * Does nothing unless the shutdown flag was set.
   */
  private void deleteApplicationDirectories()
  {
    if (!deleteApplicationDirectoriesDuringShutdown)
    {
      return;
    }
    // The try encloses the whole loop, so a PersistencyException for one application is logged and
    // the remaining applications are skipped.
    try
    {
      for (var app : apps.all())
      {
        PathUtils.delete(Path.of(app.getFileDirectory()));
      }
    }
    catch (PersistencyException ex)
    {
      LOGGER.error("Could not delete file directories of applications", ex);
    }
  }

  private void destroyServices()
  {
    // Version services are removed before model services, the reverse of their creation.
    destroyProcessModelVersionServices();
    destroyProcessModelServices();
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, LibraryData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, LibrarySpecificationData.class);
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, LibraryVersionSpecData.class);
  }

  private void createServices()
  {
    // The services are created inside a ThreadContextClassLoaderContext built for this class, so
    // creation runs with that class's loader as context loader.
    new ThreadContextClassLoaderContext(
            ApplicationConfigurationManager.class)
                    .runInContext(this::createServicesWithCorrectContextClassLoader);
  }

  private void createServicesWithCorrectContextClassLoader()
  {
    // Models come before versions, then the three library kinds; destroyServices handles models
    // and versions in reverse.
    createProcessModelServices();
    createProcessModelVersionServices();
    createLibraryServices();
    createLibrarySpecificationServices();
    createLibraryVersionSpecificationServices();
  }

  /**
   * Library data gets a service and change listener but no registry; getLibrary reads rows
   * directly through the persistency service.
   */
  private void createLibraryServices()
  {
    var service = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbLibraryData.class);
    var listener = new ClassPersistencyServiceListener(service, ILibrary.class, this);
    this.classPersistencyServiceListeners.add(listener);
    listener.startListening();
  }

  private void createLibrarySpecificationServices()
  {
    var service = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbLibrarySpecificationData.class);
    var listener = new ClassPersistencyServiceListener(service, ILibrarySpecification.class, this);
    this.classPersistencyServiceListeners.add(listener);
    listener.startListening();
  }

  private void createLibraryVersionSpecificationServices()
  {
    var service = ClassPersistencyServiceImplementationFactory.createAndStart(this.persistencyService, DbLibraryVersionSpecData.class);
    var listener = new ClassPersistencyServiceListener(service, ILibraryVersionSpecification.class, this);
    this.classPersistencyServiceListeners.add(listener);
    listener.startListening();
  }

  private void removeClassPersistencyServiceListeners()
  {
    // Each listener is stopped before the list is cleared, so no listener stays attached once it
    // has left the list.
    for (var iterator = this.classPersistencyServiceListeners.iterator(); iterator.hasNext();)
    {
      iterator.next().stopListening();
    }
    this.classPersistencyServiceListeners.clear();
  }

  /**
   * Null before doStart and after doStop.
   */
  public PersistentClientObjectRegistry<ProcessModelData, ProcessModel> getProcessModelRegistry()
  {
    return pmRegistry;
  }

  PersistentClientObjectRegistry<ProcessModelVersionData, ProcessModelVersion> getProcessModelVersionRegistry()
  {
    return pmvRegistry;
  }

  /**
   * Looks up within a transaction the caller already holds, so it can be combined with other reads
   * in that transaction.
   */
  private IProcessModel getProcessModel(IPersistentTransaction tx, Object key)
  {
    return pmRegistry.getClientObject(tx, key);
  }

  @Override
  public IProcessModel getProcessModel(Object key)
  {
    // Opens its own transaction and delegates to the private overload.
    return persistencyService.tx().executeAndGet(tx -> getProcessModel(tx, key));
  }

  @Override
  public IProcessModelVersion getProcessModelVersion(IPersistentTransaction tx, Object key)
  {
    return pmvRegistry.getClientObject(tx, key);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion(Object key)
  {
    // The result of executeAndGet is cast back to IProcessModelVersion.
    return (IProcessModelVersion) persistencyService.tx().executeAndGet(tx -> getProcessModelVersion(tx, key));
  }

  boolean hasRunningCases(IPersistentTransaction tx, IProcessModelVersion processModelVersion)
  {
    // Delegates to the delegator, which must have been set beforehand; otherwise this throws
    // NullPointerException.
    return delegator.hasRunningCases(tx, processModelVersion);
  }

  boolean hasRunningCases(IPersistentTransaction tx, IProcessModel processModel)
  {
    return delegator.hasRunningCases(tx, processModel);
  }

  @Override
  public void addApplicationConfigurationListener(IApplicationConfigurationListener listener)
  {
    // A listener already in the list (by equals) is not added again, so adding twice has no
    // effect.
    synchronized (listenersLock)
    {
      if (!listeners.contains(listener))
      {
        final ArrayList<IApplicationConfigurationListener> tempList = new ArrayList<>(listeners);
        tempList.add(listener);
        listeners = tempList;
      }
    }
  }

  @Override
  public void removeApplicationConfigurationListener(IApplicationConfigurationListener listener)
  {
    // A listener that is absent leaves the copy unchanged; ArrayList.remove drops only the first
    // equal entry.
    synchronized (listenersLock)
    {
      final ArrayList<IApplicationConfigurationListener> tempList = new ArrayList<>(listeners);
      tempList.remove(listener);
      listeners = tempList;
    }
  }

  /**
   * Listeners see the snapshot taken when the loop starts; a listener added meanwhile misses this
   * event. A listener that throws ends the loop, and the event is then not published on the bus.
   */
  public void notifyApplicationConfigurationEvent(ApplicationConfigurationEvent event)
  {
    for (var listener : listeners)
    {
      listener.applicationConfigurationChanged(event);
    }
    IEventBus.getInstance().publish(event);
  }

  IServiceManager getServiceManager()
  {
    return serviceManager;
  }

  public ISystemDatabasePersistencyService getPersistencyService()
  {
    return persistencyService;
  }

  @Override
  public void setApplicationConfigurationDelegator(IApplicationConfigurationDelegator delegator)
  {
    this.delegator = delegator;
  }

  public IClassPersistencyService<ProcessModelData> getProcessModels()
  {
    return pmService;
  }

  @Override
  public List<IProcessModelVersion> getProcessModelVersions()
  {
    return this.processModelVersions.find().all();
  }

  public String getName()
  {
    return "Application Manager";
  }

  /**
   * Returns null for any service that is not a ProcessModelVersionService.
   */
  public IProcessModelVersion getProcessModelVersion(IService service)
  {
    if (service instanceof ProcessModelVersionService)
    {
      return ((ProcessModelVersionService) service).getProcessModelVersion();
    }
    return null;
  }

  /**
   * Filters the version view by project name column and returns one match; callers below treat
   * null as no match.
   */
  public IProcessModelVersion getProcessModelVersionByName(String projectName)
  {
    return this.processModelVersions.find()
            .withFilter(DbProcessModelVersionData.COLUMN_PROJECT_NAME, projectName)
            .any();
  }

  @Override
  public IResourcePersistencyService getResourcePersistencyService()
  {
    return resourcePersistencyService;
  }

  /**
   * Null when no process model version carries that project name.
   */
  public File getProjectDirectory(String projectName)
  {
    IProcessModelVersion pmv = getProcessModelVersionByName(projectName);
    if (pmv != null)
    {
      return new File(pmv.getProjectDirectory());
    }
    return null;
  }

  public Project getProject(String projectName)
  {
    IProcessModelVersion pmv = getProcessModelVersionByName(projectName);
    return pmv == null ? null : pmv.project();
  }

  /**
   * Names come in the order of getProcessModelVersions, and toList gives an unmodifiable list.
   */
  public List<String> getProjectNames()
  {
    return getProcessModelVersions().stream().map(IProcessModelVersion::getProjectName).toList();
  }

  public void projectCreated(IProject project)
  {
    // nothing to do
  }

  /**
   * A null handle means no row for the key, so null is returned; otherwise a fresh factory wraps
   * the handle in a client object.
   */
  ILibrarySpecification getLibrarySpecification(IPersistentTransaction tx, Object key)
  {
    var handle = persistencyService
            .getClassPersistencyService(LibrarySpecificationData.class)
            .read(tx, key);
    if (handle == null)
    {
      return null;
    }
    return LibrarySpecification.factory(this).getClientObject(handle);
  }

  ILibrary getLibrary(IPersistentTransaction tx, Object key)
  {
    var handle = persistencyService
            .getClassPersistencyService(LibraryData.class)
            .read(tx, key);
    if (handle == null)
    {
      return null;
    }
    return Library.factory(this).getClientObject(handle);
  }

  @Override
  public IProcessModelVersion findProcessModelVersion(String applicationName, String processModelName, int processModelVersionVersion)
  {
    // Runs inside a transaction opened through the version view.
    return processModelVersions.tx()
            .executeAndGet(tx -> findProcessModelVersion(tx, applicationName, processModelName, processModelVersionVersion));
  }

  /**
   * Resolution goes application, then process model, then version. A null application name falls
   * back to the designer application. Example: version 3 returns that exact version through
   * findProcessModelVersion(tx, 3), while version 0 or a negative number returns the released
   * version. A missing application or process model gives null.
   */
  protected IProcessModelVersion findProcessModelVersion(IPersistentTransaction tx, String appName, String processModelName, int processModelVersionVersion)
  {
    if (appName == null)
    {
      // fall back to designer app
      appName = "designer";
    }
    Application app = apps.findByName(appName, tx)
            .map(Application.class::cast)
            .orElse(null);

    if (app == null)
    {
      return null;
    }
    IProcessModel processModel = app.findProcessModel(tx, processModelName);
    if (processModel == null)
    {
      return null;
    }
    if (processModelVersionVersion > 0)
    {
      return ((ProcessModel) processModel).findProcessModelVersion(tx, processModelVersionVersion);
    }
    return ((ProcessModel) processModel).getReleasedProcessModelVersion(tx);
  }

  PmvServiceManager getPmvServiceManager()
  {
    return pmvServiceManager;
  }

  IJobManager getJobManager()
  {
    return jobManager;
  }

  @Override
  public List<ILifecycle> getProcessModelVersionServices()
  {
    return this.pmvServiceManager.getProcessModelVersionServiceLifecycles();
  }

  @Override
  public void deleteApplicationDirectoriesDuringShutdown()
  {
    this.deleteApplicationDirectoriesDuringShutdown = true;
  }

  RelatedProcessModelVersionCache getRelatedPmvCache()
  {
    return this.relatedPmvCache;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction tx)
  {
    return null;
  }

  /**
   * Sends only when this node is a cluster server. The PMV id is attached only when the event has
   * a parameter, taking the thread-local topLevelPmv first and pmv otherwise; for example a
   * parameter, no topLevelPmv and a pmv with id 42 send id 42. An IOException while sending is
   * rethrown as IvyRuntimeException.
   */
  void sendSystemEventToOtherClusterNodes(Application application, SystemEvent<?> event)
  {
    if (!clusterManager.isClusterServer())
    {
      return;
    }
    try
    {
      Long pmvId = null;
      if (event.getParameter() != null)
      {
        IProcessModelVersion pmv = (IProcessModelVersion) IvyThreadContext.getIvyThreadLocalValue("topLevelPmv");
        if (pmv == null)
        {
          pmv = (IProcessModelVersion) IvyThreadContext.getIvyThreadLocalValue("pmv");
        }
        if (pmv != null)
        {
          pmvId = pmv.getId();
        }
      }
      clusterManager.getClusterChannel().sendMessage(new SystemEventClusterMessage(application.getId(), event, pmvId));
    }
    catch (IOException ex)
    {
      throw new IvyRuntimeException("Could not send system event to other cluster nodes because system event parameter cannot be serialized", ex);
    }
  }

  @Override
  public void pushCurrentApplication(IApplication application)
  {
    // Delegates to ApplicationContext; getCurrentApplication reads back from the same context.
    ApplicationContext.push(application);
  }

  @Override
  public void popCurrentApplication()
  {
    ApplicationContext.pop();
  }

  @Override
  public IApplication getCurrentApplication()
  {
    return ApplicationContext.current();
  }

  @Override
  public void pushCurrentProcessModelVersion(IProcessModelVersion processModelVersion)
  {
    // Delegates to ProcessModelVersionContext; getCurrentProcessModelVersion reads back from the
    // same context.
    ProcessModelVersionContext.push(processModelVersion);
  }

  @Override
  public void popCurentProcessModelVersion()
  {
    ProcessModelVersionContext.pop();
  }

  @Override
  public IProcessModelVersion getCurrentProcessModelVersion()
  {
    return ProcessModelVersionContext.current();
  }

  @Override
  public long countProcessModels()
  {
    // Counts through the registry, so it needs doStart to have run.
    return pmRegistry.count();
  }

  @Override
  public long countProcessModelVersions()
  {
    return pmvRegistry.count();
  }

  @Override
  public long countProcessModelVersionInReleaseState(ReleaseState releaseState)
  {
    // Loads all versions and counts in memory; for example three versions with states RELEASED,
    // DEPRECATED, RELEASED counted for RELEASED give 2.
    return getProcessModelVersions().stream()
            .filter(pmv -> pmv.getReleaseState() == releaseState)
            .count();
  }

  /**
   * Prepares Ivy to serve all webapp resources for the given application.
   * <p>
   * It may be used to initialize the webapp context or to reload it.
   * </p>
   */
  public void ensureWebappContextIsRunning(IApplication app)
  {
    // Calling get on the provider for the app is what sets the context up; the returned value is
    // not kept.
    webappClassLoaderProvider.get(app);
  }

  /**
   * Stops the webapp context for the given application.
   */
  public void stopWebappContext(IApplication app)
  {
    webappClassLoaderProvider.stop(app);
  }

  @Override
  public IProcessModelVersion getProcessModelVersion(IProject project)
  {
    // Matches only on the project's name, through the same lookup as getProcessModelVersionByName.
    return getProcessModelVersionByName(project.getName());
  }

  @Override
  public IClusterManager getClusterManager()
  {
    return clusterManager;
  }

  /**
   * True once any registration for the name has happened; entries are never removed.
   */
  public boolean isSystemPropertyRegistered(String propertyName)
  {
    return systemProperties.containsKey(propertyName);
  }

  public void registerSystemProperty(String propertyName, SystemPropertyMetaData metaData)
  {
    // putIfAbsent keeps the metadata of the first call and ignores later registrations of the same
    // name.
    systemProperties.putIfAbsent(propertyName, metaData);
  }

  @Override
  public List<ISystemProperty> getSystemProps()
  {
    // Names are sorted in natural String order, so "b" and "a" come back as a then b; every name
    // maps to a non-null property because entries are never removed.
    return systemProperties.keySet().stream().sorted().map(this::getSystemProp).toList();
  }

  /**
   * Returns null for a name that is not registered. The value is read from the system
   * configuration on each access.
   */
  @Override
  public ISystemProperty getSystemProp(String propName)
  {
    // Checks the registration first and returns null for unknown names.
    SystemPropertyMetaData metaData = systemProperties.get(propName);
    if (metaData == null)
    {
      return null;
    }
    // A new wrapper is built on every call around the current configuration instance, so values
    // are not cached here.
    return new ConfigurationSystemProperty(IConfiguration.instance(), propName, metaData);
  }

  @Override
  public void bindBooleanSystemProp(String propName, BooleanConsumer rule)
  {
    // The property should be registered before binding: for an unknown name the rule receives a
    // null property, and the typed getter call fails at once.
    bindSystemProp(propName, prop -> rule.accept(prop.getBooleanValue()));
  }

  @Override
  public void bindIntSystemProp(String propName, IntConsumer rule)
  {
    bindSystemProp(propName, prop -> rule.accept(prop.getIntValue()));
  }

  @Override
  public void bindLongSystemProp(String propName, LongConsumer rule)
  {
    bindSystemProp(propName, prop -> rule.accept(prop.getLongValue()));
  }

  @Override
  public void bindStringSystemProp(String propName, Consumer<String> rule)
  {
    bindSystemProp(propName, prop -> rule.accept(prop.getValue()));
  }

  /**
   * Applies the rule to the current value at once and again after each change of the property.
   */
  private void bindSystemProp(String propName, Consumer<ISystemProperty> rule)
  {
    // Each run fetches the property again, so the rule always gets the current value.
    Runnable binding = () -> rule.accept(getSystemProp(propName));
    binding.run();
    // Every bind adds a new lambda listener that is never removed, and because each lambda is a
    // distinct object the duplicate check in addApplicationConfigurationListener does not merge
    // them.
    addApplicationConfigurationListener(event -> {
      // Reacts only to changes of property objects whose key equals this name; other kinds, keys
      // and modification kinds are ignored.
      if (event.getObjectKind() == IProperty.class
              && event.getKind() == ModificationKind.CHANGED
              && propName.equals(event.getObjectKey()))
      {
        binding.run();
      }
    });
  }

}
