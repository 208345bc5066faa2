package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.rule.engine.internal.RuleEngine;

import com.google.inject.ImplementedBy;

/**
 * Interface for a rule engine. Normally you want to use the {@link Rules#engine}.
 */
@PublicAPI
@ImplementedBy(RuleEngine.class)
public interface IRuleEngine
{
  /**
   * Creates a new {@link IRuleBase}.
   * 
   * @return the new rule base
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  IRuleBase createRuleBase();
}
