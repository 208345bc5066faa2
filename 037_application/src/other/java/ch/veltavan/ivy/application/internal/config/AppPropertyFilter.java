/*
 * Resolves expressions inside application property values, at priority 900. The resolver list is
 * built once per filter from the ConfigExpressionResolver extensions plus an IvyAppResolver for
 * the application. Each filterProperty call adds a fresh IvyVarResolver bound to that call's
 * context, evaluates the value, and returns it as a new PropertyValue with the same key and
 * source.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.ivy.configuration.internal.filter.FilterContext;
import ch.veltavan.ivy.configuration.resolver.ConfigExpressionResolver;
import ch.veltavan.ivy.configuration.restricted.resolver.IvyExpressionEvaluator;
import ch.veltavan.ivy.configuration.restricted.resolver.IvyExpressionResolutionFilter;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Priority;

@Priority(900)
public class AppPropertyFilter extends IvyExpressionResolutionFilter
{
  private List<ConfigExpressionResolver> extensions = new ArrayList<>();

  public AppPropertyFilter(String appName)
  {
    extensions = getExpressionResolverExtensions();
    extensions.add(new IvyAppResolver(appName));
  }

  private static List<ConfigExpressionResolver> getExpressionResolverExtensions()
  {
    return IIvyExtensionPointManager.instance().getExtensions(ConfigExpressionResolver.class);
  }

  @Override
  public PropertyValue filterProperty(PropertyValue value, FilterContext context)
  { 
    IvyExpressionEvaluator evaluator = evaluator();
    // Built per call because it reads variables from this call's filter context.
    IvyVarResolver varResolver = new IvyVarResolver(context);
    evaluator.addResolver(varResolver);
    evaluator.addResolvers(extensions);
    String newVal = evaluator.evaluateExpression(value.key(), value.value(), false);
    if (newVal != null)
    {
      return PropertyValue.of(value.key(), newVal, value.source());
    }
    // Null when the evaluator gives no result.
    return null;
  }
  

}
