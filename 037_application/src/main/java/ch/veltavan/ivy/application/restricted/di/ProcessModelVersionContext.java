/*
 * Keeps the process model version the current thread is associated with on a per-thread stack.
 * pushContext pushes the version given to the constructor and popContext pops one entry. The
 * static methods read the top entry or push, pop and remove entries directly, and push accepts
 * only internal versions.
 */
package ch.veltavan.ivy.application.restricted.di;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Process model version context identifies the {@link IProcessModelVersion} an {@code IvyScriptExpression} is associated with.
 * 
 */
public final class ProcessModelVersionContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<IProcessModelVersion> currentProcessModelVersion =
          IvyThreadContext.createNewIvyThreadLocalStack("pmv", true);

  private final IProcessModelVersion pmv;
  
  public ProcessModelVersionContext(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }

  @Override
  protected void pushContext()
  {
    // The constructor does not check the type, so a context built with a non-internal version
    // fails only here, when it is pushed.
    push(this.pmv);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  public static void push(IProcessModelVersion processModelVersion)
  {
    // A null argument also fails this instanceof check, and then processModelVersion.getClass()
    // throws a NullPointerException while the message is built.
    if (!(processModelVersion instanceof IProcessModelVersionInternal))
    {
      throw new IllegalArgumentException("Parameter processModelVersion must be of type "
              + IProcessModelVersionInternal.class.getName() + " but is " + processModelVersion.getClass().getName());
    }

    currentProcessModelVersion.push(processModelVersion);
  }

  public static void pop()
  {
    currentProcessModelVersion.pop();
  }

  public static IProcessModelVersion current()
  {
    return currentProcessModelVersion.get();
  }

  public static void remove()
  {
    currentProcessModelVersion.remove();
  }
}
