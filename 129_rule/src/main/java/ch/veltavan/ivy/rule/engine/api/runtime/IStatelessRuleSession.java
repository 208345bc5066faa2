package ch.veltavan.ivy.rule.engine.api.runtime;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * A rule session, which is stateless. Calling two times {@link #execute(Object)}
 * with the same objects creates two new rule working memories.
 */
@PublicAPI
public interface IStatelessRuleSession
{
  /**
   * Executes a rule execution on the given object.
   * 
   * @param object
   *          on which the rules will be executed
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  void execute(Object object);

  /**
   * Executes a rule execution on every object inside the given {@link Iterable}.
   * 
   * @param iterable
   *          on which the rules will be executed
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  void execute(Iterable<?> iterable);
}
