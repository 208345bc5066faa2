/*
 * Resolves "ivy.app." expressions for one application: "name" gives the application name,
 * "baseurl" gives another expression built on the engine base URL, and any other expression gives
 * null.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.configuration.resolver.ConfigExpressionResolver;

public class IvyAppResolver implements ConfigExpressionResolver
{
  private static final String PREFIX = "ivy.app.";
  private final String appName;

  public IvyAppResolver(String appName)
  {
    this.appName = appName;
  }

  @Override
  public String resolverPrefix()
  {
    return PREFIX;
  }

  @Override
  public String evaluate(String expression)
  {
    switch (expression)
    {
      case Property.NAME:
        return appName;
      case Property.BASEURL:
        // For app "shop" this returns "${ivy.engine.baseurl}/shop", itself an expression.
        return "${ivy.engine.baseurl}/" + appName;
      default:
        return null;
    }
  }

  private interface Property
  {
    String NAME = "name";
    String BASEURL = "baseurl";
  }

}
