package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.webserver.internal.IvyExecuteAsSystemFilter;
import ch.veltavan.ivy.webserver.internal.IvyFilter;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.rest.resource.project.RestExtensionProjectResourcesProvider;
import ch.veltavan.ivy.webserver.internal.rest.resource.project.RestPmvInvocationHandler;
import ch.veltavan.ivy.webserver.internal.rest.resource.project.ScanResult;
import ch.veltavan.log.Logger;

import com.google.inject.Injector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.model.Resource;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jvnet.hk2.guice.bridge.api.GuiceBridge;
import org.jvnet.hk2.guice.bridge.api.GuiceIntoHK2Bridge;

/**
 * Registers JAX-RS resources of the classpath of the PMV and all other JAX-RS resources.<br>
 *
 */
public class RestResourceConfig extends ResourceConfig 
{
  private static final Logger LOGGER = Logger.getClassLogger(RestResourceConfig.class);

  public static void configureServlet(WebApplicationConfigurator cfg) 
  {
    if (!RestSystemProperty.enabled().get()) 
    {
      return;
    }
    Map<String, String> initParams = new HashMap<>();
    initParams.put("javax.ws.rs.Application", RestResourceConfig.class.getName());
    initParams.put(ServerProperties.TRACING, RestSystemProperty.tracing().get());
    // All REST endpoints live below /api/, so a resource prefixed as 'shop/orders' is reached at
    // /api/shop/orders relative to the servlet context.
    cfg.addServlet(ServletContainer.class, "/api/*", initParams);
    // Both filters apply to direct requests and also to includes and forwards into the servlet.
    cfg.addFilterMapping(IvyExecuteAsSystemFilter.class, ServletContainer.class, 
            new String[] {"REQUEST", "INCLUDE", "FORWARD"});
    cfg.addFilterMapping(IvyFilter.class, ServletContainer.class, 
            new String[] {"REQUEST", "INCLUDE", "FORWARD"});
  }
  
  @Inject
  public RestResourceConfig(ServiceLocator serviceLocator) 
  {
    // Done first so that classes Jersey injects can receive Guice-bound services through HK2.
    addGuiceInjectorToLocator(serviceLocator);
    
    register(new RestPmvInvocationHandler.Binder());
    registerClasses(RestCoreClasses.JAX_RS_CLASSES);
    
    var projectResources = DiCore.getGlobalInjector().getInstance(RestExtensionProjectResourcesProvider.class);
    // Project resources are collected once, while this config is being constructed.
    ScanResult scan = projectResources.scanPmvs();
    registerPmvResources(scan.jaxRsProjectResources);
    registerClasses(scan.jaxRsExtensions);
  }

  private void registerPmvResources(Set<Resource> jaxRsProjectResources) 
  {
    // The guard skips the loop and the string building entirely when debug logging is off.
    if (LOGGER.isDebugEnabled()) 
    {
      for (Resource jaxRsResource : jaxRsProjectResources) 
      {
        LOGGER.debug(new StringBuilder()
                .append("Deployed JAX-RS resource at: '")
                .append(jaxRsResource.getPath())
                .append("'")
                .toString());
      }
    }

    registerResources(jaxRsProjectResources);
  }

  @SuppressWarnings("unchecked")
  private static void addGuiceInjectorToLocator(ServiceLocator serviceLocator) 
  {
    // Initialization must come before getService, because it installs the GuiceIntoHK2Bridge
    // service that is looked up next.
    GuiceBridge.getGuiceBridge().initializeGuiceBridge(serviceLocator);
    
    GuiceIntoHK2Bridge guiceBridge = serviceLocator.getService(GuiceIntoHK2Bridge.class);
    guiceBridge.bridgeGuiceInjector(DiCore.getGlobalInjector().getInstance(Injector.class));
  }

}
