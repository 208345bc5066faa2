/*
 * Keeps the application the current thread works with on a per-thread stack. pushContext pushes
 * the application given to the constructor and popContext pops one entry, while the static push,
 * pop and current methods let other code change or read the same stack directly.
 */
package ch.veltavan.ivy.application.restricted.di;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Thread application context identifies the {@link IApplication} the user is working with.
 * 
 */
public final class ApplicationContext extends AbstractExecutionContext
{
  private static final IIvyThreadLocalStack<IApplication> currentApplication =
          IvyThreadContext.createNewIvyThreadLocalStack("application", true, ApplicationContext::formatThreadLocal);

  private final IApplication application;

  /**
   * Renders a stack entry as the application's name; a null entry is appended as the text null.
   */
  private static void formatThreadLocal(Object value, StringBuilder builder)
  {
    if (value == null)
    {
      builder.append(value);
    }
    else
    {
      builder.append(((IApplication)value).getName());
    }
  }

  public ApplicationContext(IApplication application)
  {
    this.application = application;
  }

  @Override
  protected void pushContext()
  {
    push(application);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  public static void pop()
  {
    currentApplication.pop();
  }

  public static void push(IApplication app)
  {
    currentApplication.push(app);
  }

  public static IApplication current()
  {
    return currentApplication.get();
  }
}
