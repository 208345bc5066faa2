package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.PublicAPI;

/**
 * The builder to create {@link IRuleExecutor}
 */
@PublicAPI
public interface IRuleExecutorBuilder {
  /**
   * Defines the namespaces, where the rules are stored.
   * 
   * @param namespaces are the namespaces where to search for rules
   * @return builder
   */
  @PublicAPI
  IRuleExecutorBuilder namespace(String...namespaces);
  
  /**
   * Returns a rule executor that can fire the rules in the specified namespaces.
   * 
   * @return the rule executor
   */
  @PublicAPI
  IRuleExecutor executor();
}
