/*
 * Tracks which session the current thread works for, using one static thread-local stack that
 * every instance shares. An instance holds a single session and pushes it when its execution
 * context is entered. It pops the top entry when the context is left. The static push and pop let
 * code outside a context do the same by hand. current asks the stack for its present entry without
 * removing it.
 */
package ch.veltavan.ivy.security.restricted.di;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Manages the current session for a thread. Implemented by
 * pushing and popping the session into a thread local stack.
 */
public final class SessionContext extends AbstractExecutionContext {

  private static final IIvyThreadLocalStack<ISession> currentSession = IvyThreadContext.createNewIvyThreadLocalStack("session", true);

  private final ISession session;

  public SessionContext(ISession session) {
    this.session = session;
  }

  @Override
  protected void pushContext() {
    push(session);
  }

  @Override
  protected void popContext() {
    // Removes whatever is on top without checking that it is this instance's session, so nested
    // contexts must unwind in reverse order of entry.
    pop();
  }

  public static void push(ISession session) {
    currentSession.push(session);
  }

  public static void pop() {
    currentSession.pop();
  }

  public static ISession current() {
    return currentSession.get();
  }

  public static void reset() {
    currentSession.reset();
  }
}
