package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Context to use an ivy script object environment
 */
public class IvyScriptObjectEnvironmentContext extends AbstractExecutionContext
{
  /**
   * The stack is held per thread, so environments pushed on one thread are not seen by others.
   */
  private static IIvyThreadLocalStack<IIvyScriptObjectEnvironment> environments 
    = IvyThreadContext.createNewIvyThreadLocalStack("ivyScriptObjectEnvironment", false);

  private final IIvyScriptObjectEnvironment env;

  /**
   * Creates a new ivy script object environment context
   * @param environment
   */
  public IvyScriptObjectEnvironmentContext(IIvyScriptObjectEnvironment environment)
  {
    this.env = environment;
  }
  
  @Override
  protected void pushContext()
  {
    // The environment given at construction is pushed every time this context is entered.
    pushIvyScriptObjectEnvironment(this.env);
  }
  
  @Override
  protected void popContext()
  {
    // Pops the top entry whatever it is, so pushes and pops must be paired in last-in, first-out
    // order.
    popIvyScriptObjectEnvironment();
  }

  /**
   * Returns the current (= last in stack) context
   * @return current ivy script object environment
   */
  static IIvyScriptObjectEnvironment current()
  {
    // Returns only the top entry of the calling thread's stack.
    return environments.get();
  }
  
  /**
   * Pushes the given ivy script object environment to the stack of environments.
   * 
   * It is your responsibility to pop this environment again.
   * 
   * @param environment
   */
  public static void pushIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.push(environment);
  }

  /**
   * Removes the latest registered ivy script object environment.
   */
  public static void popIvyScriptObjectEnvironment()
  {
    environments.pop();
  }
  
  /**
   * Sets (overrides) the given environment
   * @param environment
   */
  public static void setIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.set(environment);
  }
  
}
