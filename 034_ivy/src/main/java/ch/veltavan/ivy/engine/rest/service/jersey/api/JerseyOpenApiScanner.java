/*
 * When the application is a Jersey server config, builds the scanner's resource map from Jersey's
 * own resource model, keyed by each resource's path. Otherwise it falls back to the default
 * swagger scan.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import io.swagger.v3.jaxrs2.integration.JaxrsApplicationScanner;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.server.ServerConfig;
import org.glassfish.jersey.server.model.Resource;

public class JerseyOpenApiScanner extends JaxrsApplicationScanner {

  @Override
  public Map<String, Object> resources() {
    Application application = this.application;
    if (application instanceof org.glassfish.jersey.server.ServerConfig) {
      var jerseyConfig = (ServerConfig)application;
      // toMap throws IllegalStateException if two resources share the same path.
      return jerseyConfig.getResources().stream()
              .collect(Collectors.<Resource, String, Object> toMap(Resource::getPath, Function.identity()));
    }
    return super.resources();
  }

}
