package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

import com.google.inject.Injector;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.jvnet.hk2.guice.bridge.api.GuiceBridge;
import org.jvnet.hk2.guice.bridge.api.GuiceIntoHK2Bridge;

public interface RestResourceConfigurator
{
  static void configureRestServlet(WebApplicationConfigurator cfg, Class<? extends ResourceConfig> appClass)
  {
    boolean restServletEnabled = IConfiguration.instance()
            .getOrDefault("REST.Servlet.Enabled", boolean.class);
    if (!restServletEnabled)
    {
      return;
    }

    var tracingConfig = IConfiguration.instance().getOrDefault("REST.Servlet.Tracing");
    // Inside the designer tracing is always ALL; elsewhere the configured value is used.
    cfg.addServlet(ServletContainer.class, "/api/*")
            // loads the JAX-RS application class
            .withInitParameter("javax.ws.rs.Application", appClass.getName())
            // adds request tracing to log
            .withInitParameter("jersey.config.server.tracing.type", EngineMode.isEmbeddedInDesigner() ? "ALL" : tracingConfig)
            // sets status code over the send error
            .withInitParameter("jersey.config.server.response.setStatusOverSendError", Boolean.TRUE.toString())
            // support servlet and jax-rs async
            .withAsyncSupport()
            // disables the outbound content length buffer
            .withInitParameter("jersey.config.server.contentLength.buffer", "0");
  }

  static void addGuiceInjectorToLocator(ServiceLocator serviceLocator)
  {
    // init the guice bridge
    GuiceBridge.getGuiceBridge().initializeGuiceBridge(serviceLocator);
    // The bridge service exists only after initializeGuiceBridge, so these steps must stay in this
    // order.
    GuiceIntoHK2Bridge guiceBridge = serviceLocator.getService(GuiceIntoHK2Bridge.class);
    // Bridges the Injector obtained from the global injector, making its bindings resolvable by
    // HK2.
    guiceBridge.bridgeGuiceInjector(DiCore.getGlobalInjector().getInstance(Injector.class));
  }

}
