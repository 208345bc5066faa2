/*
 * Resolves configuration expressions under the "ivy.engine." prefix to engine address values. Host
 * and port come from the local engine URI, and the base URL comes from the configured base URL,
 * falling back to the local URI. Unknown keys yield null.
 */
package ch.veltavan.ivy.webserver.internal.config;

import ch.veltavan.ivy.configuration.resolver.ConfigExpressionResolver;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.context.BaseUrlPath;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

public class IvyEngineResolver implements ConfigExpressionResolver
{
  interface Property {

    String CONTEXT = "context";
    String HOST = "host";
    String PORT = "http.port";
    String BASE_URL = "baseurl";

  }

  private static final String IVY_ENGINE = "ivy.engine.";

  @Override
  public String resolverPrefix() {
    return IVY_ENGINE;
  }

  @Override
  public String evaluate(String expression) {
    switch (expression) {
      case Property.CONTEXT:
        return BaseUrlPath.BASE_CONTEXT_NAME;
      case Property.HOST:
        return getHost();
      case Property.PORT:
        return getPort();
      case Property.BASE_URL:
        return getBaseUrl();
    }
    return null;
  }

  private String getHost() {
    return EngineUriResolver.instance().local().getHost();
  }

  private String getPort() {
    return String.valueOf(EngineUriResolver.instance().local().getPort());
  }

  private String getBaseUrl() {
    // URI.resolve puts the context name after the base URI's last slash, so any path segment after
    // that slash is replaced.
    return getBaseUri().resolve(BaseUrlPath.BASE_CONTEXT_NAME).toString();
  }

  private URI getBaseUri() {
    var uri = EngineUriResolver.instance().baseUrl();
    var baseUrl = uri.toString();
    // A blank configured base URL falls back to the engine's local URI.
    if (StringUtils.isNotBlank(baseUrl)) {
      return uri;
    }
    return EngineUriResolver.instance().local();
  }
}
