/*
 * Maps between applications and the class loaders of their Tomcat web app contexts for
 * IvyWebAppClassLoaderProvider. Going forward, it fetches or creates the app context through
 * WebServer; going back, it parses the context name of a Tomcat web app class loader; stop removes
 * the app context again.
 */
package ch.veltavan.ivy.webserver.internal;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;

import java.util.Optional;

import org.apache.catalina.Context;
import org.apache.catalina.loader.WebappClassLoaderBase;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Provides access to a ClassLoader that is associated with an IApplication.
 */
class AppClassLoaderProvider implements IvyWebAppClassLoaderProvider.ClassLoaderProvider
{
  private final WebServer webServer;

  AppClassLoaderProvider(WebServer webServer)
  {
    this.webServer = webServer;
  }

  @Override
  public ClassLoader getClassLoader(IApplication app)
  {
    // May create the context as a side effect; returns null when the web server yields no context.
    Context context = webServer.getOrCreateAppContext(app);
    if (context == null)
    {
      return null;
    }
    return context.getLoader().getClassLoader();
  }

  @Override
  public Optional<IApplication> getApplicationOf(ClassLoader classLoader)
  {
    // Class loaders not derived from WebappClassLoaderBase never map to an application.
    if (classLoader instanceof WebappClassLoaderBase webAppCl)
    {
      String contextName = webAppCl.getContextName();
      String appName = toApplicationName(contextName);
      return IApplicationRepository.instance().findByName(appName);
    }
    return Optional.empty();
  }

  /**
   * Strips the version suffix ("##...") and any path prefix up to the last "#" from the context name.
   */
  private static String toApplicationName(String contextName)
  {
    // Example: "/x#demo##3" loses "##3" to give "/x#demo", which contains "#" and so becomes
    // "demo"; a plain "demo" is returned unchanged.
    var appName = StringUtils.substringBefore(contextName, "##");
    if (Strings.CS.contains(appName, "#"))
    {
      appName = StringUtils.substringAfterLast(appName, "#");
    }
    return appName;
  }

  @Override
  public void stop(IApplication app)
  {
    webServer.stopAndRemoveAppContext(app);
  }
}
