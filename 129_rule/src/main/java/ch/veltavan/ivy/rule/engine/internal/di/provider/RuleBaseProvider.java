/*
 * Supplies the rule base for each injection request. The environment check and the instance
 * creation both run through the permission executor, which by default uses the system user. The
 * designer gets a ResourceAwareRuleBase and any other environment a PmvAwareRuleBase.
 */
package ch.veltavan.ivy.rule.engine.internal.di.provider;

import ch.veltavan.di.restricted.DiInjector;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.api.exception.RuleBaseCreatorException;
import ch.veltavan.ivy.rule.engine.internal.context.IPermissionContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.rulebase.PmvAwareRuleBase;
import ch.veltavan.ivy.rule.engine.internal.rulebase.ResourceAwareRuleBase;

import com.google.inject.Provider;

import javax.inject.Inject;

/**
 * Creates an correct implementation of {@link IRuleBase}.<br/>
 * Designer: {@link ResourceAwareRuleBase}<br/>
 * Portal: {@link PmvAwareRuleBase}
 */
public class RuleBaseProvider implements Provider<IRuleBase>
{
  @Inject
  private DiInjector fDiInjector;
  @Inject
  private IPermissionContextExecutor fSystemExecutor;
  
  @Override
  public IRuleBase get()
  {
    try
    {
      // Both branches are inside the callable, so the chosen rule base is created under the
      // executor's permission context, not the caller's.
      return fSystemExecutor.execute(() -> {
        if (Advisor.getAdvisor().isDesigner())
        {
          return fDiInjector.getInstance(ResourceAwareRuleBase.class);
        }
        else
        {
          return fDiInjector.getInstance(PmvAwareRuleBase.class);
        }
      });
    }
    catch (Exception e)
    {
      // Provider.get cannot throw checked exceptions, so any failure from the executor is wrapped
      // here and keeps the original as its cause.
      throw new RuleBaseCreatorException("Cannot create rule base", e);
    }
  }
}
