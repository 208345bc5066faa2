/*
 * Builds a resolver per application for expression keys under the "ivy.app." prefix: create binds
 * the given application name into a new IvyAppResolver, and any key other than "name" or "baseurl"
 * yields null, which is handed to Result.of.
 */
package ch.veltavan.ivy.webserver.internal.config;

import ch.veltavan.ivy.application.config.AppExpressionResolverFactory;
import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;

public class IvyAppResolverFactory implements AppExpressionResolverFactory {

  @Override
  public ExpressionResolver create(String appName) {
    return new IvyAppResolver(appName);
  }

  public static class IvyAppResolver implements ExpressionResolver {

    private final String appName;

    public IvyAppResolver(String appName) {
      this.appName = appName;
    }

    @Override
    public String prefix() {
      return "ivy.app.";
    }

    @Override
    public Result evaluate(ResolverContext ctx, String expression) {
      return Result.of(evaluate(expression));
    }

    private String evaluate(String expression) {
      switch (expression) {
        case "name":
          return appName;
        case "baseurl":
          // The engine URL is reused and the name appended with "/": if getBaseUrl returns B, app
          // "shop" gives "B/shop".
          return IvyEngineResolverFactory.IvyEngineResolver.getBaseUrl()+"/"+appName;
      }
      return null;
    }
  }
}
