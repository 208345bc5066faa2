package ch.veltavan.ivy.webserver.internal.servlet.rest;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.rest.service.jersey.RestResourceConfigApp;
import ch.veltavan.ivy.engine.rest.service.jersey.RestResourceConfigCore;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

public interface RestResourceConfigurator {
  
  static void configureCore(WebApplicationConfigurator cfg) {
    configureRestServlet(cfg, RestResourceConfigCore.class);
  }
  
  static void configureApp(WebApplicationConfigurator cfg) {
    configureRestServlet(cfg, RestResourceConfigApp.class);
  }

  /**
   * The chosen ResourceConfig class is passed by name, so Jersey creates it itself. The tracing
   * type comes straight from configuration. With setStatusOverSendError set to true, Jersey sets
   * error statuses on the response instead of calling sendError.
   */
  static void configureRestServlet(WebApplicationConfigurator cfg, Class<? extends ResourceConfig> appClass) {
    if (!IConfiguration.instance().getOrDefault("REST.Servlet.Enabled", boolean.class)) {
      return;
    }
    cfg.addServlet(ServletContainer.class, "/api/*")
          .withInitParameter("javax.ws.rs.Application", appClass.getName())
          .withInitParameter("jersey.config.server.tracing.type", IConfiguration.instance().getOrDefault("REST.Servlet.Tracing"))
          .withInitParameter("jersey.config.server.response.setStatusOverSendError", Boolean.TRUE.toString())
          .withAsyncSupport();
  }
  
}
