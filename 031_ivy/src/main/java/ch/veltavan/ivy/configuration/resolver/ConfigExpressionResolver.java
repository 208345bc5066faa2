package ch.veltavan.ivy.configuration.resolver;

import ch.veltavan.ivy.configuration.restricted.resolver.ExpressionResolver;

/**
 * Expression resolver that can decide per configuration prefix whether it applies.
 */
public interface ConfigExpressionResolver extends ExpressionResolver {

  /**
   * Applies to every prefix unless overridden.
   */
  default boolean canWorkOn(String configPrefix) {
    return true;
  }

}
