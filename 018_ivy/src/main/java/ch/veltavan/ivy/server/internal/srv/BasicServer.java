/*
 * Starts and stops the server engine and gives access to its managers and services. The start runs
 * under Sudo and sets the global class loader and the module's before-start hook. It then runs the
 * managers in a computed order, then the server extensions, then the process model version
 * services, reporting progress through a LifecycleStartMonitor and the listener registry. The stop
 * runs the same lifecycles in reverse order and then the module's after-stop hook. Most manager
 * getters resolve through the Guice injector, while the started manager list is kept in a field
 * that stop, getServletHolders and getManager read.
 */
package ch.veltavan.ivy.server.internal.srv;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.data.cache.restricted.IDataCacheManager;
import ch.veltavan.ivy.deployment.directory.impl.DeploymentDirectoryManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.job.BackgroundJobManagerStarter;
import ch.veltavan.ivy.job.BackgroundJobManagerStopper;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.library.ILibraryConfigurationManager;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.macro.IMacroExpanderManager;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.ManagerStartOrder;
import ch.veltavan.ivy.override.restricted.IOverrideManager;
import ch.veltavan.ivy.page.engine.IPageEngineManager;
import ch.veltavan.ivy.persistence.IPersistencyManager;
import ch.veltavan.ivy.process.data.persistence.IProcessDataPersistenceServiceManager;
import ch.veltavan.ivy.process.data.persistence.datamodel.IProcessDataPersistenceConfigManager;
import ch.veltavan.ivy.process.eventstart.IProcessStartEventBeanEngineManager;
import ch.veltavan.ivy.process.intermediateevent.IProcessIntermediateEventBeanEngineManager;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.request.IServletHolder;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.richdialog.config.IRichDialogManager;
import ch.veltavan.ivy.richdialog.exec.servlet.IUlcServletContainerAdapterManager;
import ch.veltavan.ivy.richdialog.exec.usercontext.IRichDialogUserContextManager;
import ch.veltavan.ivy.role.IRoleConfigurationManager;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.scripting.IIvyScriptManager;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.search.restricted.ISearchManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.server.IServerExtension;
import ch.veltavan.ivy.server.IServerListener;
import ch.veltavan.ivy.server.internal.ConcurrentServerState;
import ch.veltavan.ivy.server.internal.ServerInfo;
import ch.veltavan.ivy.server.internal.ServerListenerRegistry;
import ch.veltavan.ivy.server.internal.startup.LifecycleStartMonitor;
import ch.veltavan.ivy.server.internal.startup.ManagerStarter;
import ch.veltavan.ivy.server.internal.usage.BootstrapListener;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.service.IServiceManager;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.user.IUserConfigurationManager;
import ch.veltavan.ivy.webserver.IServerInfo;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.ServerState;
import ch.veltavan.ivy.webservice.common.IWebserviceSessionManager;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfigManager;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.uncaught.exception.UncaughtExceptionLogger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.google.inject.Injector;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.wiring.BundleWiring;

@Singleton
@MBean(value="ivy Engine:type=Server", description="Provides information about the ivy engine.")
public class BasicServer implements IServer
{
  private static final Logger LOGGER = Logger.getLogger(BasicServer.class);

  @Inject
  private IIvyExtensionPointManager extensionPointManager;
  @Inject @Named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration")
  private DatabaseConnectionConfiguration systemDbConnectionConfig;
  /**
   * Shared by start, stop and the public add and remove methods; startInternal also adds the
   * bootstrap listener before reporting any progress.
   */
  private final ServerListenerRegistry listeners = new ServerListenerRegistry();

  @Inject
  private IClusterManager clusterManager;
  @Inject
  private IConfiguration systemConfig;
  @Inject
  private IJobManager jobManager;
  @Inject
  private BackgroundJobManagerStarter backgroundJobManagerStarter;
  @Inject
  private BackgroundJobManagerStopper backgroundJobManagerStopper;
  @Inject
  private ServerModule module;
  @Inject
  private GlobalClassLoaderProvider globalClassLoaderProvider;
  @Inject
  private DeploymentDirectoryManager deploymentDirectoryManager;
  @Inject
  private Injector injector;

  /**
   * Holds the running, stopping and stopped state that isRunning, getState and the start monitor
   * read and update.
   */
  private final ConcurrentServerState state = new ConcurrentServerState();
  /**
   * Null until the first startInternal and kept after that, so a later start reuses the same list
   * and stop, getServletHolders and getManager depend on a start having run.
   */
  private List<IManager> managers;

  /**
   * Fixes the start order: the job manager first, then the optional background job starter, then
   * the extension managers, then the deployment directory manager, then the optional background
   * job stopper. The final filter drops every manager whose shouldStart rejects the module's
   * server type, so an entry can be placed here and still not run.
   */
  private List<IManager> getManagersInOrder()
  {
    var mgrs = new ArrayList<IManager>();
    mgrs.add(jobManager);
    if (module.startBackgroundJobs())
    {
      mgrs.add(backgroundJobManagerStarter);
    }
    
    var order = new ManagerStartOrder();
    // Extension managers are registered first so ManagerStartOrder can compute their order over
    // the whole set.
    for (var manager : extensionPointManager.getExtensions(IManager.class))
    {
      order.register(manager);
    }
    for (var manager : order.startOrder())
    {
      // Skips a manager that is already in the list, such as the job manager if it is also an
      // extension, so nothing starts twice.
      if (!mgrs.contains(manager))
      {
        mgrs.add(manager);
      }
    }
    mgrs.add(deploymentDirectoryManager);
    
    if (module.startBackgroundJobs())
    {
      mgrs.add(backgroundJobManagerStopper);
    }
    return mgrs.stream().filter(m -> m.shouldStart(module.serverType())).toList();
  }

  @Override
  public void start()
  {
    // All startup work runs under Sudo. Runtime exceptions pass through unchanged, and checked
    // exceptions from the hooks or startInternal are wrapped with the message "Could not start
    // server".
    Sudo.run(() -> {
      try {
        // Set before the before-start hook and the managers run, so each of them already sees the
        // global loader.
        globalClassLoaderProvider.setLoader(getGlobalClassLoader());
        module.beforeStart().run(systemDbConnectionConfig);
        startInternal();
        module.afterStart().run();
      }
      catch (RuntimeException ex)
      {
        throw ex;
      }
      catch (Exception ex) {
        throw new RuntimeException("Could not start server", ex);
      }
    });
  }
  
  /**
   * Uses the class loader of the "ch.veltavan.ivy.runtime.classpath" bundle when the OSGi platform
   * is running and that bundle exists. In any other case it uses the loader that loaded
   * ServerModule.
   */
  private static ClassLoader getGlobalClassLoader()
  {
    if (Platform.isRunning())
    {
      var bundle = Platform.getBundle("ch.veltavan.ivy.runtime.classpath");
      if (bundle != null)
      {
        return bundle.adapt(BundleWiring.class).getClassLoader();
      }
    }
    
    return ServerModule.class.getClassLoader();
  }

  private void startInternal() throws Exception
  {
    if (managers == null)
    {
      managers = new ArrayList<>();
      try(var s = Span.openNamed(() -> "Create Managers"))
      {
        managers.addAll(getManagersInOrder());
      }
    }
    // Work units are scaled so the managers fill about 80 percent; for example 8 managers give
    // 8*100/80 = 10 units, and with integer division 5 managers give 500/80 = 6.
    int totalAmount = managers.size() * 100 / 80; // 80% of work are managers
    listeners.addServerListener(BootstrapListener.instance());
    LifecycleStartMonitor startMonitor = new LifecycleStartMonitor(state, listeners, totalAmount);
    UncaughtExceptionLogger.installUncaughtExceptionLogger();
    // The verifier runs after the uncaught exception logger is installed but before any MBean is
    // registered or any manager starts, so a failing check stops the start early.
    module.serverVerfier().check();
    // Registers this object and each manager as MBeans, which publishes the private @MAttribute
    // getters below; stopInternal unregisters them in the opposite order.
    MBeans.registerMBeanFor(this);
    MBeans.registerMBeansFor(managers);

    try(var s = Span.openNamed(() -> "Start Managers"))
    {
      new ManagerStarter(startMonitor, managers).startAllManagers();
    }
    
    try(var s = Span.openNamed(() -> "Start Extensions"))
    {
      var extensions = getServerExtensions();
      // Before each of the two later phases, the monitor's remaining work is reset from that
      // phase's item count.
      startMonitor.setRemainingWorkSteps(extensions.size() + 10);
      startExtensions(startMonitor, extensions);
    }
    
    try(var s = Span.openNamed(() -> "Start Services"))
    {
      var services = module.pmvServices().get() ;
      startMonitor.setRemainingWorkSteps(services.size() + 10);
      startServices(startMonitor, services);
    }

    // The cluster node is marked RUNNING, the config change log started and the state set to
    // running only after every phase is done, so isRunning stays false during startup.
    startMonitor.finish();

    clusterManager.setLocalClusterNodeState(ClusterNodeState.RUNNING);
    systemConfig.startConfigChangeLog();
    state.running();
    listeners.notifyServerStarted();
  }
  
  
  @SneakyThrows
  private static void startExtensions(LifecycleStartMonitor startMonitor, List<IServerExtension> extensions)
  {
    for (IServerExtension extension : extensions)
    {
      try(var s = Span.openNamed(() -> "Start Extension"+extension.getName()))
      {
        try
        {
          startMonitor.start(extension);
        }
        catch (Exception ex)
        {
          s.error(ex);
          LOGGER.error("Error during starting of extension {0}", ex, extension.getName());
        }
      }
    }
  }
  
  /**
   * Same pattern as startExtensions but for the lifecycles from the module's pmv service supplier:
   * a failure in one service is recorded and logged and does not stop the others.
   */
  @SneakyThrows
  private static void startServices(LifecycleStartMonitor startMonitor, List<ILifecycle> services)
  {
    for (var service : services)
    {
      try(var span =  Span.openNamed(() -> "Start Service "+service.getName()))
      {
        try
        {
          startMonitor.start(service);
        }
        catch (Exception ex)
        {
          span.error(ex);
          LOGGER.error("Error during starting of extension {0}", ex, service.getName());
        }
      }
    }
  }

  /**
   * Asks the extension point manager on every call, so start, stop and getServerExtension each
   * read the list again.
   */
  private List<IServerExtension> getServerExtensions()
  {
    return extensionPointManager.getExtensions(IServerExtension.class);
  }

  @Override
  public void stop()
  {
    // The after-stop hook gets the system database configuration only after stopInternal returns
    // normally; if stopInternal rethrows a stop error, the hook does not run.
    Sudo.run(() -> {
      stopInternal();
      module.afterStop().run(systemDbConnectionConfig);
    });
  }

  /**
   * Stops the managers, then the extensions, then the pmv services, each list read again here, and
   * runs them in the reverse of that order. So services stop first and the job manager last. Every
   * lifecycle is stopped even if an earlier one throws. Only the first RuntimeException is kept
   * and rethrown, after the MBeans are unregistered, the state set to stopped and the uncaught
   * exception logger removed.
   */
  private void stopInternal()
  {
    clusterManager.setLocalClusterNodeState(ClusterNodeState.STOPPING);
      
    var lifecycles = new ArrayList<ILifecycle>();
    lifecycles.addAll(managers);
    lifecycles.addAll(getServerExtensions());
    lifecycles.addAll(module.pmvServices().get());

    Collections.reverse(lifecycles);
    
    RuntimeException error = null;
    state.stopping(100); // 100% to do
    // Announces one step more than the number of lifecycles. The first progress call adds 0 and
    // each later one adds 1.
    listeners.notifyServerStopping(lifecycles.size() + 1, "Stopping Server");
    int progress = lifecycles.size();
    boolean first = true;
    for (ILifecycle lifecycle : lifecycles)
    {
      listeners.notifyProgress(first ? 0 : 1, "Stopping " + lifecycle.getName());
      progress--;
      // Percent left after this lifecycle; with 4 lifecycles it goes 75, 50, 25, 0. The divisor is
      // never zero here, because the loop body only runs for a non-empty list.
      int progressInPercent = progress * 100 / lifecycles.size();
      state.stopping(progressInPercent);
      first = false;
      try
      {
        lifecycle.stop();
      }
      catch (RuntimeException ex)
      {
        if (error == null)
        {
          error = ex;
        }
        LOGGER.error("Error during stopping of {0}", ex, lifecycle.getName());
      }
    }
    
    MBeans.unregisterMBeansFor(managers);
    MBeans.unregisterMBeanFor(this);
    
    state.stopped();
    listeners.notifyServerStopped();
    UncaughtExceptionLogger.uninstallUncaughtExceptionLogger();
    
    if (error != null)
    {
      throw error;
    }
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

  /**
   * Returns the current value from the shared state holder.
   */
  public ServerState getState()
  {
    return state.getState();
  }

  @Override
  public IContentManagement getContentManagement()
  {
    // This getter and the other injector-backed getters below look the binding up in Guice on each
    // call instead of caching it, so the instance returned follows that binding's scope.
    return injector.getInstance(IContentManagement.class);
  }

  @Override
  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return injector.getInstance(IApplicationConfigurationManager.class);
  }

  @Override
  public ISecurityManager getSecurityManager()
  {
    return injector.getInstance(ISecurityManager.class);
  }

  @Override
  public IPersistencyManager getPersistencyManager()
  {
    return injector.getInstance(IPersistencyManager.class);
  }

  @Override
  public IServiceManager getServiceManager()
  {
    return injector.getInstance(IServiceManager.class);
  }

  @Override
  public IMacroExpanderManager getMacroExpanderManager()
  {
    return injector.getInstance(IMacroExpanderManager.class);
  }

  @Override
  public IPageEngineManager getPageEngineManager()
  {
    return injector.getInstance(IPageEngineManager.class);
  }

  @Override
  public IBpmEngineManager getBpmEngineManager()
  {
    return injector.getInstance(IBpmEngineManager.class);
  }

  @Override
  public IWebServer getWebServer()
  {
    return injector.getInstance(IWebServer.class);
  }

  @Override
  public IProcessStartEventBeanEngineManager getProcessStartEventBeanEngineManager()
  {
    return injector.getInstance(IProcessStartEventBeanEngineManager.class);
  }

  @Override
  public IResourceDataModelProviderManager getResourceDataModelProviderManager()
  {
    return injector.getInstance(IResourceDataModelProviderManager.class);
  }

  @Override
  public IRoleConfigurationManager getRoleConfigurationManager()
  {
    return injector.getInstance(IRoleConfigurationManager.class);
  }

  @Override
  public IWebserviceConfigManager getWebserviceConfigurationManager()
  {
    return injector.getInstance(IWebserviceConfigManager.class);
  }

  @Override
  public IWebserviceSessionManager<?> getWebserviceSessionManager()
  {
    return injector.getInstance(IWebserviceSessionManager.class);
  }

  @Override
  public IUserConfigurationManager getUserConfigurationManager()
  {
    return injector.getInstance(IUserConfigurationManager.class);
  }

  @Override
  public ILibraryConfigurationManager getLibraryConfigurationManager()
  {
    return injector.getInstance(ILibraryConfigurationManager.class);
  }

  /**
   * Picks out the started managers that also implement IServletHolder, keeping their start order;
   * it reads the field that startInternal fills.
   */
  @Override
  public List<IServletHolder> getServletHolders()
  {
    return managers.stream().filter(IServletHolder.class::isInstance).map(IServletHolder.class::cast).toList();
  }

  @Override
  public IIvyProjectManager getProjectManager()
  {
    return injector.getInstance(IIvyProjectManager.class);
  }

  @Override
  public IDataClassManager getDataClassManager()
  {
    return injector.getInstance(IDataClassManager.class);
  }

  @Override
  public ICaseMapRdmManager getCaseMapManager()
  {
    return injector.getInstance(ICaseMapRdmManager.class);
  }

  @Override
  public IUserDialogManager getUserDialogManager()
  {
    return injector.getInstance(IUserDialogManager.class);
  }

  @Override
  public IRichDialogManager getRichDialogManager()
  {
    return injector.getInstance(IRichDialogManager.class);
  }

  @Override
  public IRichDialogUserContextManager getRichDialogUserContextManager()
  {
    return injector.getInstance(IRichDialogUserContextManager.class);
  }

  @Override
  public IUlcServletContainerAdapterManager getUlcServletContainerAdapterManager()
  {
    return injector.getInstance(IUlcServletContainerAdapterManager.class);
  }

  @Override
  public ISearchManager getSearchManager()
  {
    return injector.getInstance(ISearchManager.class);
  }

  /**
   * Builds a new ServerInfo on every call.
   */
  @Override
  public IServerInfo getServerInfo()
  {
    return new ServerInfo();
  }

  @Override
  public IProcessIntermediateEventBeanEngineManager getProcessIntermediateEventBeanEngineManager()
  {
    return injector.getInstance(IProcessIntermediateEventBeanEngineManager.class);
  }

  @Override
  public IWebServiceProcessBeanEngineManager getProcessStartWSBeanEngineManager()
  {
    return injector.getInstance(IWebServiceProcessBeanEngineManager.class);
  }

  @Override
  public IIvyExtensionPointManager getExtensionPointManager()
  {
    return extensionPointManager;
  }

  /**
   * Returns the first extension whose identifier equals the argument, or null when none match,
   * including when the argument is null.
   */
  @Override
  public IServerExtension getServerExtension(String serverExtensionIdentifier)
  {
    for (var extension : getServerExtensions())
    {
      if (extension.getIdentifier().equals(serverExtensionIdentifier))
      {
        return extension;
      }
    }
    return null;
  }

  @Override
  public IDataCacheManager getDataCacheManager()
  {
    return injector.getInstance(IDataCacheManager.class);
  }

  @Override
  public IProcessDataPersistenceConfigManager getProcessDataPersistenceConfigManager()
  {
    return injector.getInstance(IProcessDataPersistenceConfigManager.class);
  }

  @Override
  public IProcessDataPersistenceServiceManager getProcessDataPersistenceManager()
  {
    return injector.getInstance(IProcessDataPersistenceServiceManager.class);
  }

  @Override
  public IOverrideManager getOverrideManager()
  {
    return injector.getInstance(IOverrideManager.class);
  }

  @Override
  public IClusterManager getClusterManager()
  {
    return clusterManager;
  }

  @Override
  public IIvyScriptManager getIvyScriptManager()
  {
    return injector.getInstance(IIvyScriptManager.class);
  }

  /**
   * Returns the first started manager, in start order, that is an instance of the given type, so a
   * supertype matches the earliest subtype. Returns null if none match.
   */
  @Override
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

  @MAttribute(description = "Version of this instance of Axon Ivy.")
  private String getVersion()
  {
    return Advisor.instance().getVersion().getVersionString(3, 1);
  }

  @MAttribute(description = "Date on which this instance of Axon Ivy version was built.")
  private Date getBuildDate()
  {
    return Advisor.instance().getBuildDate();
  }

  /**
   * Derived from the JVM working directory (user.dir), made absolute, so it reflects where the
   * process was launched.
   */
  @MAttribute(description = "Directory where this instance of Axon Ivy is installed.")
  private String getInstallationDirectory()
  {
    return Path.of(System.getProperty("user.dir")).toAbsolutePath().toString();
  }

  @MAttribute(description = "Is this instance of Axon Ivy running in developer mode.")
  private boolean isDeveloperMode()
  {
    return false;
  }

  @MAttribute(description = "Is this instance of Axon Ivy a release candidate version.")
  private boolean isReleaseCandidate()
  {
    return Advisor.instance().isReleaseCandidate();
  }

  @MAttribute(description = "Is this instance of Axon Ivy a engine (true) or a designer (false).")
  private boolean isServer()
  {
    return EngineMode.isRawEngine();
  }

  @MAttribute(description = "OEM application name of this instance of Axon Ivy.")
  private String getApplicationName()
  {
    return Advisor.instance().getApplicationName();
  }

  @MAttribute(description = "Parameters of the installed licence of this instance of Axon Ivy.")
  private Properties getLicenceParameters()
  {
    return SystemLicence.licence().getParameters();
  }

  /**
   * Exposes the same state object that this server updates during start and stop.
   */
  public ConcurrentServerState state()
  {
    return state;
  }

}
