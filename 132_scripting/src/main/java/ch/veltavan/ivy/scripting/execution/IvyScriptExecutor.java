package ch.veltavan.ivy.scripting.execution;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * Simple mechanism to execute scripts
 */
public class IvyScriptExecutor extends AbstractIvyScriptExecutor<IvyScriptExecutor>
{
  /**
   * @param ivyScriptEngine the engine instance that this script should be executed on.
   */
  public IvyScriptExecutor(IIvyScriptEngine ivyScriptEngine)
  {
    // Binds T to this class, so the fluent methods return IvyScriptExecutor. The context comes
    // from the factory.
    super(ivyScriptEngine);
  }

  /**
   * Constructor as above but customize the script context
   *
   * @param ivyScriptEngine the engine instance that this script should be executed on.
   */
  public IvyScriptExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext context)
  {
    // Uses the caller's context as given.
    super(ivyScriptEngine, context);
  }
}
