/*
 * Registers the geo location filter only for non-system REST contexts.
 */
package ch.veltavan.ivy.security.internal.location.rest;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;

import java.util.Set;

public class GeoLocationRestResourcesProvider implements RestResourcesProvider {

  @Override
  public Set<Class<?>> securityContext(Context context) {
    if (context.isSystemContext()) {
      // System contexts get no filter, so their requests never update a user position.
      return Set.of();
    }
    return Set.of(GeoLocationRequestFilter.class);
  }
}
