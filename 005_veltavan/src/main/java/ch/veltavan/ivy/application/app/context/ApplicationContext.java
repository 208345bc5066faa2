/*
 * Tracks the current thread's application as a stack, so a nested context restores the outer
 * application when it ends. Each push needs a matching pop, and current returns the top entry.
 */
package ch.veltavan.ivy.application.app.context;

import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class ApplicationContext extends AbstractExecutionContext {

  private static final IIvyThreadLocalStack<Application> currentApplication = IvyThreadContext
          .createNewIvyThreadLocalStack("application", true, ApplicationContext::formatThreadLocal);

  private final Application application;

  /**
   * Writes a stack entry as the application's name, or as the text null when the entry is null.
   */
  private static void formatThreadLocal(Object value, StringBuilder builder) {
    if (value == null) {
      builder.append(value);
    } else {
      builder.append(((Application) value).name());
    }
  }

  public ApplicationContext(Application application) {
    this.application = application;
  }

  @Override
  protected void pushContext() {
    push(application);
  }

  @Override
  protected void popContext() {
    pop();
  }

  public static void pop() {
    currentApplication.pop();
  }

  public static void push(Application app) {
    currentApplication.push(app);
  }

  public static Application current() {
    return currentApplication.get();
  }

}
