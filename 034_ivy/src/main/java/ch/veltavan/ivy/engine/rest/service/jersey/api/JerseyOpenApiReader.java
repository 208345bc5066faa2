/*
 * Builds the OpenAPI model in two passes: first from the scanned classes, then from the handler
 * classes behind Jersey resources found in the resources map produced by the scanner. Both passes
 * feed one model.
 */
package ch.veltavan.ivy.engine.rest.service.jersey.api;

import io.swagger.v3.jaxrs2.Reader;
import io.swagger.v3.oas.models.OpenAPI;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JerseyOpenApiReader extends Reader {

  @Override
  public OpenAPI read(Set<Class<?>> classes, Map<String, Object> resources) {
    // The first result is discarded on purpose. The inherited reader keeps its model between
    // calls, so the second read returns the combined model.
    super.read(classes);
    Set<Class<?>> resImpl = getHandlerClasses(getJerseyResources(resources));
    return super.read(resImpl);
  }

  private static Set<Class<?>> getHandlerClasses(Stream<org.glassfish.jersey.server.model.Resource> resources) {
    // Resources with zero or several handler classes are skipped, and duplicate handlers collapse
    // in the set.
    return resources
            .filter(res -> res.getHandlerClasses().size() == 1)
            .map(res -> res.getHandlerClasses().iterator().next())
            .collect(Collectors.toSet());
  }

  private static Stream<org.glassfish.jersey.server.model.Resource> getJerseyResources(Map<String, Object> resources) {
    return resources.values().stream()
            .filter(res -> res instanceof org.glassfish.jersey.server.model.Resource)
            .map(res -> (org.glassfish.jersey.server.model.Resource)res);
  }

}
