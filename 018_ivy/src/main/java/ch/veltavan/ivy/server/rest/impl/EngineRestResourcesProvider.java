package ch.veltavan.ivy.server.rest.impl;

import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;

import java.util.Set;

public class EngineRestResourcesProvider implements RestResourcesProvider
{
  public Set<Class<?>> securityContext(Context context)
  {
    // The engine resource is registered only outside the system context.
    if (context.isSystemContext())
    {
      return Set.of();
    }
    return Set.of(EngineResource.class);
  }
}
