/*
 * Holds a read-only view of a set of RestResource entries and looks one up by path and HTTP verb.
 */
package ch.veltavan.ivy.rest.client.config.restricted.connector;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * The REST services specification. Defines the interface.
 * 
 */
public class RestServiceSpec {
  private final Set<RestResource> resources;

  public RestServiceSpec(Set<RestResource> resources) {
    this.resources = Collections.unmodifiableSet(resources);
  }

  public Set<RestResource> getResources() {
    return resources;
  }

  /**
   * Both path and verb must match exactly, including case. If several resources match, the one
   * returned follows the set's iteration order.
   */
  public Optional<RestResource> find(String path, String httpMethod) {
    return resources.stream()
            .filter(res -> res.path().equals(path))
            .filter(res -> res.method().httpMethod().equals(httpMethod))
            .findFirst();
  }
}
