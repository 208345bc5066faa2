/*
 * Builds, once at class load, the fixed set of JAX-RS components that every REST application
 * registers: JSON support with the UTC mapper, multipart, exception mapping, the lifecycle
 * listener, the OpenAPI resource, the session filter and, when configured, CSRF protection. It
 * also answers whether the deployment endpoint may be offered.
 */
package ch.veltavan.ivy.webserver.internal.rest;

import ch.veltavan.ivy.casemap.uibackend.restricted.CaseMapUiRestServices;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.webserver.internal.rest.api.IvyOpenApiResource;
import ch.veltavan.ivy.webserver.internal.rest.security.ApplicationSessionRequestFilter;
import ch.veltavan.ivy.webserver.internal.rest.security.CsrfProtectionExtension;
import ch.veltavan.ivy.webserver.rest.exception.IvyExceptionMapper;

import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public final class RestCoreClasses
{
  /**
   * Filled only in the static block, so the CSRF setting is read once per class load; as a
   * HashSet, adding a class twice has no effect.
   */
  static final Set<Class<?>> JAX_RS_CLASSES = new HashSet<>();
  static
  {
    if (isCsrfProtectionEnabled())
    {
      addCsrfFilter();
    }

    addApplicationSessionFilters();
    addJacksonFeature();
    JAX_RS_CLASSES.addAll(CaseMapUiRestServices.getRestClasses());
    JAX_RS_CLASSES.add(MultiPartFeature.class);
    JAX_RS_CLASSES.add(IvyExceptionMapper.class);
    JAX_RS_CLASSES.add(RestLifecycleListener.class);
    JAX_RS_CLASSES.add(IvyOpenApiResource.class);
  }

  private RestCoreClasses()
  {
    // prevent instantiation
  }

  private static void addCsrfFilter()
  {
    JAX_RS_CLASSES.add(CsrfProtectionExtension.class);
  }

  private static void addApplicationSessionFilters()
  {
    JAX_RS_CLASSES.add(ApplicationSessionRequestFilter.class);
  }

  /**
   * Add support for JSON. Use a custom dateFormatter to set the UTC date and time
   */
  private static void addJacksonFeature()
  {
    JAX_RS_CLASSES.add(JacksonFeature.class);
    JAX_RS_CLASSES.add(IvyJacksonObjectMapperProvider.class);
  }

  public static boolean isCsrfProtectionEnabled()
  {
    return IConfiguration.instance()
            .getOrDefault("REST.Servlet.CSRF.Protection", boolean.class);
  }

  static boolean isDeploymentEnabled()
  {
    // True only when the deployment flag is set and the engine runs in raw mode; either condition
    // alone yields false.
    if (IConfiguration.instance().getOrDefault("REST.Servlet.Deployment", boolean.class)
            && (EngineMode.isRawEngine()))
    {
      return true;
    }
    return false;
  }

}
