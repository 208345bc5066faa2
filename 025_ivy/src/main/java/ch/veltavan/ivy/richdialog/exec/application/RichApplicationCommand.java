package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.restricted.IvyThreadLocalNameConstants;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.log.Logger;
import ch.veltavan.util.threadcontext.IvyThreadContext;

/**
 * Base class for commands to be invoked later on the roundtrip thread of a ULC
 * application.
 * @see IRichApplication#invokeLater(RichApplicationCommand)
 */
public abstract class RichApplicationCommand {
  private static final Logger LOGGER = Logger
          .getClassLogger(RichApplicationCommand.class);

  /**
   * Thread context associated with this command
   */
  private Object fThreadContext;

  /**
   * Creates a new command which is supposed to be invoked later on the
   * roundtrip thread and includes the current thread context (see also
   * {@link #RichApplicationCommand(boolean)} and
   * {@link #RichApplicationCommand(boolean, boolean)}).
   */
  protected RichApplicationCommand() {
    this(true);
  }

  /**
   * Creates a new command which is supposed to be invoked later on the
   * roundtrip thread and is executed as system.
   * @param useCurrentThreadContextForLaterExecution thread context to be
   *          included in later execution
   * @see IRichApplication#invokeLater(RichApplicationCommand)
   */
  protected RichApplicationCommand(boolean useCurrentThreadContextForLaterExecution) {
    this(useCurrentThreadContextForLaterExecution, true);
  }

  /**
   * Creates a new command which is supposed to be invoked later on the
   * roundtrip thread.
   * @param useCurrentThreadContextForLaterExecution thread context to be
   *          included in later execution
   * @param executeAsSystem whether the command is executed as system instead
   *          of in the current execution context
   * @see IRichApplication#invokeLater(RichApplicationCommand)
   */
  protected RichApplicationCommand(boolean useCurrentThreadContextForLaterExecution,
                                   boolean executeAsSystem) {
    // The context is captured here on the creating thread, not when run() executes. Without it,
    // fThreadContext stays null and run() uses the round-trip thread's context unchanged.
    if (useCurrentThreadContextForLaterExecution) {
      // The two constants select which thread locals are left out of the memento, depending on
      // whether the command runs as system.
      if (executeAsSystem) {
        // get thread context immediately to avoid later loss of code context
        fThreadContext =
                IvyThreadContext
                        .saveToMemento(IvyThreadLocalNameConstants.THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH_WITH_EXECUTION_CONTEXT);
      } else {
        // get thread context immediately to avoid later loss of code context
        fThreadContext = IvyThreadContext
                .saveToMemento(IvyThreadLocalNameConstants.THREAD_LOCALS_EXCLUDED_FROM_THREAD_SWITCH);
      }
    }
  }

  /**
   * Executes the command with the captured thread context. Exceptions raised
   * by the actual command execution are caught and logged.
   * @return true, if the command was executed without error
   */
  public final boolean run() {
    Object oldThreadContext = null;
    
    // Assertion only: run() is expected to be called while executing as system.
    assert SecurityManagerFactory.getSecurityManager().isExecutingAsSystem();
    
    if (fThreadContext != null) {
      // store old context
      oldThreadContext = IvyThreadContext.saveToMemento();

      // set new context (from captured one)
      IvyThreadContext.restoreFromMemento(fThreadContext);
    }

    try {
      executeCommand();
    } catch (Throwable e) {
      Logger l = MetaData.getRuntimeLog(RuntimeLogCategory.RICH_DIALOG);
      if (l != null) {
        l.error("Error in ulc roundtrip thread executing command <{0}>",
                e, new Object[]{this});
      }
      LOGGER.error("Error in ulc roundtrip thread executing command <{0}>",
          e, new Object[]{this});
      return false;
    } finally {
      // restore old context
      if (oldThreadContext != null) {
        IvyThreadContext.restoreFromMemento(oldThreadContext);
      }
    }
    return true;
  }

  /**
   * Command body to be executed later on the roundtrip thread.
   * @throws Exception
   */
  protected abstract void executeCommand() throws Exception;

  /**
   * The description of this command.
   */
  public abstract String getDescription();

  /**
   * Checks whether the other command should be sent instead of this one. By
   * default this is never the case.
   * @param other the other command
   * @return true, if other command should be sent instead of this one
   */
  public boolean optimize(RichApplicationCommand other) {
    // With the default false, no command is ever replaced by a later one.
    return false;
  }

}
