/*
 * Builds and wraps an embedded Tomcat for the engine and creates web app contexts in it. The
 * Builder sets up the base, app and work directories, an error report valve, a memory leak
 * listener, the engine with its single sign on valve, and the connectors. start then starts the
 * server and checks the connectors, and stop stops and destroys it. Each web app context gets a
 * resource root that hides WEB-INF/classes when its doc base is a directory, the global web.xml as
 * default when that file exists, and no URL session tracking.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.security.SingleSignOnValve;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;

import javax.servlet.SessionTrackingMode;

import org.apache.catalina.Context;
import org.apache.catalina.Host;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Server;
import org.apache.catalina.WebResource;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.WebResourceSet;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.JreMemoryLeakPreventionListener;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ErrorReportValve;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.EmptyResource;
import org.apache.catalina.webresources.EmptyResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.catalina.webresources.TomcatURLStreamHandlerFactory;
import org.apache.commons.lang3.SystemUtils;

/**
 * Wrapper for Tomcat functions
 */
public class IvyTomcat
{
  private final Path globalContextXml;
  private final Path globalWebXml;
  private final Tomcat tomcat;
  private final WebServerConnectors connectors;

  static Builder create()
  {
    return new Builder();
  }

  private IvyTomcat(Path globalContextXml, Path globalWebXml, Tomcat tomcat, WebServerConnectors connectors)
  {
    this.globalContextXml = globalContextXml;
    this.globalWebXml = globalWebXml;
    this.tomcat = tomcat;
    this.connectors = connectors;
  }

  /**
   * @return path to the global context.xml, may be null
   */
  public Path getGlobalContextXml()
  {
    return globalContextXml;
  }

  Tomcat getTomcat()
  {
    return tomcat;
  }

  void start() throws LifecycleException
  {
    // Starting the server starts its services and connectors; checkStarted runs only afterwards,
    // so it sees the connectors after their start.
    tomcat.getServer().start();
    connectors.checkStarted();
  }

  void stop()
  {
    try
    {
      // Tomcat requires stop before destroy. A LifecycleException from either is rethrown
      // unchecked, so if stop fails, destroy does not run.
      tomcat.stop();
      tomcat.destroy();
    }
    catch (LifecycleException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public Context createWebAppContext(String contextPath, Path webappDocBase)
  {
    // addWebapp registers the context with the host and adds a ContextConfig listener, which
    // setWebXmlFromConfig looks up afterwards.
    Context context = tomcat.addWebapp(contextPath, webappDocBase.toAbsolutePath().toString());
    context.setParallelAnnotationScanning(true);
    // The resource root set here builds its main resource set from the doc base when the context
    // starts.
    var resource = new FastStandardRoot();
    // Symbolic links inside the doc base are followed on all systems but Windows.
    if (!SystemUtils.IS_OS_WINDOWS)
    {
      resource.setAllowLinking(true);
    }
    context.setResources(resource);
    setWebXmlFromConfig(context, globalWebXml);
    setupDefaultSessionTrackingMode(context);
    return context;
  }

  private static void setWebXmlFromConfig(Context context, Path globalWebXml)
  {
    if (globalWebXml == null || !Files.exists(globalWebXml))
    {
      return;
    }
    // Needs a listener of exactly ContextConfig; if none is found, the context keeps its current
    // default web.xml setting.
    var contextConfig = getLifecycleListener(context, ContextConfig.class);
    if (contextConfig != null)
    {
      contextConfig.setDefaultWebXml(globalWebXml.toAbsolutePath().toString());
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T getLifecycleListener(Context context, Class<T> lifecycleListenerClass)
  {
    // Matches the class exactly, not subclasses, which is what makes the unchecked cast hold; with
    // several matches, any one may be returned.
    return Arrays.stream(context.findLifecycleListeners())
            .filter(listener -> listener.getClass() == lifecycleListenerClass)
            .map(listener -> (T) listener)
            .findAny()
            .orElse(null);
  }

  /**
   * Only removes URL from the default modes of the servlet context; cookie or SSL tracking in that
   * set stays as it is.
   */
  private static void setupDefaultSessionTrackingMode(Context context)
  {
    Set<SessionTrackingMode> defaultModes = context.getServletContext().getDefaultSessionTrackingModes();
    defaultModes.remove(SessionTrackingMode.URL); //Disable session id in URL
  }

  Connector[] getConnectors()
  {
    var tomcatService = tomcat.getService();
    if (tomcatService == null)
    {
      return new Connector[]{};
    }
    return tomcatService.findConnectors();
  }

  static final class Builder
  {
    private Path webappsDir;
    private Path globalWebXml;
    private Path globalContextXml;
    private Path workDir;
    private ClassLoader parentClassLoader;
    private String jvmRoute;
    private WebServerConfiguration config;

    Builder webappsDir(Path webappsDir)
    {
      this.webappsDir = webappsDir;
      return this;
    }

    Builder globalContextXml(Path globalContextXml)
    {
      this.globalContextXml = globalContextXml;
      return this;
    }

    Builder globalWebXml(Path globalWebXml)
    {
      this.globalWebXml = globalWebXml;
      return this;
    }

    Builder workDir(Path workDir)
    {
      this.workDir = workDir;
      return this;
    }

    Builder parentClassLoader(ClassLoader parentClassLoader)
    {
      this.parentClassLoader = parentClassLoader;
      return this;
    }

    Builder jvmRoute(String jvmRoute)
    {
      this.jvmRoute = jvmRoute;
      return this;
    }

    Builder config(WebServerConfiguration config)
    {
      this.config = config;
      return this;
    }

    IvyTomcat toIvyTomcat()
    {
      Tomcat tomcat = createTomcat();
      setupEngine(tomcat);
      var connectors = new WebServerConnectors(config, tomcat);
      return new IvyTomcat(globalContextXml, globalWebXml, tomcat, connectors);
    }

    private Tomcat createTomcat()
    {
      Tomcat tomcat = new Tomcat();
      tomcat.setSilent(true);

      // Precondition: webappsDir must be set and have a parent, which becomes Tomcat's base dir.
      // For example, /srv/engine/webapps gives base /srv/engine and app base /srv/engine/webapps.
      tomcat.setBaseDir(webappsDir.getParent().toAbsolutePath().toString());
      var host = tomcat.getHost();
      host.setAppBase(webappsDir.toAbsolutePath().toString());
      if (host instanceof StandardHost standardHost)
      {
        // workDir must be set, since Tomcat's default host is a StandardHost.
        standardHost.setWorkDir(workDir.toAbsolutePath().toString());
        // Contexts added to the host are not started just by being added.
        standardHost.setStartChildren(false);
      }
      installErrorReportValve(host);

      // The server and, in setupEngine, the engine both get the same parent class loader, which
      // the web app class loaders delegate to.
      tomcat.getServer().setParentClassLoader(parentClassLoader);
      installJreMemoryLeakPreventionListener(tomcat.getServer());

      System.setProperty("catalina.useNaming", "true"); // enable JNDI
      // disable the JVM public URLStreamHandlerFactory
      // to reduce static state delivered by the web container and allow easier unloading of applications.
      TomcatURLStreamHandlerFactory.disable();
      return tomcat;
    }

    private static void installJreMemoryLeakPreventionListener(Server server)
    {
      var listener = new JreMemoryLeakPreventionListener();

      // the following use static initialization in the JVM
      // set it to true to re-enable static JVM initialization if required
      listener.setUrlCacheProtection(true);
      listener.setAppContextProtection(false);
      listener.setAWTThreadProtection(false);
      listener.setDriverManagerProtection(false);
      listener.setForkJoinCommonPoolProtection(false);
      listener.setGcDaemonProtection(false);
      listener.setLdapPoolProtection(false);
      listener.setTokenPollerProtection(false);
      listener.setXmlParsingProtection(false);

      server.addLifecycleListener(listener);
    }

    private static void installErrorReportValve(Host host)
    {
      ErrorReportValve valve = new ErrorReportValve();
      // Server info and report both follow the single configured flag; the callback passed to bind
      // sets them together each time it is invoked.
      IConfiguration.instance().bind("Errors.ShowDetailsToEndUser").toBoolean(show -> {
        valve.setShowServerInfo(show);
        valve.setShowReport(show);
      });
      host.getPipeline().addValve(valve);
    }

    private void setupEngine(Tomcat tomcat)
    {
      var engine = tomcat.getEngine();
      engine.setParentClassLoader(parentClassLoader);
      engine.setName("ivy");
      engine.setDefaultHost("localhost");
      // Placed on the engine pipeline, the single sign on valve sees requests for every host
      // before the host valves do.
      engine.getPipeline().addValve(new SingleSignOnValve());
      // Without a jvmRoute the engine keeps Tomcat's default, so session ids carry no route
      // suffix.
      if (jvmRoute != null)
      {
        engine.setJvmRoute(jvmRoute);
      }
    }

  }

  /**
   * {@link StandardRoot} that serves a directory doc base through a
   * {@link DirResourceSet} which never delivers resources below WEB-INF/classes.
   */
  private static class FastStandardRoot extends StandardRoot
  {
    @Override
    protected WebResourceSet createMainResourceSet()
    {
      // No doc base gives an empty set. A relative doc base is resolved against the host's app
      // base, e.g. "app1" under /srv/webapps gives /srv/webapps/app1. Only a directory gets the
      // filtering set; anything else, such as a WAR file, falls back to StandardRoot.
      String docBase = getContext().getDocBase();
      if (docBase == null)
      {
        return new EmptyResourceSet(this);
      }
      File f = new File(docBase);
      if (!f.isAbsolute())
      {
        f = new File(((Host) getContext().getParent()).getAppBaseFile(), f.getPath());
      }
      if (f.isDirectory())
      {
        return new DoNotLoadFromWebInfClassesDirResourceSet(this, "/", f.getAbsolutePath(), "/");
      }
      return super.createMainResourceSet();
    }

    private static final class DoNotLoadFromWebInfClassesDirResourceSet extends DirResourceSet
    {
      public DoNotLoadFromWebInfClassesDirResourceSet(WebResourceRoot root, String webAppMount, String base,
              String internalPath)
      {
        super(root, webAppMount, base, internalPath);
      }

      @Override
      public WebResource getResource(String path)
      {
        // resources below WEB-INF/classes are always answered with an empty resource
        if (path.startsWith("/WEB-INF/classes"))
        {
          // An EmptyResource reports that the resource does not exist, so lookups below that
          // folder find nothing in the doc base.
          return new EmptyResource(getRoot(), path);
        }
        return super.getResource(path);
      }
    }
  }
}
