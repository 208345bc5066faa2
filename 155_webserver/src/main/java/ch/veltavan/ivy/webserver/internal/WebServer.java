/*
 * Runs the embedded Tomcat for the engine. start builds an IvyTomcat from the config and work
 * directories and the cluster JVM route, creates the ContextRepository and the base contexts,
 * starts Tomcat, and then opens a web context for each security context. It then installs the app
 * class loader provider and the session extensions, and records the HTTP port. Applications get or
 * drop their contexts through the repository afterwards. ivyTomcat and contextRepository are
 * assigned only in start, so every other method relies on start having run. stop undoes the
 * registrations in reverse.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.dialog.execution.DialogRuntimeManager;
import ch.veltavan.ivy.htmldialog.request.IServerPortResolver;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.scripting.GlobalClassLoaderProvider;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.ISessionExtension;
import ch.veltavan.ivy.security.context.BaseUrlPath;
import ch.veltavan.ivy.security.context.SecurityContextUrlPath;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.context.ContextRepository;
import ch.veltavan.ivy.webserver.internal.session.ChangeSessionIdAfterLoginExtension;
import ch.veltavan.ivy.webserver.internal.session.RemoveSessionFromCacheExtension;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Service;
import org.apache.catalina.SessionIdGenerator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.util.ServerInfo;
import org.apache.commons.lang3.StringUtils;

/**
 * The server must only know:
 *   1. The HTTP-Port on which it should listen
 *   2. The context it must provide (the real name of a security context)
 *   
 * It starts/stops a web-context dependent from the context it self.
 *   
 * It has no knowledge of:
 *   1. The application
 *   2. The systems
 */
@SuppressWarnings("restriction")
@Singleton
@StartAfter(IApplicationConfigurationManager.class)
public class WebServer implements IWebServer
{
  private final WebServerConfiguration config;
  private final IClusterManager clusterManager;
  private final ISecurityManager securityManager;
  private final GlobalClassLoaderProvider globalClassLoaderProvider;
  private final IvyWebAppClassLoaderProvider webAppClassLoaderProvider;
  private final IFileAccess fileAccess;
  /**
   * The same three extension instances are registered with the security manager in start and
   * removed in stop, so they are created once in the constructor.
   */
  private final List<ISessionExtension> sessionExtensions = new ArrayList<>();

  /**
   * Null before start and after stop; stop uses this to return early.
   */
  private IvyTomcat ivyTomcat;
  /**
   * Replaced on every start; stop only clears it, so lookups after stop still reach the emptied
   * repository.
   */
  private ContextRepository contextRepository;
  private final ServerPortResolver serverPortResolver = new ServerPortResolver();

  @Inject
  public WebServer(WebServerConfiguration config, IClusterManager clusterManager, ISecurityManager securityManager,
          GlobalClassLoaderProvider globalClassLoaderProvider, IvyWebAppClassLoaderProvider webAppClassLoaderProvider,
          IFileAccess fileAccess)
  {
    this.config = config;
    this.clusterManager = clusterManager;
    this.securityManager = securityManager;
    this.globalClassLoaderProvider = globalClassLoaderProvider;
    this.webAppClassLoaderProvider = webAppClassLoaderProvider;
    this.fileAccess = fileAccess;
    this.sessionExtensions.add(new ChangeSessionIdAfterLoginExtension());
    this.sessionExtensions.add(new RemoveSessionFromCacheExtension());
    this.sessionExtensions.add(new DialogRuntimeManager.DialogRuntimeCleaner());
  }
  
  public void start()
  {
    try
    {
      ivyTomcat = createTomcat();
      
      // The repository needs the created Tomcat, so it is built after createTomcat and before any
      // context is added.
      contextRepository = new ContextRepository(ivyTomcat, globalClassLoaderProvider.get(), config);
      
      if (StringUtils.isNotBlank(BaseUrlPath.BASE_CONTEXT_NAME))
      {
        // Registers the base context under the empty path, which is the root context.
        contextRepository.create().context("", "").forBase();
      }
      
      if (StringUtils.isNotBlank(SecurityContextUrlPath.toName("default")))
      {
        // Registers a second base context under BASE_CONTEXT_PATH.
        contextRepository.create().context(BaseUrlPath.BASE_CONTEXT_PATH, "").forBase();
      }

      // Base contexts are added before the start; security context web contexts are added after
      // it.
      ivyTomcat.start();
      // Every security context, the system one included, gets its web contexts once Tomcat runs.
      securityManager.securityContexts().allWithSystem().forEach(this::setupSecurityContext);
      
      // The provider gets this server so it can resolve application contexts; stop resets it to
      // null.
      webAppClassLoaderProvider.setClassLoaderProvider(new AppClassLoaderProvider(this)); 
      sessionExtensions.forEach(securityManager::addSessionExtension);
    }
    catch (LifecycleException ex)
    {
      // Lifecycle failures get an explanatory message; any other exception is wrapped unchanged.
      throw new RuntimeException("The internal web server can not be started. Possibly another process is already listening to the ivy server HTTP port or the web.xml/context.xml is invalid.", ex);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
    
    // Runs only if start succeeded. getLocalPort gives the port actually bound, which differs from
    // the configured one when a random or free port was used.
    registerServerPorts(ivyTomcat);
  }

  @Override
  public Context getOrCreateAppContext(IApplication app)
  {
    // Callers must handle null, which is returned for the system application.
    if (app.isSystem())
    {
      // no web app context for the system application
      return null;
    }
    String appName = app.getName();
    String contextPath = app.getContextPath();
    // May be null when the application has no webapp/WEB-INF folder.
    Path contextRootDir = getAppSpecificContextRootDir(app);
    String securityContextName = app.getSecurityContext().getName();
    return contextRepository.getOrCreateAppContext(appName, contextPath, contextRootDir, securityContextName);
  }
  
  /**
   * For an app directory apps/foo, this returns apps/foo/webapp only if apps/foo/webapp/WEB-INF is
   * a directory. Otherwise, or when the app is not an IApplicationInternal, it returns null.
   */
  private static Path getAppSpecificContextRootDir(IApplication app)
  {
    if (app instanceof IApplicationInternal appInternal)
    {
      Path webappDir = appInternal.getDirectory().resolve("webapp");
      Path webInfDir = webappDir.resolve("WEB-INF");
      if (Files.isDirectory(webInfDir))
      {
        return webappDir;
      }
    }
    return null;
  }
  
  public void stopAndRemoveAppContext(IApplication app)
  {
    // Contexts are keyed by context path, the same value used when creating them.
    contextRepository.stopAndRemoveContext(app.getContextPath());
  }
  
  @Override
  public void setupSecurityContext(ISecurityContext securityContext)
  {
    contextRepository.startSecurityContext(securityContext.getName());
  }
  
  /**
   * Only connectors whose scheme is "http" are registered; the HTTPS connector has its scheme set
   * to "https" and is skipped. With several HTTP connectors, the last one wins.
   */
  private static void registerServerPorts(IvyTomcat ivyTomcat)
  {
    for (Connector connector : ivyTomcat.getConnectors())
    {
      if ("http".equals(connector.getScheme()))
      {
        EngineUriResolver.instance().httpPort(connector.getLocalPort());
      }
    }
  }

  /**
   * Uses config/context.xml, config/web.xml and work/tomcat below the file access roots. The
   * global class loader becomes Tomcat's parent loader.
   */
  private IvyTomcat createTomcat() throws Exception
  {
    Path webappsDir = WebServerDirectoryHelper.getWebAppsDir();
    Path globalContextXml = fileAccess.config().resolve("context.xml");
    Path globalWebXml = fileAccess.config().resolve("web.xml");
    Path workDir = fileAccess.work().resolve("tomcat");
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
   * A null route means no JVM route is set, which is the case outside a cluster.
   */
  private String getJvmRoute()
  {
    if (clusterManager.isClusterServer())
    {
      return clusterManager.getLocalClusterNode().getJvmRouteName();
    }
    return null;
  }

  @SuppressWarnings("resource")
  public void stop()
  {
    if (ivyTomcat == null)
    {
      return;
    }
    // Unregisters in the reverse order of start before stopping Tomcat.
    sessionExtensions.forEach(securityManager::removeSessionExtension);
    webAppClassLoaderProvider.setClassLoaderProvider(null);
    try
    {
      // If stop throws, clear is skipped, but the finally block still nulls ivyTomcat, so a
      // repeated stop returns early.
      ivyTomcat.stop();
      contextRepository.clear();
    }
    finally
    {
      ivyTomcat = null;
    }
  }

  public Service getTomcatService()
  {
    return ivyTomcat.getTomcat().getService();
  }
  
  public String getName()
  {
    return "Web Server (" + ServerInfo.getServerInfo() + ")";
  }
  
  @Override
  public SessionIdGenerator getSessionIdGenerator(String securityContextPath)
  {
    // The lookup uses the security context path; an unknown path throws rather than returning
    // null.
    Context context = contextRepository.getContext(securityContextPath);
    if (context == null)
    {
      throw new RuntimeException("No context available for " + securityContextPath);
    }
    return context.getManager().getSessionIdGenerator();
  }
  
  @Override
  public ContextRepository getContextRepository()
  {
    return contextRepository;
  }

  @Override
  public IServerPortResolver getServerPortResolver()
  {
    return serverPortResolver;
  }
}
