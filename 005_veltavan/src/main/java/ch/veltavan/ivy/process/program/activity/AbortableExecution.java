package ch.veltavan.ivy.process.program.activity;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;

/**
 * Handle for one execution of a {@link ProgramElement}.
 *
 * <p>For every execution of a program a {@link ProgramExecutor} should return a new {@link AbortableExecution}
 * object.
 */
@ExtensionAPI
@Experimental
public interface AbortableExecution extends ProgramExecution {

  /**
   * Shared execution whose execute and abort both do nothing. It captures no state, so one
   * instance can serve every call.
   */
  public static final AbortableExecution NO_OP = ctx -> {};

  /**
   * Implement this to stop the execution of your program immediately.
   */
  default void abort() {}

}
