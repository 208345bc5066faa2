/*
 * Resolves "ivy.var." expressions to global variable values by reading the configuration of the
 * current filter context.
 */
package ch.veltavan.ivy.application.internal.config;

import ch.veltavan.ivy.application.internal.GlobalVariable;
import ch.veltavan.ivy.configuration.internal.InternalConfiguration;
import ch.veltavan.ivy.configuration.internal.filter.FilterContext;
import ch.veltavan.ivy.configuration.restricted.resolver.ExpressionResolver;

public class IvyVarResolver implements ExpressionResolver
{
  private static final String PREFIX = "ivy.var.";
  private final FilterContext context;

  public IvyVarResolver(FilterContext context)
  {
    this.context = context;
  }

  @Override
  public String resolverPrefix()
  {
    return PREFIX;
  }

  @Override
  public String evaluate(String expression)
  {
    // Expression "timeout" looks up the key "Variables.timeout", the same key GlobalVariable uses.
    return getConfigValue(GlobalVariable.VAR_PREFIX + expression);
  }

  private String getConfigValue(String key)
  {
    // Builds a new InternalConfiguration from the context for each lookup.
    return new InternalConfiguration(context.context()).get(key);
  }

}
