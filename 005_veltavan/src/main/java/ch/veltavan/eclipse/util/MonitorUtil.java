package ch.veltavan.eclipse.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Helpers for progress monitors: start a task, hand parts of it to sub tasks, check for cancel and
 * finish it. Every method accepts a null monitor.
 */
public final class MonitorUtil
{
  private MonitorUtil()
  {
  }

  /**
   * Starts a task with the given name and amount of work on the monitor.
   */
  public static SubMonitor begin(IProgressMonitor monitor, String taskName, int totalWork)
  {
    return SubMonitor.convert(monitor, taskName, totalWork);
  }

  /**
   * @return a monitor for a sub task that uses the given number of ticks of the monitor's work
   */
  public static SubMonitor newSub(IProgressMonitor monitor, int ticks)
  {
    return SubMonitor.convert(monitor).newChild(ticks);
  }

  /**
   * Like {@link #newSub(IProgressMonitor, int)}, but the sub task shows no task or sub task names.
   */
  public static SubMonitor newQuietSub(IProgressMonitor monitor, int ticks)
  {
    return SubMonitor.convert(monitor).newChild(ticks, SubMonitor.SUPPRESS_ALL_LABELS);
  }

  /**
   * @throws OperationCanceledException if the monitor was canceled
   */
  public static void checkCanceled(IProgressMonitor monitor)
  {
    if (monitor != null && monitor.isCanceled())
    {
      throw new OperationCanceledException();
    }
  }

  /**
   * Marks the work of the monitor as done.
   */
  public static void ensureDone(IProgressMonitor monitor)
  {
    if (monitor != null)
    {
      monitor.done();
    }
  }
}
