/*
 * Keeps a per-thread stack of sessions so that code can run on behalf of a given session.
 * pushContext pushes this instance's session and popContext pops the top entry, so each push needs
 * a matching pop in reverse order. current() resolves the effective session from that stack,
 * falling back to ISession.current(). isSystem tests that result against the system session
 * singleton.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class SecurityExecutionContext extends AbstractExecutionContext {
  private static final Logger LOGGER = Logger.getPackageLogger(SecurityManager.class);
  private static final IIvyThreadLocalStack<ISession> currentExecutionContext =
          IvyThreadContext.createNewIvyThreadLocalStack("executionContext",true);
  private final ISession executionContext;
  public static final SecurityExecutionContext SYSTEM_EXECUTION_CONTEXT = new SecurityExecutionContext(SystemSession.INSTANCE);

  public SecurityExecutionContext(ISession executionContext) {
    this.executionContext = executionContext;
  }

  @Override
  protected void pushContext() {
    push(executionContext);
  }

  @Override
  protected void popContext() {
    pop();
  }

  /**
   * Returns the session held by this thread's stack if there is one, otherwise ISession.current().
   * When both are null, the final return yields null.
   */
  static ISession current() {
    ISession executionContext = currentExecutionContext.get();
    if (executionContext != null) {
      return executionContext;
    }
    if (ISession.current() != null) {
      return ISession.current();
    }
    return executionContext;
  }

  private static void push(ISession executionContext) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Pushes session {0} to the execution context stack of the current thread {1}",
          executionContext.getIdentifier(), Thread.currentThread());
    }
    currentExecutionContext.push(executionContext);
  }

  private static void pop() {
    ISession executionContext = currentExecutionContext.pop();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Pop session {0} from execution context stack of the current thread {1}", executionContext,
          Thread.currentThread());
    }
  }

  /**
   * Sets the thread-local value directly, which bypasses push and its debug logging.
   */
  static void setForTesting(ISession executionContext) {
    currentExecutionContext.set(executionContext);
  }

  public static boolean isSystem() {
    // This is an identity comparison, so only the SystemSession.INSTANCE singleton counts as
    // system, not any other session.
    if (current() == SystemSession.INSTANCE) {
      return true;
    }
    return false;
  }
}
