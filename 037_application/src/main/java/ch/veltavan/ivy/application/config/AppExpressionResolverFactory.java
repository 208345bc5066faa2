/*
 * Extension point that creates one ExpressionResolver for an application; all() collects one
 * resolver from each registered factory, in the order the extension manager returns them.
 */
package ch.veltavan.ivy.application.config;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.List;

public interface AppExpressionResolverFactory
{

  ExpressionResolver create(String appName);

  static List<ExpressionResolver> all(String appName)
  {
    return IIvyExtensionPointManager.instance().getExtensions(AppExpressionResolverFactory.class)
      .stream()
      .map(factory -> factory.create(appName))
      .toList();
  }

}
