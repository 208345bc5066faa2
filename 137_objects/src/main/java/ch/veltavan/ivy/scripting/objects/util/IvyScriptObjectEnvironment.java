package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * The {@link IvyScriptObjectEnvironment} is a thread local storage, which stores the current
 * {@link IIvyScriptObjectEnvironment} for the script engine.
 */
public class IvyScriptObjectEnvironment
{
  /**
   * The stack is thread local, so concurrent scripts on different threads never see each other's
   * environment.
   */
  private static IIvyThreadLocalStack<IIvyScriptObjectEnvironment> environments = IvyThreadContext.createNewIvyThreadLocalStack(
      "ivyScriptObjectEnvironment", false, null);

  public static IIvyScriptObjectEnvironment getIvyScriptObjectEnvironment()
  {
    return environments.get();
  }

  public static void pushIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.push(environment);
  }

  /**
   * Pair each call with an earlier push, ideally in a finally block, so the caller's previous
   * environment is current again after the script ends.
   */
  public static void popIvyScriptObjectEnvironment()
  {
    environments.pop();
  }
  
  /**
   * Overrides the IvyScriptObjectEnvironment
   * 
   * @param environment the new IvyScriptObjectEnvironment
   */
  public static void setIvyScriptObjectEnvironment(IIvyScriptObjectEnvironment environment)
  {
    environments.set(environment);
  }
}
