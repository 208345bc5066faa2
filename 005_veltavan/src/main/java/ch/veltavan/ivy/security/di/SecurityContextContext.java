/*
 * Keeps the security context of the running thread in a named thread-local stack held in one
 * static field shared by all instances. An instance acts as an execution context whose pushContext
 * and popContext overrides push and pop the context it was built with. The static push, pop and
 * current let code use the same stack directly, so every push needs a matching pop on the same
 * thread.
 */
package ch.veltavan.ivy.security.di;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class SecurityContextContext extends AbstractExecutionContext
{

  private static final IIvyThreadLocalStack<ISecurityContext> currentSecurityContext = IvyThreadContext
          .<ISecurityContext>createNewIvyThreadLocalStack("securityContext", true,
                  SecurityContextContext::formatThreadLocal);

  /**
   * Renders a stack entry for thread-context output by its name; a null entry goes through
   * StringBuilder.append(Object), which appends the text null.
   */
  private static void formatThreadLocal(Object value, StringBuilder builder)
  {
    if (value == null)
    {
      builder.append(value);
    }
    else
    {
      builder.append(((ISecurityContext) value).getName());
    }
  }

  private final ISecurityContext securityContext;

  public SecurityContextContext(ISecurityContext securityContext)
  {
    this.securityContext = securityContext;
  }

  @Override
  protected void pushContext()
  {
    push(securityContext);
  }

  @Override
  protected void popContext()
  {
    pop();
  }

  /**
   * Removes whatever entry is on top, not a particular context, so calls must be balanced with
   * push.
   */
  public static void pop()
  {
    currentSecurityContext.pop();
  }

  public static void push(ISecurityContext securityContext)
  {
    currentSecurityContext.push(securityContext);
  }

  public static ISecurityContext current()
  {
    return currentSecurityContext.get();
  }
}
