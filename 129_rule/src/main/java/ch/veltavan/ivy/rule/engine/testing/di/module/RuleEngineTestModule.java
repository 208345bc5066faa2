/*
 * Guice module for tests that binds the rule engine's context executors, resource resolver and
 * rule base to test implementations. Both executors run work directly, without any class-loader or
 * permission context, and the rule base comes from a provider.
 */
package ch.veltavan.ivy.rule.engine.testing.di.module;

import ch.veltavan.ivy.rule.engine.api.IRuleBase;
import ch.veltavan.ivy.rule.engine.internal.context.IClassLoaderContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.context.IPermissionContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;
import ch.veltavan.ivy.rule.engine.internal.resolver.basic.BasicRuleResourceResolver;
import ch.veltavan.ivy.rule.engine.testing.context.DefaultClassLoaderContextExecutor;
import ch.veltavan.ivy.rule.engine.testing.context.NonePermissionExecutor;
import ch.veltavan.ivy.rule.engine.testing.di.provider.TestRuleBaseProvider;

import com.google.inject.Binder;
import com.google.inject.Module;

public class RuleEngineTestModule implements Module
{
  public void configure(Binder binder)
  {
    binder.bind(IClassLoaderContextExecutor.class).to(DefaultClassLoaderContextExecutor.class);
    binder.bind(IRuleResourceResolver.class).to(BasicRuleResourceResolver.class);
    
    // No scope is given, so Guice calls the provider again for each injection of IRuleBase.
    binder.bind(IRuleBase.class).toProvider(TestRuleBaseProvider.class);
    
    binder.bind(IPermissionContextExecutor.class).to(NonePermissionExecutor.class);
    
  }
}
