/*
 * Forwards JDT compilation progress to an Eclipse progress monitor, starting the task under the
 * name given to the constructor.
 */
package ch.veltavan.ivy.java.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.compiler.CompilationProgress;

public final class CompilationProgressAdapter extends CompilationProgress
{
  private final IProgressMonitor monitor;
  private final String taskName;

  public CompilationProgressAdapter(IProgressMonitor monitor, String taskName)
  {
    this.monitor = monitor;
    this.taskName = taskName;
  }

  @Override
  public void begin(int remainingWork)
  {
    monitor.beginTask(taskName, remainingWork);
  }

  @Override
  public void done()
  {
    monitor.done();
  }

  @Override
  public boolean isCanceled()
  {
    return monitor.isCanceled();
  }

  @Override
  public void setTaskName(String name)
  {
    monitor.setTaskName(name);
  }

  @Override
  public void worked(int workIncrement, int remainingWork)
  {
    // Only the increment is forwarded; remainingWork is not passed on, and the monitor keeps the
    // total given in begin.
    monitor.worked(workIncrement);
  }

}
