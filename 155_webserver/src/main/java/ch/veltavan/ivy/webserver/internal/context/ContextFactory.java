/*
 * A builder: create returns an empty factory, each setter stores one value and returns it, and
 * toContext reads them all in one pass. The tomcat must be set before toContext, which uses it to
 * create the context and to find the global context.xml. The root directory resolved first, the
 * given one or the shared "ivy" webapp directory, serves both to create the context and to look up
 * the patch jar and META-INF/context.xml. Settings are applied in a fixed order after creation:
 * session manager, jar scanner, valves, the security context name attribute, error pages, cookie
 * processor, then resources and config files.
 */
package ch.veltavan.ivy.webserver.internal.context;

import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.webserver.internal.IvyTomcat;
import ch.veltavan.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Valve;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.webresources.JarResourceSet;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.apache.tomcat.util.http.SameSiteCookies;
import org.apache.tomcat.util.scan.StandardJarScanFilter;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Creates a Tomcat web application context with the settings every ivy context shares: session
 * manager, jar scanner, valves, error pages, cookie processor, context.xml files and additional
 * libraries. What the context serves is configured afterwards by the {@link ContextConfigurator}.
 */
@SuppressWarnings("restriction")
class ContextFactory {
  /**
   * Only the provider name and algorithm of SECURE_RANDOM are used, handed to each session manager
   * so it builds its own generator of the same kind.
   */
  private static final Logger LOGGER = Logger.getClassLogger(ContextFactory.class);
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  private IvyTomcat tomcat;
  private ClassLoader parentClassLoader;
  private String contextPath;
  private Path contextRootDir;
  /**
   * Empty by default so the loop in toContext works when valves is never called.
   */
  private Collection<Valve> valves = List.of();
  private String securityContextName;

  private ContextFactory() {}

  static ContextFactory create() {
    return new ContextFactory();
  }

  ContextFactory tomcat(IvyTomcat ivyTomcat) {
    this.tomcat = ivyTomcat;
    return this;
  }

  ContextFactory parentClassloader(ClassLoader classLoader) {
    this.parentClassLoader = classLoader;
    return this;
  }

  ContextFactory contextPath(String path) {
    this.contextPath = path;
    return this;
  }

  /**
   * @param rootDir root directory of the web application; <code>null</code> for the shared "ivy"
   *          webapp directory
   */
  ContextFactory contextRootDir(Path rootDir) {
    this.contextRootDir = rootDir;
    return this;
  }

  ContextFactory valves(Collection<Valve> valvesToAdd) {
    this.valves = valvesToAdd;
    return this;
  }

  ContextFactory securityContextName(String name) {
    this.securityContextName = name;
    return this;
  }

  Context toContext() {
    Path rootDir = contextRootDir;
    // A null root directory falls back to the shared "ivy" webapp directory.
    if (rootDir == null) {
      rootDir = WebServerDirectoryHelper.getWebappsPath("ivy");
    }
    Context context = tomcat.createWebAppContext(contextPath, rootDir);
    context.setParentClassLoader(parentClassLoader);
    context.setManager(createSessionManager());
    context.setJarScanner(createJarScanner());
    // Valves join the pipeline in the collection's iteration order.
    for (Valve valve : valves) {
      context.getPipeline().addValve(valve);
    }
    // known from the start, so valves can read it before a configurator sets up the context
    context.getServletContext().setAttribute(ContextConfigurator.IVY_SECURITY_CONTEXT_NAME_KEY, securityContextName);
    setupErrorPage(context);
    setupUnavailableErrorPage(context);
    setupCookieProcessor(context);
    ensurePrimefacesPatchesAreLoaded(context, rootDir);
    setGlobalConfigFileOfContext(context, tomcat.getGlobalContextXml());
    setConfigFileOfContext(context, rootDir);
    addAdditionalLibs(context);
    return context;
  }

  private static StandardManager createSessionManager() {
    StandardManager manager = new StandardManager();
    manager.setPathname(null); // don't store Sessions to disk
    manager.setSecureRandomProvider(SECURE_RANDOM.getProvider().getName());
    manager.setSecureRandomAlgorithm(SECURE_RANDOM.getAlgorithm());
    return manager;
  }

  private static StandardJarScanner createJarScanner() {
    StandardJarScanner jarScanner = new StandardJarScanner();
    // Scanning is limited to the webapp's own jars: the class path, directories and manifest
    // Class-Path entries are not scanned.
    jarScanner.setScanClassPath(false);
    jarScanner.setScanAllDirectories(false);
    jarScanner.setScanManifest(false);
    StandardJarScanFilter filter = new StandardJarScanFilter();
    // TLDs are scanned in all jars by default, while pluggability scanning is skipped for the two
    // listed jar patterns.
    filter.setDefaultTldScan(true);
    filter.setPluggabilitySkip("barcode4j-light-*.jar,cglib-*.jar");
    jarScanner.setJarScanFilter(filter);
    return jarScanner;
  }

  private static void setupErrorPage(Context context) {
    ErrorPage ivyErrorPage = new ErrorPage();
    // Without an error code or exception type this page is the default for every error that has no
    // more specific page.
    ivyErrorPage.setLocation("/faces/ivy-error-page.xhtml");
    context.addErrorPage(ivyErrorPage);
  }

  private static void setupUnavailableErrorPage(Context context) {
    ErrorPage ivyEngineUnavailablePage = new ErrorPage();
    // A 503 gets its own page, which wins over the default page above.
    ivyEngineUnavailablePage.setErrorCode(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
    ivyEngineUnavailablePage.setLocation("/faces/ivy-engine-unavailable.xhtml");
    context.addErrorPage(ivyEngineUnavailablePage);
  }

  private static void setupCookieProcessor(Context context) {
    Rfc6265CookieProcessor cookieProcessor = new Rfc6265CookieProcessor();
    // Cookies that the context writes carry SameSite=Lax.
    cookieProcessor.setSameSiteCookies(SameSiteCookies.LAX.toString());
    context.setCookieProcessor(cookieProcessor);
  }

  private static void ensurePrimefacesPatchesAreLoaded(Context context, Path contextRootDir) {
    // When present, the jar is mounted as a pre-resource at /WEB-INF/classes, so its classes are
    // found as if under WEB-INF/classes, which the webapp class loader searches before the jars of
    // WEB-INF/lib.
    Path patchesJar = contextRootDir.resolve("WEB-INF").resolve("lib").resolve("ivy-primefaces.jar");
    if (Files.exists(patchesJar)) {
      JarResourceSet resource = new JarResourceSet();
      resource.setBase(patchesJar.toString());
      resource.setWebAppMount("/WEB-INF/classes");
      context.getResources().addPreResources(resource);
    }
  }

  private static void setGlobalConfigFileOfContext(Context context, Path globalContextXml) {
    // A null or missing global file leaves Tomcat's default context.xml handling as it is.
    if (globalContextXml == null || !Files.exists(globalContextXml)) {
      return;
    }
    // Only a StandardContext can take the default context.xml; other Context types are left
    // unchanged.
    if (context instanceof StandardContext standardContext) {
      standardContext.setDefaultContextXml(globalContextXml.toAbsolutePath().toString());
    }
  }

  private static void setConfigFileOfContext(Context context, Path contextRootDir) {
    Path contextConfigFile = contextRootDir.resolve("META-INF/context.xml");
    // A missing META-INF/context.xml is normal and is only logged at debug level.
    if (!Files.exists(contextConfigFile)) {
      LOGGER.debug("Did not set config file of context because file does not exist: ''{0}''", contextConfigFile);
      return;
    }
    try {
      context.setConfigFile(contextConfigFile.toUri().toURL());
    } catch (MalformedURLException ex) {
      // A bad URL is only logged and the context is still returned, without a config file.
      LOGGER.error("Could not set config file of context to ''{0}''", ex, contextConfigFile);
    }
  }

  private static void addAdditionalLibs(Context context) {
    // Missing library paths are skipped; each existing one is mounted as its own pre-resource set
    // at /WEB-INF/classes, in the helper's order.
    for (Path lib : WebServerDirectoryHelper.getAddidionalWebappsLibs()) {
      if (!Files.exists(lib)) {
        continue;
      }
      try {
        URL url = lib.toUri().toURL();
        context.getResources().createWebResourceSet(WebResourceRoot.ResourceSetType.PRE, "/WEB-INF/classes", url, "/");
      } catch (MalformedURLException ex) {
        // Unlike a bad context.xml URL, a bad library URL aborts toContext.
        throw new RuntimeException("could not register web resources for '" + lib + "'", ex);
      }
    }
  }
}
