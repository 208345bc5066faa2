/*
 * Supplies the JAX-RS resource and filter classes of the mobile workflow REST API, or an empty set
 * when REST.Servlet.MobileWorkflow.API is switched off. The setting is read on each call to
 * resourceClasses(), so the caller that registers the classes sees the value current at that
 * moment.
 */
package ch.veltavan.ivy.webserver.internal.mobile.wf;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.webserver.internal.mobile.wf.resource.DocumentResource;
import ch.veltavan.ivy.webserver.internal.mobile.wf.resource.EngineResource;
import ch.veltavan.ivy.webserver.internal.mobile.wf.resource.ProcessStartListResource;
import ch.veltavan.ivy.webserver.internal.mobile.wf.resource.TaskListResource;
import ch.veltavan.ivy.webserver.internal.mobile.wf.resource.TaskResource;

import java.util.Collections;
import java.util.Set;

public class MobileWorfklowApi
{
  public static final String CONFIG_API_ENABLED = "REST.Servlet.MobileWorkflow.API";

  public static final String TAG = "mobile";

  @SuppressWarnings("deprecation")
  public static Set<Class<?>> resourceClasses()
  {
    if (!isMobileWfApiEnabled())
    {
      return Collections.emptySet();
    }

    // The geo location filter is registered only together with the mobile resources. When the API
    // is off, the position header is therefore not processed either.
    return Set.of(ProcessStartListResource.class, TaskListResource.class,
            TaskResource.class, EngineResource.class,
            DocumentResource.class, GeoLocationRequestFilter.class);
  }

  private static boolean isMobileWfApiEnabled()
  {
    // getOrDefault supplies the configured default when the key is not set in the configuration.
    return (boolean) IConfiguration.instance().getOrDefault(CONFIG_API_ENABLED, boolean.class);
  }

}
