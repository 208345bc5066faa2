package ch.veltavan.ivy.scripting.restricted.execution;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

/**
 * This is the starting point to execute a SMD script or expression.<br>
 * This Class is a builder to declare all necessary input variables, their types and values for a script or
 * expression execution. The Ivy Script Engine knows then how to access these variables. After execution via
 * {@link #execute()} you'll get a {@link IvyScriptResult} with the possible result and the
 * {@link IIvyScriptContext} that holds all variables and their values AS IT WAS AT THE END of the execution.
 * Afterwards you can get the return value of your expression / script as well as all values of variables due
 * to {@link IvyScriptResult}.<br>
 * <br>
 * 
 * <b>Thread-Safety</b><br>
 * An instance of this class or the {@link IvyScriptResult} itself are <i>NOT</i> thread-safe in the sense
 * that if one instance is used by multiple threads at once, all of them may get intermediate results.<br>
 * <br>
 * To avoid problems with program execution represented by threads, the {@link IvyScriptExecutor} and the
 * {@link IvyScriptResult} objects should be used within one single thread.
 */
public class IvyScriptExecutor extends AbstractIvyScriptExecutor<IvyScriptExecutor>
{

  /**
   * Creates an executor with a new {@link IIvyScriptContext}.
   *
   * @param ivyScriptEngine the engine that should be used to execute the script code
   */
  public IvyScriptExecutor(IIvyScriptEngine ivyScriptEngine)
  {
    // Each executor gets its own new context, so variables from one execution never appear in
    // another.
    super(ivyScriptEngine);
  }
  
  /**
   * Creates an executor with the given {@link IIvyScriptContext}. This scriptcontext has to be the parent
   * scriptcontext of any child scriptcontext which might be used during the execution.
   *
   * @param ivyScriptEngine the engine that should be used to execute the script code
   * @param context for all variable declaration and retrieval during script compilation and execution
   */
  public IvyScriptExecutor(IIvyScriptEngine ivyScriptEngine, IIvyScriptContext context)
  {
    // When a context is shared, variables already declared in it cannot be declared again through
    // this executor.
    super(ivyScriptEngine, context);
  }
}
