/*
 * Builds the Jersey configuration for one application's REST servlet. The constructor reads the
 * application name from a servlet context attribute and bridges Guice into HK2. It then registers
 * binders, the shared core classes, the lifecycle listener and the app-level resources. Last, it
 * adds resources and extensions found by scanning the application's process model versions.
 * getApplicationName returns that name, which RestLifecycleListener uses to match change events to
 * this application.
 */
package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;
import ch.veltavan.ivy.engine.rest.service.jersey.resource.project.RestPmvInvocationHandler;
import ch.veltavan.ivy.engine.rest.service.jersey.resource.project.RestProjectResourcesProvider;
import ch.veltavan.log.Logger;

import java.util.Set;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;

public class RestResourceConfigApp extends ResourceConfig
{
  private static final Logger LOGGER = Logger.getClassLogger(RestResourceConfigApp.class);

  private final String appName;

  @Inject
  public RestResourceConfigApp(ServiceLocator serviceLocator)
  {
    ServletContext servletContext = serviceLocator.getService(ServletContext.class);
    // The attribute key is IApplication's class name plus ".Name"; if the attribute is absent,
    // appName stays null.
    appName = (String) servletContext.getAttribute(IApplication.class.getName()+".Name");

    GuiceInjectorBridge.addToLocator(serviceLocator);
    register(new RestPmvInvocationHandler.Binder());
    register (new IvyRestRequestScope.Binder());
    registerClasses(RestCoreClasses.JAX_RS_CLASSES);
    registerClasses(Set.of(RestLifecycleListener.class)); // must be registered as class as it depends on guice
    registerClasses(RestResourcesProvider.allForAppContext());

    // project rest resources
    registerProjectResources(this, appName);
  }

  @Override
  public String getApplicationName()
  {
    return appName;
  }

  private static void registerProjectResources(ResourceConfig config, String appName)
  {
    var projectResources = DiCore.getGlobalInjector().getInstance(RestProjectResourcesProvider.class);
    // The scan yields project JAX-RS resources, registered as resource models, and extension
    // classes, registered as plain classes.
    var scan = projectResources.scanPmvs(appName);

    registerPmvResources(config, scan.jaxRsProjectResources);
    config.registerClasses(scan.jaxRsExtensions);
  }

  /**
   * Register and log JAX-RS resources deployed on this server
   */
  private static void registerPmvResources(ResourceConfig config, Set<Resource> jaxRsProjectResources)
  {
    // Log lines are built only when debug is on; registration happens either way.
    if (LOGGER.isDebugEnabled())
    {
      for (Resource jaxRsResource : jaxRsProjectResources)
      {
        LOGGER.debug("Deployed JAX-RS resource at: '" + jaxRsResource.getPath() + "'");
      }
    }
    config.registerResources(jaxRsProjectResources);
  }
}
