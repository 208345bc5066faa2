/*
 * Builds the OpenAPI model from the application's Jersey resources. It takes the classes behind
 * the Resource objects that the scanner supplies as map values.
 */
package ch.veltavan.ivy.webserver.internal.rest.api;

import io.swagger.v3.jaxrs2.Reader;
import io.swagger.v3.oas.models.OpenAPI;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.glassfish.jersey.server.model.Resource;

public class JerseyOpenApiReader extends Reader {

  @Override
  public OpenAPI read(Set<Class<?>> classes, Map<String, Object> resources) {
    super.read(classes); // add all @OpenAPIDefinition classes
    Set<Class<?>> resImpl = getHandlerClasses(getJerseyResources(resources));
    return super.read(resImpl); // add all resources
  }

  private static Set<Class<?>> getHandlerClasses(Stream<Resource> resources) {
    // Resources with no handler class or with several are skipped, and the set keeps one copy of a
    // class that backs several paths.
    Set<Class<?>> resourceHandlers = resources
            .filter(res -> res.getHandlerClasses().size() == 1)
            .map(res -> res.getHandlerClasses().iterator().next())
            .collect(Collectors.toSet());
    return resourceHandlers;
  }

  private static Stream<Resource> getJerseyResources(Map<String, Object> resources) {
    // Map values that are not Jersey Resource objects are ignored.
    return resources.values().stream()
            .filter(res -> res instanceof Resource)
            .map(res -> (Resource) res);
  }

}
