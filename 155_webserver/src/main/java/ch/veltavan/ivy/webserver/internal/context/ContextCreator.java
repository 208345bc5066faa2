/*
 * Creates a Tomcat Context through ContextFactory from the shared Tomcat instance, parent class
 * loader and the valves of the web server configuration, and wraps it in a new ContextConfigurator
 * that the caller then uses to register the context's content. The instance holds only these three
 * fixed references.
 */
package ch.veltavan.ivy.webserver.internal.context;

import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.IvyTomcat;

import java.nio.file.Path;

import org.apache.catalina.Context;

@SuppressWarnings("restriction")
public class ContextCreator {
  private final IvyTomcat tomcat;
  private final ClassLoader parentClassLoader;
  private final WebServerConfiguration config;

  ContextCreator(IvyTomcat tomcat, ClassLoader parentClassLoader, WebServerConfiguration config) {
    this.tomcat = tomcat;
    this.parentClassLoader = parentClassLoader;
    this.config = config;
  }

  public ContextConfigurator context(String contextPath, String securityContextName) {
    // Uses no explicit root directory: null is passed on to ContextFactory as the context root.
    return context(contextPath, null, securityContextName);
  }

  ContextConfigurator context(String contextPath, Path contextRootDir, String securityContextName) {
    Context ctx = ContextFactory.create()
            .tomcat(tomcat)
            .parentClassloader(parentClassLoader)
            .contextPath(contextPath)
            .contextRootDir(contextRootDir)
            .valves(config.getValvesToAdd())
            .securityContextName(securityContextName)
            .toContext();
    return new ContextConfigurator(ctx);
  }

}
