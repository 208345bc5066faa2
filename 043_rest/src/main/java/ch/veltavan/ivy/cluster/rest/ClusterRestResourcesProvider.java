/*
 * Registers the cluster resource only when the context is the system context; any other context
 * gets an empty set, so no cluster endpoint is offered there.
 */
package ch.veltavan.ivy.cluster.rest;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;

import java.util.Set;

public class ClusterRestResourcesProvider implements RestResourcesProvider {

  @Override
  public Set<Class<?>> securityContext(Context context) {
    if (context.isSystemContext()) {
      return Set.of(ClusterResource.class);
    }
    return Set.of();
  }
}
