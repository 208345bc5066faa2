/*
 * Resolves "ivy.engine." expression keys from the engine's URIs: host and port come from the local
 * URI of EngineUriResolver, "context" is the fixed base context name, and "baseurl" is that
 * context name resolved against the configured base URL, or against the local URI when the
 * configured one is blank. The resolver holds no state, so create ignores the application name,
 * and getBaseUrl is static and package-visible so IvyAppResolver can build its own base URL from
 * it.
 */
package ch.veltavan.ivy.webserver.internal.config;

import ch.veltavan.ivy.application.config.AppExpressionResolverFactory;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.security.context.BaseUrlPath;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

public class IvyEngineResolverFactory implements AppExpressionResolverFactory {

  @Override
  public ExpressionResolver create(String appName) {
    return new IvyEngineResolver();
  }

  static class IvyEngineResolver implements ExpressionResolver {

    @Override
    public String prefix() {
      return "ivy.engine.";
    }

    @Override
    public Result evaluate(ResolverContext ctx, String expression) {
      return Result.of(evaluate(expression));
    }

    private String evaluate(String expression) {
      switch (expression) {
        case "host":
          return getHost();
        case "http.port":
          return getPort();
        case "context":
          return BaseUrlPath.BASE_CONTEXT_NAME;
        case "baseurl":
          return getBaseUrl();
        default:
          // Unknown keys give null, which evaluate passes to Result.of.
          return null;
      }
    }

    private String getHost() {
      return EngineUriResolver.instance().local().getHost();
    }

    private String getPort() {
      return String.valueOf(EngineUriResolver.instance().local().getPort());
    }

    static String getBaseUrl() {
      return getBaseUri().resolve(BaseUrlPath.BASE_CONTEXT_NAME).toString();
    }

    private static URI getBaseUri() {
      var uri = EngineUriResolver.instance().baseUrl();
      var baseUrl = uri.toString();
      // The check is on the string form, so an empty or whitespace-only configured URL falls back
      // to the local URI.
      if (StringUtils.isNotBlank(baseUrl)) {
        return uri;
      }
      return EngineUriResolver.instance().local();
    }
  }
}
