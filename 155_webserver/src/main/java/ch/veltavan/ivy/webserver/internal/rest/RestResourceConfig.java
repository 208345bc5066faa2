/*
 * Defines the Jersey application behind each Ivy application's /api servlet. Its constructor reads
 * the Ivy application name from the servlet context and bridges the global Guice injector into
 * HK2. It then registers binders, the shared core classes, application-specific extras and the
 * JAX-RS resources scanned from that application's process model versions.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.mobile.wf.MobileWorfklowApi;
import ch.veltavan.ivy.webserver.internal.rest.deploy.DeployResource;
import ch.veltavan.ivy.webserver.internal.rest.resource.project.RestPmvInvocationHandler;
import ch.veltavan.ivy.webserver.internal.rest.resource.project.RestProjectResourcesProvider;
import ch.veltavan.ivy.webserver.internal.rest.security.IvyIdentityProviderCallbackServlet;
import ch.veltavan.log.Logger;

import java.util.Set;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.model.Resource;

public class RestResourceConfig extends ResourceConfig
{
  private static final Logger LOGGER = Logger.getClassLogger(RestResourceConfig.class);
  private final String appName;

  public static void configureServlet(WebApplicationConfigurator cfg)
  {
    // Jersey instantiates this class from the servlet init parameter set there, calling the
    // injected constructor below.
    RestResourceConfigurator.configureRestServlet(cfg, RestResourceConfig.class);
    IvyIdentityProviderCallbackServlet.configure(cfg);
  }

  @Inject
  public RestResourceConfig(ServiceLocator serviceLocator)
  {
    ServletContext ctx = serviceLocator.getService(ServletContext.class);
    appName = IWebServer.getIvyAppName(ctx);

    // Bridging first lets components registered afterwards receive Guice-bound services through
    // HK2 injection.
    RestResourceConfigurator.addGuiceInjectorToLocator(serviceLocator);

    register(new RestPmvInvocationHandler.Binder());
    register(new IvyRestRequestScope.Binder());

    registerClasses(RestCoreClasses.JAX_RS_CLASSES);

    // The system application can get only the deployment resource; every other application gets
    // the mobile workflow API and, in designer or headless demo mode, the test fixture resource.
    if ("system".equals(appName))
    {
      if (RestCoreClasses.isDeploymentEnabled())
      {
        registerClasses(DeployResource.class);
      }
    }
    else
    {
      if (WebAppFixtureResource.shouldBeAvailable())
      {
        registerClasses(WebAppFixtureResource.class);
      }
      registerClasses(MobileWorfklowApi.resourceClasses());
    }

    registerProjectResources(this, appName);
  }

  @Override
  public String getApplicationName()
  {
    return this.appName;
  }

  private static void registerProjectResources(ResourceConfig config, String appName)
  {
    RestProjectResourcesProvider projectResources = DiCore.getGlobalInjector().getInstance(RestProjectResourcesProvider.class);
    var scan = projectResources.scanPmvs(appName);

    registerPmvResources(config, scan.jaxRsProjectResources);
    config.registerClasses(scan.jaxRsExtensions);
  }

  private static void registerPmvResources(ResourceConfig config, Set<Resource> jaxRsProjectResources)
  {
    // Paths are logged only when debug is on, which skips the loop otherwise.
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
