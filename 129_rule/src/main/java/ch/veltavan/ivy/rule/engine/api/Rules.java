package ch.veltavan.ivy.rule.engine.api;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.rule.engine.internal.executor.RuleExecutorBuilder;

/**
 * Access to the rule engine
 */
@PublicAPI
public final class Rules 
{
  /**
   * Built at class initialization, so the global injector must already be able to supply
   * IRuleEngine when Rules is first loaded.
   */
  private static final Rules INSTANCE = new Rules();
  
  /**
   * The rule engine provides access to the {@link #engine Rules} included in this project in designer.
   * In the runtime environment it provides access to all rules of the active process under operation.
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  public final IRuleEngine engine;
  
  private Rules()
  {
    // Resolved once here, while engine() asks the injector on every call; RuleEngine is a
    // singleton, so both give the same instance.
    engine = engine();
  }
  
  /**
   * @return the singleton instance of {@link Rules}
   */
  public static Rules getInstance()
  {
    return INSTANCE;
  }

  /**
   * Provides access to the {@link #engine} of the current project.
   * The engine may contain compiled rules which are included in
   * this ivy project, or all rules of the currently active
   * process under operation in the runtime environment.
   *
   * @return the current rule engine.
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  public static IRuleEngine engine()
  {
    return DiCore.getGlobalInjector().getInstance(IRuleEngine.class);
  }

  /**
   * Creates a builder for an executor of the rules of the given namespaces.
   *
   * @return a new rule executor builder
   */
  @PublicAPI(value = IvyScriptVisibility.NOVICE)
  public static IRuleExecutorBuilder create()
  {
    return new RuleExecutorBuilder();
  }
}
