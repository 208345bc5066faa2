/*
 * Creates the concrete scope implementations behind IIvyScriptContext: plain, nested,
 * pre-declared, evaluation and read-only contexts.
 */
package ch.veltavan.ivy.scripting.language;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptVariableAlreadyDeclaredException;
import ch.veltavan.ivy.scripting.language.impl.Context;
import ch.veltavan.ivy.scripting.language.impl.EvaluationContext;
import ch.veltavan.ivy.scripting.language.impl.ReadOnlyContext;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.log.Logger;

import java.util.Collection;

public class IvyScriptContextFactory
{
  private static final Logger LOGGER = Logger.getLogger(IvyScriptContextFactory.class);

  public static IIvyScriptContext createIvyScriptContext()
  {
    return new Context();
  }

  /**
   * The outer context must be a Context instance; any other implementation fails the cast with a
   * ClassCastException.
   */
  public static IIvyScriptContext createIvyScriptContext(IIvyScriptContext outerContext)
  {
    Context outer = (Context)outerContext;
    return new Context(outer);
  }

  /**
   * Unlike the silent variant below, a duplicate declaration aborts setup here and is thrown to
   * the caller.
   */
  public static IIvyScriptContext createIvyScriptContext(IVariable[] variables) throws IvyScriptVariableAlreadyDeclaredException
  {
    Context context = new Context();
    context.declareVariables(variables);
    return context;
  }
  
  /**
   * Declares the variables in iteration order; a duplicate is only logged as a warning and the
   * loop goes on, so the later variables are still declared.
   */
  public static IIvyScriptContext createIvyScriptContextSilent(Collection<? extends IVariable> vars)
  {
    Context ctx = new Context();
    vars.forEach(var -> {
      try
      {
        ctx.declareVariable(var.getName(), var.getType());
      }
      catch (IvyScriptVariableAlreadyDeclaredException ex)
      {
        LOGGER.warn("scripting context setup failure", ex);
      }
    });
    return ctx;
  }

  public static IIvyScriptContext createEvaluationIvyScriptContext()
  {
    return new EvaluationContext();
  }

  /**
   * A context that is already read-only is returned as is instead of being wrapped a second time.
   */
  public static IIvyScriptContext toReadOnlyIvyScriptContext(IIvyScriptContext context)
  {
    if (context instanceof ReadOnlyContext)
    {
      return context;
    }
    return new ReadOnlyContext(context);
  }
}
