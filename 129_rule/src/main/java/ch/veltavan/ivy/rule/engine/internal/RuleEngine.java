/*
 * Singleton engine that obtains each rule base from the global injector, where the IRuleBase
 * provider binding picks the implementation.
 */
package ch.veltavan.ivy.rule.engine.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.api.IRuleEngine;

import javax.inject.Singleton;

@Singleton
public final class RuleEngine implements IRuleEngine
{
  @Override
  public IRuleBase createRuleBase()
  {
    return DiCore.getGlobalInjector().getInstance(IRuleBase.class);
  }
}
