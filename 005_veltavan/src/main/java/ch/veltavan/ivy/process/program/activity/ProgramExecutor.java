package ch.veltavan.ivy.process.program.activity;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.process.program.ProgramLifecycle;
import ch.veltavan.ivy.process.program.ProgrammableElement;

/**
 * Implement this interface to execute the logic of a custom program element.
 */
@ExtensionAPI
@Experimental
public interface ProgramExecutor extends ProgrammableElement, ProgramLifecycle {

  /**
   * Create new execution handle for every execution of a {@link ProgramElement}.
   *
   * <p>The execution is not started.
   * @return execution handle
   */
  default AbortableExecution newExecution() {
    // The default hands out the shared no-op, so an executor that does not override this runs
    // nothing and ignores abort.
    return AbortableExecution.NO_OP;
  }

}
