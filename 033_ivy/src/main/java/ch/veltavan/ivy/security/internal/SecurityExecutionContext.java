/*
 * Tracks, per thread, the session that security code runs as, using a thread-local stack of
 * sessions. An instance binds one session, and the base class's pushContext and popContext push
 * and pop it, so calls are expected in pairs. current() resolves the active session in order: the
 * stack's current entry, then the thread's ISession, then, inside the designer, a fixed set of
 * thread names treated as the system session. isSystem compares that result with the system
 * singleton by identity.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.internal.session.SystemSession;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.AbstractExecutionContext;
import ch.veltavan.util.threadcontext.IIvyThreadLocalStack;
import ch.veltavan.util.threadcontext.IvyThreadContext;

public final class SecurityExecutionContext extends AbstractExecutionContext {

  private static final Logger LOGGER = Logger.getPackageLogger(SecurityManager.class);
  /**
   * Static and shared by all instances, but each thread sees its own stack, so a push on one
   * thread does not affect another.
   */
  private static final IIvyThreadLocalStack<ISession> currentExecutionContext =
          IvyThreadContext.createNewIvyThreadLocalStack("executionContext", true);

  /**
   * Shared instance that binds SystemSession.INSTANCE.
   */
  public static final SecurityExecutionContext SYSTEM_EXECUTION_CONTEXT =
          new SecurityExecutionContext(SystemSession.INSTANCE);

  private final ISession executionContext;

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

  static ISession current() {
    // The stack entry takes precedence, so a pushed session overrides whatever ISession.current()
    // would return.
    var executionContext = currentExecutionContext.get();
    if (executionContext != null) {
      return executionContext;
    }

    if (ISession.current() != null) {
      return ISession.current();
    }

    // designer threads run as system session
    if (EngineMode.isEmbeddedInDesigner()) {
      var thread = Thread.currentThread();
      // Names match either exactly or by prefix; for example, a designer thread named Worker-3
      // matches the Worker- prefix and runs as the system session.
      if ("main".equals(thread.getName())
              || "Thread-1".equals(thread.getName())
              || thread.getName().startsWith("Framework Event Dispatcher: Equinox Container:")
              || thread.getName().startsWith("Worker-")
              || thread.getName().startsWith("AWT-EventQueue")
              || thread.getName().startsWith("CompactDbQueryWizard")
              || "ModalContext".equals(thread.getName())
              || "org.eclipse.jdt.internal.ui.text.JavaReconciler".equals(thread.getName())
              || thread.getName().startsWith("Watch expression evaluation thread")
              || "InscriptionMaskCreator".equals(thread.getName())
              || "Plug-in Tests Runner".equals(thread.getName())
              || "Framework stop".equals(thread.getName())
              || thread.getName().startsWith("Framework Event Dispatcher:")
              || thread.getName().startsWith("Start Level: Equinox Container:")) {
        // Stores the system session for this thread, so later calls return it at the first check
        // and skip the name test.
        currentExecutionContext.set(SystemSession.INSTANCE);
        return SystemSession.INSTANCE;
      }
    }

    // Reached only when the stack has no entry, no ISession is current, and no designer thread
    // name matched, so this returns null.
    return executionContext;
  }

  static void push(ISession executionContext) {
    // getIdentifier is called only when debug logging is enabled, so the pushed session is
    // dereferenced only in that case.
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Pushes session {0} to the execution context stack of the current thread {1}",
              executionContext.getIdentifier(), Thread.currentThread());
    }
    currentExecutionContext.push(executionContext);
  }

  static void pop() {
    ISession executionContext = currentExecutionContext.pop();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Pop session {0} from execution context stack of the current thread {1}",
              executionContext, Thread.currentThread());
    }
  }

  /** only for tests! */
  static void setForTesting(ISession executionContext) {
    currentExecutionContext.set(executionContext);
  }

  public static boolean isSystem() {
    // The comparison is by identity, so it is true only for the system singleton itself; a null
    // result gives false.
    return current() == SystemSession.INSTANCE;
  }

}
