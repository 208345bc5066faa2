/*
 * Keeps a per-thread stack of IIvyScriptObjectEnvironment values, and current() reads the
 * environment in effect. An instance binds one environment: pushContext pushes it and popContext
 * pops it, so pushes and pops must be paired in order on the same thread. The static push, pop and
 * set methods work on the same stack directly.
 */
package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public class IvyScriptObjectEnvironmentContext extends AbstractExecutionContext
{
  private static IIvyThreadLocalStack<IIvyScriptObjectEnvironment> environments = IvyThreadContext.createNewIvyThreadLocalStack("ivyScriptObjectEnvironment", false);
  
  private final IIvyScriptObjectEnvironment env;
  
  public IvyScriptObjectEnvironmentContext(IIvyScriptObjectEnvironment environment)
  {
    env = environment;
  }
  
  @Override
  protected void pushContext()
  {
    pushIvyScriptObjectEnvironment(env);
  }

  @Override
  protected void popContext()
  {
    popIvyScriptObjectEnvironment();
  }
  

  static IIvyScriptObjectEnvironment current()
  {
    return environments.get();
  }
  
  public static void pushIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.push(environment);
  }
  
  public static void popIvyScriptObjectEnvironment()
  {
    environments.pop();
  }
  
  public static void setIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.set(environment);
  }
}
