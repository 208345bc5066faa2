/*
 * Registers Tomcat's CorsFilter under this class for every request below /api/apps/, letting any
 * origin call those APIs with the listed request headers.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;

import java.util.Map;

import javax.servlet.Filter;

import org.apache.catalina.filters.CorsFilter;

public class SystemAppApiCorsFilter extends CorsFilter
{
  private static final Map<String, String> INIT_PARAMS = Map.of(
          "cors.allowed.origins", "*",
          "cors.allowed.headers", "Origin,Accept,X-Requested-With,Content-Type,Access-Control-Request-Method,Access-Control-Request-Headers,x-requested-by,authorization"
          );

  private static final String PATTERN = "/api/apps/*";

  /**
   * Each call adds one more filter definition and mapping to the given configurator, so a second
   * call registers the filter again.
   */
  public static void configure(WebApplicationConfigurator cfg)
  {
    cfg.addFilter((Class<? extends Filter>) SystemAppApiCorsFilter.class, INIT_PARAMS)
            .addMapping(PATTERN);
  }
}
