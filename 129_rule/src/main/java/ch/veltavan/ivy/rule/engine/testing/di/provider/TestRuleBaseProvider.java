/*
 * Supplies IRuleBase to the test injector by asking the DI injector for a RuleBase instance and
 * returning it as the interface.
 */
package ch.veltavan.ivy.rule.engine.testing.di.provider;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.internal.rulebase.RuleBase;

import com.google.inject.Provider;

import javax.inject.Inject;

public class TestRuleBaseProvider implements Provider<IRuleBase>
{
  @Inject private DiInjector fDiInjector;

  @Override
  public IRuleBase get()
  {
    return (IRuleBase) fDiInjector.getInstance(RuleBase.class);
  }
}
