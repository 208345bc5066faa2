package ch.veltavan.ivy.process.program.activity;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.process.program.exec.ProgramContext;

/**
 * Has a single method, so an execution can be written as a lambda that takes the ProgramContext.
 */
@ExtensionAPI
@Experimental
@FunctionalInterface
public interface ProgramExecution {

  /**
   * Event that is called when a program execution should be performed.
   *
   * @param context of this call with additional data
   */
  void execute(ProgramContext context);
}
