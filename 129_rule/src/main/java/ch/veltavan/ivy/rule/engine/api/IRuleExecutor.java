package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * <p>
 * This object is responsible to execute one or more rules.
 * </p>
 * 
 * @see IRuleExecutorBuilder
 */
@PublicAPI
public interface IRuleExecutor {
  /**
   * Executes the rules with the <code>object</code>.
   * 
   * @param obj a data object to execute the rules on
   */
  @PublicAPI
  void execute(Object obj);

  /**
   * Executes the rules with the <code>objects</code>.
   * 
   * @param objects the data objects to execute the rules on
   */
  @PublicAPI
  void execute(Iterable<?> objects);
  
  /**
   * Execute a stateless DMN
   * @param input the map of inputs for the decisions
   * @return map of decisions execution results
   */
  Map<String, Object> executeDMN(Map<String, Object> input);
}
