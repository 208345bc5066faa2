/*
 * Scanner that, for a Jersey application, supplies each Jersey resource keyed by its path, which
 * the Jersey reader turns into handler classes; other applications get the base scanner's
 * resources.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import io.swagger.v3.jaxrs2.integration.JaxrsApplicationScanner;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.glassfish.jersey.server.ServerConfig;
import org.glassfish.jersey.server.model.Resource;

public class JerseyOpenApiScanner extends JaxrsApplicationScanner {

  @Override
  public Map<String, Object> resources() {
    if (application instanceof ServerConfig) {
      ServerConfig jerseyConfig = (ServerConfig)application; 
      return jerseyConfig.getResources().stream()        
              .collect(Collectors.toMap(Resource::getPath, Function.<Object>identity()));
    }
    return super.resources();
  }

}
