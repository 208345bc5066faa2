package ch.veltavan.ivy.engine.rest.service.jersey;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.engine.rest.service.jersey.api.IvyOpenApiResource;
import ch.veltavan.ivy.engine.rest.service.jersey.security.ApplicationSessionRequestFilter;
import ch.veltavan.ivy.engine.rest.service.jersey.security.CsrfProtectionExtension;
import ch.veltavan.ivy.webserver.rest.exception.IvyExceptionMapper;

import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

public final class RestCoreClasses
{
  /**
   * Shared by the core and app resource configs. It is filled once in the static block below, so
   * the CSRF setting is read only at class load.
   */
  static final Set<Class<?>> JAX_RS_CLASSES = new HashSet<>();

  static
  {
    if(isCsrfProtectionEnabled())
    {
      JAX_RS_CLASSES.add(CsrfProtectionExtension.class);
    }
    JAX_RS_CLASSES.add(ApplicationSessionRequestFilter.class);

    addJacksonFeature();

    // extension for file upload
    JAX_RS_CLASSES.add(MultiPartFeature.class);

    JAX_RS_CLASSES.add(IvyExceptionMapper.class);
    JAX_RS_CLASSES.add(IvyOpenApiResource.class);
  }

  private RestCoreClasses()
  {
    // hide ctor
  }

  /**
   * Adds provider and auto discovery to use jackson features, which are JSON data binding and data formats.
   */
  private static void addJacksonFeature()
  {
    // enable Jackson library as well as auto-discovery of Jackson related meta information
    JAX_RS_CLASSES.add(JacksonFeature.class);
    // add custom Jackson provider that allows to override the respective ObjectMapper instance to be used.
    JAX_RS_CLASSES.add(IvyJacksonObjectMapperProvider.class);
    // prettify JSON data
    JAX_RS_CLASSES.add(PrettyFilter.class);

  }

  public static boolean isCsrfProtectionEnabled()
  {
    // Falls back to the configured default when the key is not set.
    return IConfiguration.instance().getOrDefault("REST.Servlet.CSRF.Protection", boolean.class);
  }


}
