/*
 * Background operation for a program executor bean. execute asks the holder for a new execution,
 * runs it and returns the same process data object it was given.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.program.executor;

import ch.veltavan.ivy.bpm.engine.restricted.background.AbstractBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.ivy.process.program.activity.AbortableExecution;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

class ProgramBackgroundOperation extends AbstractBackgroundOperation<CompositeObject>
{
  private final ProgramExecBeanHolder beanHolder;
  private final CompositeObject processData;
  private AbortableExecution execution;

  ProgramBackgroundOperation(ErrorConfig error, Timeout timeout, CompositeObject processData, ProgramExecBeanHolder beanHolder)
  {
    super(error, timeout);
    this.processData = processData;
    this.beanHolder = beanHolder;
    this.addAttribute("JavaClassName", beanHolder.getJavaClass().getClassName());
  }

  @Override
  public CompositeObject execute() throws Exception
  {
    // Storing the execution first lets abort reach it while run is still going.
    execution = beanHolder.setup();
    beanHolder.run(execution);
    return processData;
  }

  public void abort()
  {
    // Before setup has produced an execution, an abort has no effect.
    if (execution != null)
    {
      execution.abort();
    }
  }
}
