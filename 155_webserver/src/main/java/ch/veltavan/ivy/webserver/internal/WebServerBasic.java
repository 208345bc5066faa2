/*
 * Runs an embedded Tomcat and serves each application and each security context from its own web
 * context, which is created on demand. start first builds and configures the Tomcat. It then adds
 * an optional redirecting ROOT context, the base ivy context and a designer or system context, and
 * starts Tomcat. After that it reads the session id generator and installs a class-loader provider
 * whose lookups create and start further application contexts lazily. applicationContexts holds
 * the contexts keyed by application name or security context path, and every change to it happens
 * while synchronized on the map. stop undoes start in reverse order. Every context is built
 * through createContext, which applies the same class loader, session, scanning, error-page and
 * cookie setup.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.di.restricted.DiServletConfig;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.ApplicationConstants;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.ISecurityConstants;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.server.GlobalClassLoaderProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.ServiceState;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.exception.ExceptionFilter;
import ch.veltavan.ivy.webserver.internal.filter.ApplicationFilter;
import ch.veltavan.ivy.webserver.internal.filter.IvyCurrentHttpRequestFilter;
import ch.veltavan.ivy.webserver.internal.filter.IvyExecuteAsSystemFilter;
import ch.veltavan.ivy.webserver.internal.filter.LicenceFilter;
import ch.veltavan.ivy.webserver.internal.filter.MaintenanceModeFilter;
import ch.veltavan.ivy.webserver.internal.filter.RemoteClientFilter;
import ch.veltavan.ivy.webserver.internal.filter.SecurityContextFilter;
import ch.veltavan.ivy.webserver.internal.jaxws.IvyWebServiceServlet;
import ch.veltavan.ivy.webserver.internal.process.IvyProcessServlet;
import ch.veltavan.ivy.webserver.internal.rest.RestResourceConfig;
import ch.veltavan.ivy.webserver.internal.rest.api.ApiBrowserConfigServlet;
import ch.veltavan.ivy.webserver.internal.reverse.ReverseProxySetup;
import ch.veltavan.ivy.webserver.internal.servlet.IvyCaseMapServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyContentServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyFileServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyMailServlet;
import ch.veltavan.ivy.webserver.internal.servlet.IvyPageServlet;
import ch.veltavan.ivy.webserver.internal.servlet.OAuth2Servlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultAppHomeServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultEndServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultLoginServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultLogoutServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultStartsServlet;
import ch.veltavan.ivy.webserver.internal.servlet.standard.DefaultTasksServlet;
import ch.veltavan.ivy.webserver.internal.session.ChangeSessionIdAfterLoginExtension;
import ch.veltavan.ivy.webserver.internal.session.IvySessionCookieHelper;
import ch.veltavan.ivy.webserver.internal.session.RemoveSessionFromCacheExtension;
import ch.veltavan.ivy.webserver.internal.session.SessionManager;
import ch.veltavan.ivy.webserver.internal.startup.IvyEngineUnavailableFilter;
import ch.veltavan.ivy.webserver.internal.system.ForwardToEngineInfoPageServlet;
import ch.veltavan.ivy.webserver.internal.system.RedirectToDevWfUiServlet;
import ch.veltavan.ivy.webserver.internal.system.RedirectToSystemServlet;
import ch.veltavan.ivy.webserver.restricted.jsf.IvyFacesConfig;
import ch.veltavan.ivy.webserver.restricted.jsf.IvyRootFacesConfig;
import ch.veltavan.log.Logger;

import com.google.inject.servlet.GuiceFilter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Service;
import org.apache.catalina.SessionIdGenerator;
import org.apache.catalina.Valve;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.loader.WebappClassLoaderBase;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.util.ServerInfo;
import org.apache.catalina.webresources.JarResourceSet;
import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.apache.tomcat.util.http.SameSiteCookies;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.core.runtime.IProgressMonitor;

@Singleton
public class WebServerBasic implements IWebServer
{

  /**
   * Servlet context attribute key under which setAppAndSecurityContext stores the application name
   * of a context; the next key holds the security context name.
   */
  public static final String IVY_APP_NAME_KEY = IApplication.class.getName() + ".Name";
  public static final String IVY_SECURITY_CONTEXT_NAME_KEY = ISecurityContext.class.getName() + ".Name";

  private static final Logger LOGGER = Logger.getPackageLogger(WebServerBasic.class);
  /**
   * Used only for its provider name and algorithm, which createSessionManager copies into every
   * Tomcat session manager.
   */
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  private final WebServerConfiguration config;
  private final IClusterManager clusterManager;
  private final ISecurityManager securityManager;
  private final GlobalClassLoaderProvider globalClassLoaderProvider;
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;
  private final IFileAccess fileAccess;

  private final ISessionExtension changeSessionIdAfterLoginExtension = new ChangeSessionIdAfterLoginExtension();
  private final ISessionExtension removeSessionFromCacheExtension = new RemoveSessionFromCacheExtension();
  private final ISessionExtension cleanupDialogRuntime = new DialogRuntimeManager.DialogRuntimeCleaner();
  /**
   * Shared by application contexts (key: application name) and security contexts (key:
   * ISecurityContext.createContextPath result); the base ivy context and the ROOT context are
   * never stored here.
   */
  private final ConcurrentMap<String, Context> applicationContexts = new ConcurrentHashMap<>();

  /**
   * Set by start and reset to null by stop or by a failed start; getHttpPort copies it to a local
   * before use.
   */
  private IvyTomcat ivyTomcat;
  private ServiceState serviceState = ServiceState.STOPPED;
  /**
   * Taken from the base ivy context once Tomcat has started; stays null until the first successful
   * start.
   */
  private SessionIdGenerator sessionIdGenerator;

  @Inject
  public WebServerBasic(
          WebServerConfiguration config, IClusterManager clusterManager,
          ISecurityManager securityManager,
          GlobalClassLoaderProvider globalClassLoaderProvider,
          IvyWebAppClassLoaderProvider webAppClassLoaderProvider,
          IFileAccess fileAccess)
  {
    this.config = config;
    this.clusterManager = clusterManager;
    this.securityManager = securityManager;
    this.globalClassLoaderProvider = globalClassLoaderProvider;
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
    this.fileAccess = fileAccess;
  }

  /**
   * Only a STOPPED server is built; in any other state this only re-registers the HTTP ports of
   * the existing Tomcat.
   */
  public void start(IProgressMonitor monitor)
  {
    if (serviceState == ServiceState.STOPPED)
    {
      // STARTING is set before anything is built, so a second call made during startup skips the
      // build block.
      serviceState = ServiceState.STARTING;
      try
      {
        // Contexts created before ivyTomcat.start are started together with Tomcat; contexts
        // created later are started explicitly by start(Context).
        ivyTomcat = createAndConfigureTomcat();
        createRootContextIfNeeded(ivyTomcat);
        Context ivyContext = createIvyContext(ivyTomcat, globalClassLoaderProvider.get(), config.getValvesToAdd());
        createDesignerOrSystemContext();

        ivyTomcat.start();
        // Read only after ivyTomcat.start, once the context's session manager has been started.
        sessionIdGenerator = ivyContext.getManager().getSessionIdGenerator();

        // From here on, a class-loader lookup for an application can create and start that
        // application's context.
        webAppClassLoaderProvider.setClassLoaderProvider(new AppClassLoaderProvider(this));
        // The default security context always gets its web context at startup;
        // getOrCreateSecurityContext ignores the name "system".
        getOrCreateSecurityContext("default");
        // stop removes these three extensions in the reverse order.
        securityManager.addSessionExtension(changeSessionIdAfterLoginExtension);
        securityManager.addSessionExtension(removeSessionFromCacheExtension);
        securityManager.addSessionExtension(cleanupDialogRuntime);
      }
      catch (LifecycleException ex)
      {
        // State goes back to STOPPED so that a later start call builds a new Tomcat.
        serviceState = ServiceState.STOPPED;
        throw new ServiceException(
                "The internal web server can not be started."
                + " Possibly another process is already listening to the ivy server HTTP port"
                + " or the web.xml/context.xml is invalid.", ex);
      }
      catch (Exception ex)
      {
        serviceState = ServiceState.STOPPED;
        // Tears down what was built; a failure while stopping is attached to ex as suppressed, so
        // ex is still the cause of the ServiceException.
        stopTomcatAfterFailedStart(ex);
        throw new ServiceException(ex);
      }
      // Reached only when every step above succeeded.
      serviceState = ServiceState.RUNNING;
    }
    // Runs on every call, including when the server was already running.
    registerServerPorts(ivyTomcat);
  }

  /**
   * Undoes a partly finished start and leaves the fields as a stopped server has them. The
   * provider is cleared first, so no new application context can be created against a Tomcat that
   * is being stopped. The finally block resets the fields and the map even if stop throws.
   */
  private void stopTomcatAfterFailedStart(Exception cause)
  {
    webAppClassLoaderProvider.setClassLoaderProvider(null);
    try
    {
      if (ivyTomcat != null)
      {
        ivyTomcat.stop();
      }
    }
    catch (RuntimeException stopEx)
    {
      cause.addSuppressed(stopEx);
    }
    finally
    {
      synchronized (applicationContexts)
      {
        applicationContexts.clear();
      }
      ivyTomcat = null;
      sessionIdGenerator = null;
    }
  }

  /**
   * A raw engine gets the "system" application in the "system" security context; otherwise the
   * "designer" application runs in the "default" security context. The context is stored under its
   * application name, so a later getOrCreateAppContext returns it instead of building a second
   * one, and it is started together with Tomcat.
   */
  private void createDesignerOrSystemContext()
  {
    String coreAppName = EngineMode.isRawEngine() ? "system" : "designer";
    String securityContextName = EngineMode.isRawEngine() ? "system" : "default";
    Context coreContext = createAppContext(coreAppName, securityContextName);
    synchronized (applicationContexts)
    {
      applicationContexts.put(coreAppName, coreContext);
    }
  }

  /**
   * Connects the application class-loader registry to this server. getClassLoader returns the
   * webapp class loader of an application's context and creates that context on first use.
   * getApplicationOf maps a webapp class loader back to its application.
   */
  private static class AppClassLoaderProvider implements IvyWebAppClassLoaderProvider.ClassLoaderProvider
  {
    private final WebServerBasic webServerBasic;

    private AppClassLoaderProvider(WebServerBasic webServerBasic)
    {
      this.webServerBasic = webServerBasic;
    }

    public ClassLoader getClassLoader(IApplication app)
    {
      Context context = webServerBasic.getOrCreateAppContext(app);
      if (context != null)
      {
        return context.getLoader().getClassLoader();
      }
      return null;
    }

    public Optional<IApplication> getApplicationOf(ClassLoader classLoader)
    {
      // Only Tomcat webapp class loaders carry a context name; any other loader yields empty.
      if (classLoader instanceof WebappClassLoaderBase)
      {
        WebappClassLoaderBase webAppCl = (WebappClassLoaderBase) classLoader;
        String contextName = webAppCl.getContextName();
        String applicationName = toApplicationName(contextName);
        return IApplicationRepository.instance().findByName(applicationName);
      }
      return Optional.empty();
    }

    /**
     * Tomcat context names write '/' in nested paths as '#' and put '##' before a version. For
     * example "base#app##3" becomes "base#app" and then "app", and "app" stays "app".
     */
    private static String toApplicationName(String contextName)
    {
      String applicationName = StringUtils.substringBefore(contextName, "##");
      if (StringUtils.contains(applicationName, "#"))
      {
        applicationName = StringUtils.substringAfterLast(applicationName, "#");
      }
      return applicationName;
    }

    public void stop(IApplication app)
    {
      webServerBasic.stopAndRemoveAppContext(app);
    }
  }

  /**
   * Builds and starts the application's context on first request; callers that arrive at the same
   * time wait on the map's lock and then receive the same instance.
   */
  @Override
  public Context getOrCreateAppContext(IApplication app)
  {
    ISecurityContext securityContext = app.getSecurityContext();
    Context context;
    synchronized (applicationContexts)
    {
      context = applicationContexts.computeIfAbsent(app.getName(),
              k -> createAndStartAppContext(app, securityContext));
      // Called after computeIfAbsent has returned rather than inside its mapping function, because
      // a ConcurrentHashMap must not be changed from within its own mapping function; the nested
      // synchronized block re-enters the lock that is already held.
      getOrCreateSecurityContext(securityContext.getName());
    }
    return context;
  }

  /**
   * Does nothing for an application that has no context. The entry is removed before stopping, so
   * it is gone even if stop or destroy fails; that failure is rethrown unchecked.
   */
  public void stopAndRemoveAppContext(IApplication app)
  {
    synchronized (applicationContexts)
    {
      Context appContext = applicationContexts.remove(app.getName());
      if (appContext != null)
      {
        try
        {
          appContext.stop();
          appContext.destroy();
        }
        catch (Exception ex)
        {
          throw new RuntimeException("Could not stop context '" + appContext + "'", ex);
        }
      }
    }
  }

  /**
   * Started right away because this runs lazily while Tomcat is already running. If start throws,
   * computeIfAbsent stores no entry.
   */
  private Context createAndStartAppContext(IApplication app, ISecurityContext securityContext)
  {
    Context context = createAppContext(app, securityContext);
    start(context);
    return context;
  }

  private Context createAppContext(IApplication app, ISecurityContext securityContext)
  {
    return createAppContext(app.getName(), securityContext.getName(), getAppSpecificContextRootDir(app));
  }

  /**
   * The application's own "webapp" directory is used only when it contains WEB-INF. Otherwise, and
   * for applications that are not IApplicationInternal, the result is null and createContext falls
   * back to the shared "ivy" webapp directory.
   */
  private Path getAppSpecificContextRootDir(IApplication app)
  {
    if (app instanceof IApplicationInternal) {
      Path webappDir = ((IApplicationInternal)app).getDirectory().resolve("webapp");
      Path webInfDir = webappDir.resolve("WEB-INF");
      if (Files.isDirectory(webInfDir))
      {
        return webappDir;
      }
    }
    return null;
  }

  private Context createAppContext(String appName, String securityContextName)
  {
    return createAppContext(appName, securityContextName, null);
  }

  private Context createAppContext(String appName, String securityContextName, Path contextRootDir)
  {
    // The URL path comes from the application name, for example the path under which the designer
    // or system application is served.
    String contextPath = ApplicationConstants.baseContextPath(appName);
    Context context = createContext(ivyTomcat, contextPath, contextRootDir, globalClassLoaderProvider.get(), config.getValvesToAdd());
    setAppAndSecurityContext(context, appName, securityContextName);
    configureIvyWebApplication(context);
    return context;
  }

  /**
   * Makes sure a web context exists for the security context, built once and cached in
   * applicationContexts under its context path.
   */
  private void getOrCreateSecurityContext(String securityContextName)
  {
    if ("system".equals(securityContextName))
    {
      // the system security context gets no own web context
      return;
    }

    String securityContextPath = ISecurityContext.createContextPath(securityContextName);
    synchronized (applicationContexts)
    {
      applicationContexts.computeIfAbsent(securityContextPath,
              key -> createAndStartSecurityContext(securityContextPath, securityContextName));
    }
  }

  /**
   * Every caller runs after ivyTomcat.start, so the context is started here. Jars of the
   * "workflow" webapp directory are mounted as libraries, if that directory exists.
   */
  private Context createAndStartSecurityContext(String contextName, String securityContextName)
  {
    String contextPath = ISecurityConstants.baseContextPath(contextName);
    Context context = createContext(ivyTomcat, contextPath, globalClassLoaderProvider.get(), config.getValvesToAdd());
    Path dir = WebServerDirectoryHelper.getWebappsPath("workflow");
    addFolderWithJar(context, dir);
    setSecurityContext(context, securityContextName);
    configureIvyWebApplicationForSecurityContext(context);
    start(context);
    return context;
  }

  private static void setAppAndSecurityContext(Context context, String appName, String securityContextName)
  {
    context.getServletContext().setAttribute(IVY_APP_NAME_KEY, appName);
    setSecurityContext(context, securityContextName);
  }

  private static void setSecurityContext(Context context, String securityContextName)
  {
    context.getServletContext().setAttribute(IVY_SECURITY_CONTEXT_NAME_KEY, securityContextName);
  }

  /**
   * A LifecycleException is logged with the elapsed milliseconds and rethrown as a
   * RuntimeException. When this runs inside computeIfAbsent, that exception leaves no map entry
   * behind.
   */
  private static void start(Context context)
  {
    long startTime = System.currentTimeMillis();
    LOGGER.info("Start context {0}", context);
    try
    {
      context.start();
      long timeToStartContext = System.currentTimeMillis() - startTime;
      LOGGER.info("Context {0} started [{1,number,#}ms]", context, timeToStartContext);
    }
    catch (LifecycleException ex)
    {
      long timeToStartContext = System.currentTimeMillis() - startTime;
      LOGGER.error("Failed to start context {0} [{1,number,#}ms]", ex, context, timeToStartContext);
      throw new RuntimeException("Could not start context '" + context + "'", ex);
    }
  }

  /**
   * Filters and servlets are registered on the configurator in the order written. Which extra
   * servlets and resources are added depends on whether the context belongs to the system or the
   * designer application, and on the engine mode.
   */
  private static void configureIvyWebApplication(Context context)
  {
    context.addServletContainerInitializer(new IvyExtensionServletContainerInitializer(), Set.of());

    WebApplicationConfigurator cfg = new WebApplicationConfigurator(context);
    configureGlobalFilters(cfg, false);
    IvyContentServlet.configure(cfg);
    IvyPageServlet.configure(cfg);
    IvyProcessServlet.configure(cfg);
    IvyFileServlet.configure(cfg);
    IvyCaseMapServlet.configure(cfg);
    RestResourceConfig.configureServlet(cfg);
    IvyWebServiceServlet.configure(cfg);

    // For example, on an engine that is not raw, the "designer" application gets designer
    // resources, the default servlets and the API browser, but no engine info page.
    if (EngineMode.isRawEngine() && cfg.isSystemApp())
    {
      ForwardToEngineInfoPageServlet.configure(cfg);
      addMailResources(context);
      addSystemResources(context);
    }

    if (cfg.isDesignerApp())
    {
      addDesignerResources(context);
    }

    // Every application except the system application gets the default home, end, starts and tasks
    // pages.
    if (!cfg.isSystemApp())
    {
      DefaultAppHomeServlet.configure(cfg);
      DefaultEndServlet.configure(cfg);
      DefaultStartsServlet.configure(cfg);
      DefaultTasksServlet.configure(cfg);
    }

    if (cfg.isDesignerApp() || cfg.isSystemApp())
    {
      addSwaggerUi(context, cfg);
    }

    // Added to every application context regardless of the branches above.
    DefaultLoginServlet.configure(cfg);
    DefaultLogoutServlet.configure(cfg);

    IvyFacesConfig.configure(cfg);

    configureIvySessionManager(cfg);
  }

  /**
   * Registers the API browser configuration servlet and mounts the jars of the "api-browser"
   * webapp directory, if it exists.
   */
  private static void addSwaggerUi(Context context, WebApplicationConfigurator cfg)
  {
    ApiBrowserConfigServlet.configureServlet(cfg);
    Path dir = WebServerDirectoryHelper.getWebappsPath("api-browser");
    addFolderWithJar(context, dir);
  }

  /**
   * Security-context web apps get no process, page, file or REST servlets. They get only the
   * filter chain, faces, a redirect to the workflow UI, the session listener and mail resources.
   */
  private static void configureIvyWebApplicationForSecurityContext(Context context)
  {
    WebApplicationConfigurator cfg = new WebApplicationConfigurator(context);
    configureGlobalFiltersForSecurityContext(cfg);
    IvyFacesConfig.configure(cfg);

    RedirectToDevWfUiServlet.configure(cfg);

    configureIvySessionManager(cfg);
    IvyMailServlet.configure(cfg);
    addMailResources(context);
  }

  /**
   * Same chain as configureGlobalFilters for an application context, without MaintenanceModeFilter
   * and ApplicationFilter.
   */
  private static void configureGlobalFiltersForSecurityContext(WebApplicationConfigurator cfg)
  {
    configureGlobalGuiceFilters(cfg);
    configureGlobalDefaultFilter(cfg);
    cfg.addGlobalFilter(IvyEngineUnavailableFilter.class);
    cfg.addGlobalFilter(ExceptionFilter.class);
    if (EngineMode.isAnyOf(EngineMode.STANDARD, EngineMode.ENTERPRISE))
    {
      cfg.addGlobalFilter(LicenceFilter.class);
    }
    cfg.addGlobalFilter(SecurityContextFilter.class);
  }

  private static void configureIvySessionManager(WebApplicationConfigurator cfg)
  {
    cfg.addApplicationListener(SessionManager.class);
  }

  /**
   * rootContext is true only for the base ivy context. There, MaintenanceModeFilter is added in
   * maintenance mode, and ApplicationFilter and SecurityContextFilter are left out. LicenceFilter
   * is added only in STANDARD or ENTERPRISE mode.
   */
  private static void configureGlobalFilters(WebApplicationConfigurator cfg, boolean rootContext)
  {
    configureGlobalGuiceFilters(cfg);
    configureGlobalDefaultFilter(cfg);
    cfg.addGlobalFilter(IvyEngineUnavailableFilter.class);
    if (rootContext && EngineMode.is(EngineMode.MAINTENANCE))
    {
      cfg.addGlobalFilter(MaintenanceModeFilter.class);
    }
    cfg.addGlobalFilter(ExceptionFilter.class);
    if (EngineMode.isAnyOf(EngineMode.STANDARD, EngineMode.ENTERPRISE))
    {
      cfg.addGlobalFilter(LicenceFilter.class);
    }
    if (!rootContext)
    {
      // ApplicationFilter is registered for every dispatcher type, so forwards, includes, errors
      // and async dispatches also pass through it, not only direct requests.
      cfg.addGlobalFilter(ApplicationFilter.class, EnumSet.allOf(DispatcherType.class));
      cfg.addGlobalFilter(SecurityContextFilter.class);
    }
  }

  /**
   * Adds the Guice filter first, so it precedes every other global filter, together with its
   * dependency-injection servlet listener.
   */
  private static void configureGlobalGuiceFilters(WebApplicationConfigurator cfg)
  {
    cfg.addGlobalFilter(GuiceFilter.class);
    cfg.addApplicationListener(DiServletConfig.class);
  }

  /**
   * The reverse proxy setup is added before the performance, execute-as-system, current-request
   * and remote-client filters.
   */
  private static void configureGlobalDefaultFilter(WebApplicationConfigurator cfg)
  {
    new ReverseProxySetup(cfg).add();
    cfg.addGlobalFilter(PerformanceLogFilter.class);
    cfg.addGlobalFilter(IvyExecuteAsSystemFilter.class);
    cfg.addGlobalFilter(IvyCurrentHttpRequestFilter.class);
    cfg.addGlobalFilter(RemoteClientFilter.class);
  }

  /**
   * Each connector that is not AJP and has scheme "http" reports its port to the resolver, in the
   * order getConnectors returns them.
   */
  private static void registerServerPorts(IvyTomcat ivyTomcat)
  {
    for (Connector connector : ivyTomcat.getConnectors())
    {
      if (!StringUtils.startsWithIgnoreCase(connector.getProtocol(), "AJP")
              && "http".equals(connector.getScheme()))
      {
        EngineUriResolver.instance().httpPort(connector.getPort());
      }
    }
  }

  /**
   * Paths for the webapps folder, the global context.xml and web.xml, and the work directory are
   * gathered here. The work directory is whatever fileAccess returns for an empty temp file name.
   */
  private IvyTomcat createAndConfigureTomcat() throws Exception
  {
    Path webappsDir = WebServerDirectoryHelper.getWebAppsDir().toPath();
    Path globalContextXml = fileAccess.getConfigurationFile("context.xml").toPath();
    Path globalWebXml = fileAccess.getConfigurationFile("web.xml").toPath();
    Path workDir = fileAccess.getTempFile("").toPath();

    return IvyTomcat.create()
            .webappsDir(webappsDir)
            .globalContextXml(globalContextXml)
            .globalWebXml(globalWebXml)
            .workDir(workDir)
            .parentClassLoader(globalClassLoaderProvider.get())
            .jvmRoute(getJvmRoute())
            .config(config)
            .toIvyTomcat();
  }

  /**
   * Tomcat appends jvmRoute to session ids, so a load balancer can send a session back to its
   * cluster node. Outside a cluster the route is null.
   */
  private String getJvmRoute()
  {
    if (clusterManager.isClusterServer())
    {
      return clusterManager.getLocalClusterNode().getJvmRouteName();
    }
    return null;
  }

  /**
   * The base ivy context is served at the bare base context path. When embedded in the designer it
   * is marked as the designer application in the default security context; otherwise as the system
   * application in the system security context. It uses the root filter chain, root redirects,
   * root faces config and the OAuth2 servlet.
   */
  private static Context createIvyContext(IvyTomcat ivyTomcat, ClassLoader parentClassLoader, Collection<Valve> valves)
  {
    String contextPath = ApplicationConstants.baseContextPath();
    Context ivyContext = createContext(ivyTomcat, contextPath, parentClassLoader, valves);

    String appName = EngineMode.isEmbeddedInDesigner() ? "designer" : "system";
    String securityContextName = EngineMode.isEmbeddedInDesigner() ? "default" : "system";
    setAppAndSecurityContext(ivyContext, appName, securityContextName);

    WebApplicationConfigurator cfg = new WebApplicationConfigurator(ivyContext);
    configureGlobalFilters(cfg, true);
    configureRootRedirectToSystemOrDesigner(cfg);
    IvyRootFacesConfig.configure(cfg);
    OAuth2Servlet.configure(cfg);
    return ivyContext;
  }

  /**
   * A raw engine redirects to the system application; any other mode redirects to the developer
   * workflow UI.
   */
  private static void configureRootRedirectToSystemOrDesigner(WebApplicationConfigurator cfg)
  {
    if (EngineMode.isRawEngine())
    {
      RedirectToSystemServlet.configure(cfg);
    }
    else
    {
      RedirectToDevWfUiServlet.configure(cfg);
    }
  }

  private static Context createContext(IvyTomcat ivyTomcat, String contextPath, ClassLoader parentClassLoader, Collection<Valve> valves)
  {
    return createContext(ivyTomcat, contextPath, null, parentClassLoader, valves);
  }

  /**
   * Shared setup for every context except ROOT. The root directory defaults to the shared "ivy"
   * webapp folder, and each valve of the collection is appended to the context pipeline.
   */
  private static Context createContext(IvyTomcat ivyTomcat, String contextPath, Path contextRootDir, ClassLoader parentClassLoader, Collection<Valve> valves)
  {
    if (contextRootDir == null)
    {
      contextRootDir = WebServerDirectoryHelper.getWebappsPath("ivy");
    }
    Context context = ivyTomcat.createWebAppContext(contextPath, contextRootDir);
    context.setParentClassLoader(parentClassLoader);
    context.setManager(createSessionManager());
    context.setJarScanner(createJarScanner());
    for (Valve valve : valves)
    {
      context.getPipeline().addValve(valve);
    }
    setupErrorPage(context);
    setupUnavailableErrorPage(context);
    setupCookieProcessor(context);
    // Runs after contextRootDir has been resolved, since the patch jar is looked up under that
    // directory.
    ensurePrimefacesPatchesAreLoaded(context, contextRootDir);
    // The global context.xml serves as default, and the webapp's own META-INF/context.xml, if
    // present, is set as the context's config file.
    setGlobalConfigFileOfContext(context, ivyTomcat.getGlobalContextXml());
    setConfigFileOfContext(context, contextRootDir);
    addAdditionalLibs(context);
    IvySessionCookieHelper.addListener(context);

    return context;
  }

  /**
   * When WEB-INF/lib/ivy-primefaces.jar exists, its contents are mounted again as pre-resources at
   * /WEB-INF/classes. Tomcat searches pre-resources before the webapp's own resources, so these
   * classes take precedence over same-named classes from other jars.
   */
  private static void ensurePrimefacesPatchesAreLoaded(Context context, Path contextRootDir)
  {
    Path ivyPrimefacesPatchesJar = contextRootDir.resolve("WEB-INF").resolve("lib").resolve("ivy-primefaces.jar");
    if (Files.exists(ivyPrimefacesPatchesJar))
    {
      String ivyPrimefacesPatchesJarPath = ivyPrimefacesPatchesJar.toString();

      JarResourceSet resource = new JarResourceSet();
      resource.setBase(ivyPrimefacesPatchesJarPath);
      resource.setWebAppMount("/WEB-INF/classes");
      context.getResources().addPreResources(resource);
    }
  }

  /**
   * Each additional library folder is mounted as /WEB-INF/classes, so its class files load like
   * the webapp's own classes.
   */
  private static void addAdditionalLibs(Context context)
  {
    Collection<Path> additionalWebappsLibs = WebServerDirectoryHelper.getAddidionalWebappsLibs();
    for (Path lib : additionalWebappsLibs)
    {
      addFolderWithClasses(context, lib);
    }
  }

  /**
   * A null or missing path is skipped silently. Otherwise the folder is mounted as pre-resources
   * at /WEB-INF/lib, so each jar in it is treated as a webapp library. A malformed URL becomes a
   * RuntimeException.
   */
  private static void addFolderWithJar(Context context, Path path)
  {
    if (path == null || !Files.exists(path))
    {
      return;
    }
    try
    {
      String webAppMount = "/WEB-INF/lib";
      URL url = path.toUri().toURL();

      context.getResources().createWebResourceSet(
              WebResourceRoot.ResourceSetType.PRE,
              webAppMount,
              url,
              "/");
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException("could not register web resources for '" + path + "'", ex);
    }
  }

  /**
   * Like addFolderWithJar, but mounts the folder at /WEB-INF/classes and has no null check on the
   * path.
   */
  private static void addFolderWithClasses(Context context, Path path)
  {
    if (!Files.exists(path))
    {
      return;
    }
    try
    {
      String webAppMount = "/WEB-INF/classes";
      URL url = path.toUri().toURL();

      context.getResources().createWebResourceSet(
              WebResourceRoot.ResourceSetType.PRE,
              webAppMount,
              url,
              "/");
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException("could not register web resources for '" + path + "'", ex);
    }
  }

  /**
   * The "system", "mail" and "designer" webapp folders are mounted at the context root as
   * RESOURCE_JAR sets. Tomcat consults those after the webapp's main resources, so a file in the
   * webapp itself wins.
   */
  private static void addSystemResources(Context context)
  {
    addWebResources(context, WebResourceRoot.ResourceSetType.RESOURCE_JAR,
            WebServerDirectoryHelper.getWebappsPath("system"));
  }

  private static void addMailResources(Context context)
  {
    addWebResources(context, WebResourceRoot.ResourceSetType.RESOURCE_JAR,
            WebServerDirectoryHelper.getWebappsPath("mail"));
  }

  private static void addDesignerResources(Context context)
  {
    addWebResources(context, WebResourceRoot.ResourceSetType.RESOURCE_JAR, WebServerDirectoryHelper.getWebappsPath("designer"));
  }

  /**
   * A missing folder is skipped without a log entry, and a malformed URL becomes a
   * RuntimeException.
   */
  private static void addWebResources(Context context, WebResourceRoot.ResourceSetType type, Path path)
  {
    if (!Files.exists(path))
    {
      return;
    }
    try
    {
      URL url = path.toUri().toURL();
      context.getResources().createWebResourceSet(type,
              "/",
              url,
              "/");
    }
    catch (MalformedURLException ex)
    {
      throw new RuntimeException("could not register web resources for '" + path + "'", ex);
    }
  }

  /**
   * Creates a dummy ROOT context when the application context is not the root context.
   * When accessing the base URL http://server:port/ivy we want to redirect to the Wf UI or system app link.
   *
   * @param ivyTomcat the tomcat to configure
   */
  private static void createRootContextIfNeeded(IvyTomcat ivyTomcat)
  {
    // A blank base context name means the ivy context is itself served at "/".
    if (StringUtils.isBlank(ApplicationConstants.baseContextName()))
    {
      return; // root context is the ivy context itself
    }
    // The ROOT folder is created if needed; a failure is only logged. The context then gets only a
    // session manager, a jar scanner, the cookie processor and redirect servlets, with no filters
    // or error pages.
    Path root = ivyTomcat.getWebappsDir().resolve("ROOT");
    createDirectories(root);
    Context context = ivyTomcat.createWebAppContext("", root);
    context.setManager(createSessionManager());
    StandardJarScanner jarScanner = createJarScanner();
    jarScanner.setScanAllDirectories(false);
    context.setJarScanner(jarScanner);
    setupCookieProcessor(context);
    configureRootRedirectToSystemOrDesigner(new WebApplicationConfigurator(context));
  }

  /**
   * An IOException is logged and not rethrown, so startup continues.
   */
  private static void createDirectories(Path path)
  {
    try
    {
      Files.createDirectories(path);
    }
    catch (IOException ex)
    {
      LOGGER.error("Could not create directory", ex);
    }
  }

  /**
   * An error page with neither an error code nor an exception type is the context's default error
   * page, so any error that has no more specific page is shown by this xhtml.
   */
  private static void setupErrorPage(Context context)
  {
    final ErrorPage ivyErrorPage = new ErrorPage();
    ivyErrorPage.setLocation("/faces/ivy-error-page.xhtml");
    context.addErrorPage(ivyErrorPage);
  }

  /**
   * A 503 response gets its own page, which takes precedence over the default page for that
   * status.
   */
  private static void setupUnavailableErrorPage(Context context)
  {
    final ErrorPage ivyEngineUnavailablePage = new ErrorPage();
    ivyEngineUnavailablePage.setErrorCode(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
    ivyEngineUnavailablePage.setLocation("/faces/ivy-engine-unavailable.xhtml");
    context.addErrorPage(ivyEngineUnavailablePage);
  }

  /**
   * Cookies written by the context, including the session cookie, get SameSite=Lax unless they set
   * a SameSite value themselves.
   */
  private static void setupCookieProcessor(Context context)
  {
    Rfc6265CookieProcessor cookieProcessor = new Rfc6265CookieProcessor();
    cookieProcessor.setSameSiteCookies(SameSiteCookies.LAX.toString());
    context.setCookieProcessor(cookieProcessor);
  }

  /**
   * Uses the provide global context.xml to configure the ivy application context
   *
   * @param context the ivy context to configure
   * @param globalContextXml a context.xml file that is applied globally on this application.
   */
  private static void setGlobalConfigFileOfContext(Context context, Path globalContextXml)
  {
    // When the file is missing, Tomcat's own default context.xml applies. Only a StandardContext
    // can take a default context XML, so other Context types are left unchanged.
    if (!Files.exists(globalContextXml))
    {
      return;
    }
    if (context instanceof StandardContext)
    {
      StandardContext standardContext = (StandardContext) context;
      standardContext.setDefaultContextXml(globalContextXml.toAbsolutePath().toString());
    }
  }

  /**
   * Uses the META-INF/context.xml of the expanded webapp to configure the ivy application context
   *
   * @param context the ivy context to configure
   * @param contextRootDir the webapp base directory
   */
  private static void setConfigFileOfContext(Context context, Path contextRootDir)
  {
    // A missing file is only logged at debug level, and a malformed URL is logged as an error;
    // neither stops context creation.
    Path contextConfigFile = contextRootDir.resolve("META-INF/context.xml");
    if (!Files.exists(contextConfigFile))
    {
      LOGGER.debug("Did not set config file of ivy context because file does not exist: ''{0}''", contextConfigFile);
      return;
    }
    try
    {
      context.setConfigFile(contextConfigFile.toUri().toURL());
      LOGGER.debug("Set config file of ivy context to ''{0}''", contextConfigFile);
    }
    catch (MalformedURLException ex)
    {
      LOGGER.error("Could not set config file of ivy context to ''{0}''", ex, contextConfigFile);
    }
  }

  /**
   * The scanner looks only at the webapp's own jars: no classpath, no exploded directories and no
   * manifest Class-Path entries. TLD scanning stays on, while the two listed jar patterns are
   * skipped for pluggability scanning of annotations and web fragments.
   */
  private static StandardJarScanner createJarScanner()
  {
    StandardJarScanner jarScanner = new StandardJarScanner();
    jarScanner.setScanClassPath(false);
    jarScanner.setScanAllDirectories(false);
    jarScanner.setScanManifest(false);

    StandardJarScanFilter filter = new StandardJarScanFilter();
    filter.setDefaultTldScan(true);
    filter.setPluggabilitySkip("barcode4j-light-*.jar,cglib-*.jar");
    jarScanner.setJarScanFilter(filter);
    return jarScanner;
  }

  /**
   * A null pathname turns off session persistence, so sessions do not survive a restart. Session
   * ids use the same secure random provider and algorithm as SECURE_RANDOM.
   */
  private static StandardManager createSessionManager()
  {
    StandardManager manager = new StandardManager();
    manager.setPathname(null); // don't store Sessions to disk
    manager.setSecureRandomProvider(SECURE_RANDOM.getProvider().getName());
    manager.setSecureRandomAlgorithm(SECURE_RANDOM.getAlgorithm());
    return manager;
  }

  /**
   * Only a RUNNING server is stopped, and every other state is ignored. Session extensions are
   * removed in the reverse order of start, and the provider is cleared so no new contexts are
   * created during shutdown.
   */
  public void stop(IProgressMonitor monitor)
  {
    if (serviceState == ServiceState.RUNNING)
    {
      serviceState = ServiceState.STOPPING;
      securityManager.removeSessionExtension(cleanupDialogRuntime);
      securityManager.removeSessionExtension(removeSessionFromCacheExtension);
      securityManager.removeSessionExtension(changeSessionIdAfterLoginExtension);
      webAppClassLoaderProvider.setClassLoaderProvider(null);
      try
      {
        ivyTomcat.stop();
        synchronized (applicationContexts)
        {
          // The map is cleared only when Tomcat stopped without throwing.
          applicationContexts.clear();
        }
      }
      catch (RuntimeException ex)
      {
        LOGGER.error("Could not stop tomcat", ex);
        throw ex;
      }
      finally
      {
        // Runs even when stop throws, so the server always ends up STOPPED with no Tomcat;
        // sessionIdGenerator keeps its last value.
        ivyTomcat = null;
        serviceState = ServiceState.STOPPED;
      }
    }
  }

  /**
   * halt and proceed do nothing; the server only moves between the states set in start and stop.
   */
  public void halt()
  {
    // not supported
  }

  public void proceed()
  {
    // not supported
  }

  public ServiceState getServiceState()
  {
    return serviceState;
  }

  public String getId()
  {
    return "Web Server with Ivy server";
  }

  public String getDescription()
  {
    return "Internal Tomcat Web Server with Ivy Server";
  }

  /**
   * Returns null for every adapter type.
   */
  public <T> T getAdapter(Class<T> adapter)
  {
    return null;
  }

  @Override
  public int getHttpPort()
  {
    // Copied to a local so that a concurrent stop, which sets the field to null, cannot cause a
    // null dereference between the check and the loop.
    IvyTomcat tomcat = ivyTomcat;
    if (tomcat != null)
    {
      // Returns the first connector with scheme "http" in connector order; AJP is not excluded
      // here. Returns -1 when stopped or when no such connector exists.
      for (Connector connector : tomcat.getConnectors())
      {
        if ("http".equals(connector.getScheme()))
        {
          return connector.getPort();
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * Matches only connectors whose protocol handler is the AJP NIO class, and returns -1 when there
   * is none. Needs a running server, because it reads the field directly.
   */
  public int getAjpPort()
  {
    return Arrays.stream(ivyTomcat.getConnectors())
            .filter(connector -> "org.apache.coyote.ajp.AjpNioProtocol".equals(connector.getProtocolHandlerClassName()))
            .findAny().map(Connector::getPort).orElse(-1);
  }

  /**
   * Valid only while running, since ivyTomcat is null when stopped.
   */
  public Service getTomcatService()
  {
    return ivyTomcat.getTomcat().getService();
  }

  /**
   * Includes the embedded Tomcat's server info string.
   */
  public String getName()
  {
    return "Web Server (" + ServerInfo.getServerInfo() + ")";
  }

  /**
   * Null before the first successful start and after a failed start.
   */
  @Override
  public SessionIdGenerator getSessionIdGenerator()
  {
    return sessionIdGenerator;
  }
}
