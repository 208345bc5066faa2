/*
 * Background operation for one program run. execute asks the bean holder for a new execution, runs
 * it, and returns the same process data object it was given. Results therefore reach the process
 * only through changes the program makes to that object. abort forwards to the current execution
 * once one exists.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.process.program.activity.AbortableExecution;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

class ProgramBackgroundOperation extends AbstractBackgroundOperation<CompositeObject> {

  private final ProgramExecBeanHolder beanHolder;
  private final CompositeObject processData;
  /**
   * Set by execute and read by abort; it stays null until setup returns, so an abort before then
   * does nothing.
   */
  private AbortableExecution execution;

  ProgramBackgroundOperation(ErrorConfig error, Timeout timeout, CompositeObject processData,
          ProgramExecBeanHolder beanHolder) {
    super(error, timeout);
    this.processData = processData;
    this.beanHolder = beanHolder;
    // Tags the operation with the configured class name.
    addAttribute("JavaClassName", beanHolder.getJavaClass().getClassName());
  }

  @Override
  public CompositeObject execute() throws Exception {
    execution = beanHolder.setup();
    beanHolder.run(execution);
    return processData;
  }

  @Override
  public void abort() {
    if (execution != null) {
      execution.abort();
    }
  }

}
