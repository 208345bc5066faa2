package ch.veltavan.ivy.configuration.restricted.resolver;

import java.util.Collection;

/**
 * Loads multiple {@link ExpressionResolver} and uses them to evaluate an expression
 */
public interface ExpressionEvaluator {

  /**
   * @return the evaluated expression
   */
  String evaluateExpression(String key, String unresolvedExpression, boolean maskUnresolved);

  /**
   * @return all available resolvers
   */
  Collection<ExpressionResolver> getResolvers();

}
