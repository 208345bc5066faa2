/*
 * Runs the engine's startup and shutdown: after injection, initServer registers the resource and
 * system-database persistency services and builds an ordered list of lifecycles. startInternal
 * sets the global class loader, calls the verifyServerMode hook and starts the managers. It then
 * starts the Identifier persistency service, the server extensions and the process model version
 * services, and marks the cluster node and the state as running. stopInternal stops the same
 * lifecycles in reverse order, moves the web server next to the page engine, and keeps going past
 * failures. The state and listener registry carry progress to callers, and JmxLifecycle publishes
 * everything over JMX.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.PersistencyService;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.custom.field.configuration.ICustomFieldConfigManager;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.db.IExternalDatabaseManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.execution.IViewTechnologyExecutionManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.mail.IExternalMailManager;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.Identifier;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.rest.client.config.restricted.IRestClientsManager;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.GlobalClassLoaderProvider;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.server.IServerListener;
import ch.veltavan.ivy.server.internal.startup.LifecycleStartMonitor;
import ch.veltavan.ivy.server.internal.startup.ManagerStarter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.system.email.restricted.IEmailNotificationManager;
import ch.veltavan.ivy.system.task.ISystemTaskExecutorManager;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.ivy.vars.restricted.IVariableManager;
import ch.veltavan.ivy.vars.datamodel.IVariableConfigManager;
import ch.veltavan.ivy.webserver.IServerInfo;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.ServerState;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;
import ch.veltavan.ivy.webservice.restricted.execution.IWebserviceExecutionManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.uncaught.exception.UncaughtExceptionLogger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.wiring.BundleWiring;

/**
 * The basic part of the Server
 */
@Singleton
@SuppressWarnings("deprecation")
@MBean(value = "ivy Engine:type=Server", description="Provides information about the ivy engine.")
public class BasicServer implements IServer
{
  private static final Logger LOGGER = Logger.getPackageLogger(BasicServer.class);

  /**
   * Injection key for the progress monitor that initServer receives; unlike the two keys below, it
   * is package-private.
   */
  static final String NAMED_SERVER_STARTUP_PROGRESS_MONITOR = "ch.veltavan.ivy.server.internal.ServerStartupProgressMonitor";
  /**
   * Injection key for the serverType string, which getServerType returns unchanged.
   */
  public static final String NAMED_SERVER_TYPE = "ch.veltavan.ivy.server.internal.Server.ServerType";
  /**
   * Injection key for the flag that decides whether the background job starter and stopper
   * lifecycles are added to the manager list.
   */
  public static final String NAMED_SHOULD_START_BACKGROUND_JOBS = "ch.veltavan.ivy.server.internal.Server.ShouldStartBackgroundJobs";

  // provide global singleton services
  @Inject private ContentManagementManager contentManagement;
  @Inject private IApplicationConfigurationManager applicationConfigurationManager;
  @Inject private ISecurityManager securityManager;
  @Inject private IPersistencyManager persistencyManager;
  /**
   * initServer registers this service under the SYSTEM_DB constant, and startInternal looks it up
   * again under that same constant to start the Identifier service.
   */
  @Inject private ISystemDatabasePersistencyService systemDatabasePersistencyService;
  @Inject private IMacroExpanderManager macroExpanderManager;
  @Inject private IPageEngineManager pageEngineManager;
  /**
   * stopInternal uses this manager as the anchor for moving the web server in the stop order, so
   * it must be in the managers list.
   */
  @Inject private IBpmEngineManager bpmEngineManager;
  /**
   * stopInternal removes this instance from its copy of the list and inserts it again by position,
   * so it must be the same object that getManagersInOrder added.
   */
  @Inject private IWebServer webServer;
  @Inject private IWorkflowManager workflowManager;
  @Inject private IExternalMailManager externalMailManager;
  @Inject private IExternalDatabaseManager externalDatabaseManager;
  @Inject private IDatabaseConfigurationManager externalDatabaseConfigurationManager;
  @Inject private IProcessDataPersistenceConfigManager persistenceConfigManager;
  @Inject private IProcessDataPersistenceServiceManager processDataPersistenceManager;
  @Inject private IIvyScriptManager ivyScriptManager;
  @Inject private IIvyExtensionPointManager extensionPointManager;
  /**
   * This is only stored and returned by getSystemDatabaseConnectionConfiguration; nothing else in
   * this class reads it.
   */
  @Inject @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration;
  @Inject private IProcessStartEventBeanEngineManager processStartEventBeanEngineManager;
  @Inject private IProcessIntermediateEventBeanEngineManager processIntermediateEventBeanEngineManager;
  @Inject private IWebServiceProcessBeanEngineManager processStartWSBeanEngineManager;
  @Inject private IJobManager jobManager;
  @Inject private IDataCacheManager dataCacheManager;
  /**
   * The registry is handed to LifecycleStartMonitor during start and is notified directly while
   * stopping. It also receives the started and stopped events.
   */
  private final ServerListenerRegistry listeners = new ServerListenerRegistry();
  @Inject private IRoleConfigurationManager roleConfigurationManager;
  @Inject private IUserConfigurationManager userConfigurationManager;
  @Inject private IDataClassManager dataClassManager;
  @Inject private ICaseMapRdmManager caseMapManager;
  @Inject private ICaseMapRuntimeManager caseMapRuntimeManager;
  @Inject private IProcessManager processManager;
  @Inject private IViewTechnologyExecutionManager viewTechnologyExecutionManager;
  @Inject private IUserDialogManager userDialogManager;
  @Inject private IResourceDataModelProviderManager resourceDataModelProviderManager;
  @Inject private IWebserviceConfigManager webserviceConfigurationManager;
  @Inject private IWebserviceExecutionManager webserviceExecutionManager;
  @Inject private ILibraryConfigurationManager libraryConfigurationManager;
  @Inject private IRestClientsManager restClientsManager;
  @Inject private IIvyProjectManager projectManager;

  /**
   * initServer fills this list once. start walks it forward, stop walks a reordered copy
   * backwards, and getManager and JmxLifecycle scan it, so initServer must have run before start.
   */
  private final List<ILifecycle> managers = new ArrayList<>(20);
  @Inject private IJavaConfigurationManager javaConfigurationManager;
  @Inject private ISystemTaskExecutorManager systemTaskExecutorManager;
  @Inject private IVariableManager globalVariableManager;
  @Inject private IVariableConfigManager projectVarManager;
  @Inject private ICustomFieldConfigManager customFieldManager;
  @Inject private IOverrideManager overrideManager;
  @Inject private IClusterManager clusterManager;
  @Inject private IEmailNotificationManager emailNotificationManager;
  @Inject private IResourcePersistencyService resourcePersistencyService;
  @Inject @Named(NAMED_SERVER_TYPE) private String serverType;
  @Inject private IConfiguration systemConfig;
  /**
   * When this flag is false, neither BackgroundJobsStarterLifecycle nor
   * BackgroundJobsStopperLifecycle is put into the manager list.
   */
  @Inject @Named(NAMED_SHOULD_START_BACKGROUND_JOBS) private boolean shouldStartBackgroundJobs;
  /**
   * startInternal sets the loader here before any manager starts, so managers see the bundle
   * loader from their first start call.
   */
  @Inject private GlobalClassLoaderProvider globalClassLoderProvider;
  
  /**
   * isRunning and getState read this. Start ends it at RUNNING with 100, and stop counts STOPPING
   * down towards 0 and then sets STOPPED with 0.
   */
  private final ConcurrentServerState state = new ConcurrentServerState();

  /**
   * Inits the server with injected members.
   * 
   * @param monitor progress monitor for the initialization
   */
  @Inject
  @SuppressWarnings("restriction")
  protected void initServer(@Named(NAMED_SERVER_STARTUP_PROGRESS_MONITOR) IProgressMonitor monitor)
  {
    monitor = EclipseUtil.ensureProgressMonitor(monitor);
    monitor.beginTask("Creating managers", 20);
    try
    {
      // Both services are registered before the manager list is built, so they are already known
      // to the persistency manager by the time it starts.
      this.persistencyManager.addResourcePersistencyService(PersistencyService.RESOURCE.name(),
          this.resourcePersistencyService);
      this.persistencyManager.addPersistencyService(PersistencyService.SYSTEM_DB.name(),
          this.systemDatabasePersistencyService);

      monitor.subTask("Scheduling managers for start-up sequence");
      // This is the only place the list is filled; a second call to initServer would append every
      // manager again.
      this.managers.addAll(getManagersInOrder());
    }
    finally
    {
      // The monitor is closed in finally, so a registration that throws still ends the task.
      monitor.done();
    }
  }

  /**
   * The list order is the start order, and stopInternal stops the managers in reverse.
   * JmxLifecycle comes first, so MBeans are registered before any other manager starts and are
   * unregistered after all others have stopped.
   */
  private List<ILifecycle> getManagersInOrder()
  {
    var mgrs = new ArrayList<ILifecycle>();
    mgrs.add(new JmxLifecycle());
    mgrs.add(jobManager);
    if (shouldStartBackgroundJobs)
    {
      // The starter sits directly after jobManager, so background jobs are started before any of
      // the managers below.
      mgrs.add(new BackgroundJobsStarterLifecycle());
    }
    
    // managers are started in this order
    mgrs.add(extensionPointManager);
    mgrs.add(persistencyManager);
    mgrs.add(clusterManager);
    mgrs.add(securityManager);
    mgrs.add(applicationConfigurationManager);
    mgrs.add(resourceDataModelProviderManager);
    mgrs.add(projectManager);
    mgrs.add(roleConfigurationManager);
    mgrs.add(libraryConfigurationManager);
    mgrs.add(restClientsManager);
    mgrs.add(externalDatabaseConfigurationManager);
    mgrs.add(overrideManager);
    mgrs.add(processManager);
    mgrs.add(caseMapManager);
    mgrs.add(javaConfigurationManager);
    mgrs.add(ivyScriptManager);
    mgrs.add(processDataPersistenceManager);
    mgrs.add(globalVariableManager);
    mgrs.add(projectVarManager);
    mgrs.add(customFieldManager);
    // stopInternal does not stop the web server at this position; it moves it next to the page
    // engine.
    mgrs.add(webServer);
    mgrs.add(dataClassManager);
    mgrs.add(userDialogManager);
    mgrs.add(contentManagement);
    mgrs.add(webserviceConfigurationManager);
    mgrs.add(viewTechnologyExecutionManager);
    mgrs.add(externalMailManager);
    mgrs.add(externalDatabaseManager);
    mgrs.add(persistenceConfigManager);
    mgrs.add(workflowManager);
    mgrs.add(macroExpanderManager);
    // pageEngineManager must stay directly before bpmEngineManager, because stopInternal inserts
    // the web server at the slot just before bpmEngineManager's index.
    mgrs.add(pageEngineManager);
    mgrs.add(bpmEngineManager);
    mgrs.add(caseMapRuntimeManager);
    mgrs.add(processStartEventBeanEngineManager);
    mgrs.add(processIntermediateEventBeanEngineManager);
    mgrs.add(processStartWSBeanEngineManager);
    mgrs.add(systemTaskExecutorManager);
    mgrs.add(webserviceExecutionManager);
    mgrs.add(userConfigurationManager);
    mgrs.add(dataCacheManager);
    mgrs.add(emailNotificationManager);

    // Subclass managers start after every default manager. Because the stop order is reversed,
    // they stop before any default manager.
    mgrs.addAll(getAdditionalManagers());
    if (shouldStartBackgroundJobs)
    {
      // The stopper is last in the list, so during shutdown it runs first among the managers, and
      // background jobs halt while the other managers are still up.
      mgrs.add(new BackgroundJobsStopperLifecycle());
    }
    return mgrs;
  }

  /**
   * These additional managers are inserted after the default managers and before the
   * lifecycle which stops the background jobs.
   * Should only be used internally.
   * 
   * @return additional managers
   */
  protected List<ILifecycle> getAdditionalManagers()
  {
    // This returns no extra managers; a subclass that overrides it adds lifecycles between the
    // defaults and the background job stopper.
    return Collections.emptyList();
  }

  /**
   * afterStart runs inside the same Sudo.execute call, and only after startInternal has returned
   * without throwing.
   */
  @Override
  public void start(IProgressMonitor monitor) throws Exception
  {
    Sudo.execute(() -> {
      startInternal(monitor);
      afterStart();
    });
  }

  /**
   * The steps must run in this order: class loader, hook check, managers, Identifier service,
   * extensions, process model version services, and only then the RUNNING state and the started
   * event.
   */
  protected void startInternal(IProgressMonitor progressMon) throws Exception
  {
    try
    {
      // This is set first so that every manager started below can already use the global class
      // loader.
      globalClassLoderProvider.setLoader(getGlobalClassLoader());
      // The monitor reports progress through state and listeners. Its initial work size is the
      // manager count plus 15, and it is later replaced by setRemainingWorkSteps.
      LifecycleStartMonitor startMonitor = new LifecycleStartMonitor(state, listeners, progressMon, managers.size() + 15);
      // This is installed before managers start and uninstalled at the end of stopInternal.
      UncaughtExceptionLogger.installUncaughtExceptionLogger();
      // This runs before any manager starts. An override that throws aborts start with no manager
      // running, while the finally block still ends the monitor.
      verifyServerMode();
      ManagerStarter managerStarter = new ManagerStarter(startMonitor, managers, securityManager);
      managerStarter.startAllManagers();
      // The Identifier persistency service is started only after every manager, so the persistency
      // manager it is fetched from is already running.
      persistencyManager
        .getPersistencyService(PersistencyService.SYSTEM_DB.toString())
        .getClassPersistencyService(Identifier.class).start();

      // The remaining work is counted as one step per service plus one per extension; for example,
      // 4 services and 2 extensions give 6 steps.
      int serviceCount = getProcessModelVersionServices().size();
      List<IServerExtension> extensions = getServerExtensions();
      startMonitor.setRemainingWorkSteps(serviceCount + extensions.size());
      // Server extensions start before the process model version services; stopInternal reverses
      // this.
      for (var extension : extensions)
      {
        startMonitor.start(extension);
      }
      for (var service: getProcessModelVersionServices())
      {
        startMonitor.start(service);
      }
      // The cluster node is reported as RUNNING only after every extension and service has
      // started.
      clusterManager.setLocalClusterNodeState(ClusterNodeState.RUNNING);
      systemConfig.startConfigChangeLog();
      state.updateState(new ServerState(ServerState.State.RUNNING, 100));
      listeners.notifyServerStarted();
    }
    finally
    {
      // This runs in finally, so the progress monitor ends even when a manager, extension or
      // service fails to start.
      MonitorUtil.ensureDone(progressMon);
    }
  }

  /**
   * When the OSGi platform is running and the exec bundle is installed, the bundle wiring's class
   * loader is returned. Otherwise, including outside OSGi, the loader of ServerModule is returned.
   */
  private ClassLoader getGlobalClassLoader()
  {
    if (Platform.isRunning())
    {
      var bundle = Platform.getBundle("ch.veltavan.ivy.server.exec");
      if (bundle != null)
      {
        return bundle.adapt(BundleWiring.class).getClassLoader();
      }
    }
    return ServerModule.class.getClassLoader();
  }

  /**
   * startInternal calls this before any manager starts; an override signals a disallowed mode by
   * throwing.
   */
  protected void verifyServerMode()
  {
    // nothing to verify here. Subclasses can override.
  }

  /**
   * This is called only after startInternal has finished without an exception; subclasses add
   * their post-start work here.
   */
  protected void afterStart()
  {
    // nothing to do in here for the basic server.
  }

  /**
   * The extensions are read anew from the extension point manager on each call, by start, by stop
   * and by getServerExtension.
   */
  private List<IServerExtension> getServerExtensions() throws Exception
  {
    return extensionPointManager.getExtensions(IServerExtension.class);
  }

  @Override
  public void stop(IProgressMonitor monitor) throws Exception
  {
    Sudo.execute(() -> stopInternal(monitor));
  }

  /**
   * Every lifecycle gets its stop call even if earlier ones fail. Only the first exception is
   * rethrown, and that happens after the state is STOPPED and listeners have been told.
   */
  protected void stopInternal(IProgressMonitor monitor) throws Exception
  {
    // The cluster node is marked STOPPING before anything is stopped.
    clusterManager.setLocalClusterNodeState(ClusterNodeState.STOPPING);

    boolean first = true;
    var lifecycles = new ArrayList<ILifecycle>();
    // The reordering is done on a copy, so the managers list keeps its start order for a later
    // start or getManager.
    lifecycles.addAll(managers);
    lifecycles.remove(webServer);
    // re-insert the web server before the page engine, so that it is stopped after it
    var engineMangerIndex = lifecycles.indexOf(bpmEngineManager);
    // Example: if bpmEngineManager sits at index k, the web server goes to k-1, which pushes the
    // page engine to k. After the reverse, the stop order is bpm engine, page engine, web server.
    lifecycles.add(engineMangerIndex - 1, webServer);
    lifecycles.addAll(getServerExtensions());
    // Extensions and services are appended after the managers, so after the reverse the services
    // stop first, then the extensions, then the managers.
    lifecycles.addAll(getProcessModelVersionServices());
    Exception error = null;
    state.updateState(new ServerState(ServerState.State.STOPPING, 100));
    listeners.notifyServerStopping(lifecycles.size() + 1, "Stopping Server");
    Collections.reverse(lifecycles);
    var progress = lifecycles.size();
    monitor = MonitorUtil.begin(monitor, "Stopping Server", progress);
    for (var lifecycle : lifecycles)
    {
      // The first notification reports 0 worked units and every later one reports 1, so each
      // finished lifecycle adds one step.
      listeners.notifyProgress(first ? 0 : 1, "Stopping "+lifecycle.getName());
      progress--;
      // The percentage counts down. With 50 lifecycles, the first one reports 49*100/50 = 98 and
      // the last one reports 0.
      int progresssInPercent = (progress *100 / lifecycles.size());
      state.updateState(new ServerState(ServerState.State.STOPPING, progresssInPercent));
      first = false;
      try
      {
        // Each lifecycle receives a null monitor; the outer monitor advances one unit only when a
        // stop succeeds.
        lifecycle.stop(null);
        monitor.worked(1);
      }
      catch (Exception ex)
      {
        // Only the first failure is kept for rethrowing; later failures are only logged.
        if (error == null)
        {
          error = ex;
        }
        LOGGER.error("Error during stopping of {0}", ex, lifecycle.getName());
      }
    }
    state.updateState(new ServerState(ServerState.State.STOPPED, 0));
    listeners.notifyServerStopped();
    UncaughtExceptionLogger.uninstallUncaughtExceptionLogger();
    if (error != null)
    {
      throw error;
    }
  }

  /**
   * This list is fetched anew on each call, so start and stop use whatever the application
   * configuration manager holds at that time.
   */
  protected List<ILifecycle> getProcessModelVersionServices()
  {
    return applicationConfigurationManager.getProcessModelVersionServices();
  }

  public DatabaseConnectionConfiguration getSystemDatabaseConnectionConfiguration()
  {
    return systemDatabaseConnectionConfiguration;
  }

  @Override
  public boolean isRunning()
  {
    return state.isRunning();
  }

  @Override
  public void addServerListener(IServerListener listener)
  {
    listeners.addServerListener(listener);
  }

  @Override
  public void removeServerListener(IServerListener listener)
  {
    listeners.removeServerListener(listener);
  }

  @Override
  public String getName()
  {
    return Advisor.instance().getProductName() + " Server";
  }

  /**
   * A new ServerInfo is created on every call.
   */
  public IServerInfo getServerInfo()
  {
    return new ServerInfo();
  }

  public ServerState getState()
  {
    return state.getState();
  }

  /**
   * Returns the first extension whose identifier equals the argument. It returns null when none
   * matches or when reading the extensions throws, in which case the error is logged.
   */
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    try
    {
      for (var extension : getServerExtensions())
      {
        if (extension.getIdentifier().equals(serverExtensionIdentifier))
        {
          return extension;
        }
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Error while reading server extensions", ex);
    }
    return null;
  }

  final String getServerType()
  {
    return serverType;
  }

  public IJobManager getJobManager()
  {
    return jobManager;
  }

  public ISystemTaskExecutorManager getSystemTaskExecutorManager()
  {
    return systemTaskExecutorManager;
  }

  /**
   * Managers are scanned in start order, and the first one that is an instance of managerClass is
   * returned, including subclasses and implementors. It returns null when none matches or before
   * initServer has run.
   */
  public <T extends ILifecycle> T getManager(Class<T> managerClass)
  {
    for (var manager : managers)
    {
      if (managerClass.isInstance(manager))
      {
        return managerClass.cast(manager);
      }
    }
    return null;
  }
  
  /**
   * These private getters are exposed as attributes of this class's MBean once JmxLifecycle
   * registers the server.
   */
  @MAttribute(description="Version of this instance of Axon Ivy.")
  private String getVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3, 1);
  }
  
  @MAttribute(description="Date on which this instance of Axon Ivy version was built.")
  private Date getBuildDate()
  {
    return Advisor.instance().getBuildDate();
  }
  
  @MAttribute(description="Directory where this instance of Axon Ivy is installed.")
  private String getInstallationDirectory()
  {
    return FileUtil.getWorkingDirectory().getAbsolutePath();
  }
  
  @MAttribute(description="Is this instance of Axon Ivy running in developer mode.")
  private boolean isDeveloperMode()
  {
    // In this class the attribute is always false.
    return false;
  }
  
  @MAttribute(description="Is this instance of Axon Ivy a release candidate version.")
  private boolean isReleaseCandidate()
  {
    return Advisor.instance().isReleaseCandidate();
  }
  
  @MAttribute(description="Is this instance of Axon Ivy a engine (true) or a designer (false).")
  private boolean isServer()
  {
    // This is true only when EngineMode reports a raw engine.
    return EngineMode.isRawEngine();
  }
  
  @MAttribute(description="OEM application name of this instance of Axon Ivy.")
  private String getApplicationName()
  {
    return Advisor.instance().getApplicationName();
  }
  
  @MAttribute(description="Parameters of the installed licence of this instance of Axon Ivy.")
  private Properties getLicenceParameters()
  {
    return SystemLicence.licence().getParameters();
  }
  
  /**
   * Controls the JMX registration as a normal {@link ILifecycle}
   */
  private class JmxLifecycle implements ILifecycle
  {
    @Override
    public String getName()
    {
      return "JMX service";
    }

    @Override
    public void start(IProgressMonitor monitor) throws Exception
    {
      // The server's MBean is registered before those of the managers and is unregistered after
      // them in stop, so registration and removal mirror each other.
      MBeans.registerMBeanFor(BasicServer.this);
      MBeans.registerMBeansFor(managers);
    }

    @Override
    public void stop(IProgressMonitor monitor) throws Exception
    {
      MBeans.unregisterMBeansFor(managers);
      MBeans.unregisterMBeanFor(BasicServer.this);
    }
  }
  
  /**
   * Only start has work; it starts the background jobs right after jobManager has started.
   */
  private class BackgroundJobsStarterLifecycle implements ILifecycle
  {
    @Override
    public void start(IProgressMonitor monitor) throws Exception
    {
      jobManager.startJobs(monitor);
    }

    @Override
    public void stop(IProgressMonitor monitor) throws Exception
    {
    }
    
    @Override
    public String getName()
    {
      return "Background Jobs Starter";
    }
  }
  
  private class BackgroundJobsStopperLifecycle implements ILifecycle
  {
    /**
     * This value is passed as the timeout argument to jobManager.stopJobs.
     */
    private static final long TIMEOUT_FOR_STOPPING_BACKGROUND_JOBS = 10000l;
    
    @Override
    public void start(IProgressMonitor monitor) throws Exception
    {
    }

    @Override
    public void stop(IProgressMonitor monitor) throws Exception
    {
      // This runs first among the managers during shutdown, so jobs halt while the services they
      // may use are still running.
      jobManager.stopJobs(monitor, TIMEOUT_FOR_STOPPING_BACKGROUND_JOBS);
    }
    
    @Override
    public String getName()
    {
      return "Background Jobs Stopper";
    }
  }

}
