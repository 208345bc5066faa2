/*
 * Offers the four config and variable REST resources only when the request context is a system
 * context. Any other context gets an empty set, so these endpoints are not offered there.
 */
package ch.veltavan.ivy.config.rest;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;

import java.util.Set;

public class ConfigRestResourcesProvider implements RestResourcesProvider
{
  @Override
  public Set<Class<?>> securityContext(Context ctx)
  {
    if (ctx.isSystemContext())
    {
      return Set.of(
              VariablesResource.class, AppConfigsResource.class,
              ConfigResource.class,
              ConfigsResource.class);
    }
    return Set.of();
  }
}
