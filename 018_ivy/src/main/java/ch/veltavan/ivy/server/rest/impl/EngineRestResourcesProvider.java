package ch.veltavan.ivy.server.rest.impl;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.rest.service.Context;
import ch.veltavan.ivy.engine.rest.service.RestResourcesProvider;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.internal.rest.deploy.DeployResource;

import java.util.Set;

public class EngineRestResourcesProvider implements RestResourcesProvider
{
  public Set<Class<?>> securityContext(Context context)
  {
    // The engine resource is registered only outside the system context; the system context gets
    // the deployment resource when REST.Servlet.Deployment is on and the engine runs on its own.
    if (context.isSystemContext())
    {
      if (IConfiguration.instance().getOrDefault("REST.Servlet.Deployment", boolean.class) && EngineMode.isRawEngine())
      {
        return Set.of(DeployResource.class);
      }
      return Set.of();
    }
    return Set.of(EngineResource.class);
  }
}
