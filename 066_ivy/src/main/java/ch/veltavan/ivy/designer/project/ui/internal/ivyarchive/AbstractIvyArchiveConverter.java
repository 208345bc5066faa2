/*
 * Guards long-running conversion steps and runs Eclipse jobs synchronously. checkMonitor turns a
 * cancelled monitor into a CoreException with cancel status, then throws a test exception when the
 * object passed is the one set through setTestCaseException. executeAndJoinJob nests a system job
 * in the caller's monitor under the workspace root rule and waits for it to finish.
 */
package ch.veltavan.ivy.designer.project.ui.internal.ivyarchive;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AbstractIvyArchiveConverter
{
  /**
   * Test hook compared by reference in checkTestCase; null turns the check off.
   */
  private Object testCaseException = null;

  protected void checkMonitor(IProgressMonitor monitor, Object throwOnTestCaseException) throws CoreException
  {
    if (monitor.isCanceled())
    {
      // Clears the flag before throwing, so a later check on the same monitor does not throw
      // again.
      monitor.setCanceled(false);
      throw new CoreException(Status.CANCEL_STATUS);
    }

    checkTestCase(throwOnTestCaseException);
  }

  private void checkTestCase(Object throwOnTestCaseException)
          throws CoreException
  {
    if ((testCaseException == null) || (throwOnTestCaseException == null))
      return;
    // Throws only when both objects are non-null and are the same reference; severity 4 is
    // IStatus.ERROR.
    if (testCaseException == throwOnTestCaseException)
      throw new CoreException(new Status(4, "ch.veltavan.ivy.designer.project.ui", "Test Case: this is a expected exception."));
  }

  protected void executeAndJoinJob(Job job,
          IProgressMonitor monitor) throws CoreException
  {
    monitor.subTask(job.getName());
    monitor = MonitorUtil.begin(monitor, job.getName(), 1);

    // The workspace root as scheduling rule keeps resource-changing jobs from running alongside
    // this one.
    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
    job.setProgressGroup(monitor, 1);
    job.setSystem(true);
    job.schedule();
    try
    {
      // Blocks the caller until the job ends; an interrupt while waiting is rethrown as a
      // CoreException.
      job.join();
    }
    catch (InterruptedException ex)
    {
      throw createCoreException("Error while joining job: " + job.getName(), ex);
    }
  }

  protected CoreException createCoreException(String message, Exception ex)
  {
    // Severity 8 is IStatus.CANCEL, so cancellations are passed through unwrapped and keep their
    // cancel status.
    if ((ex instanceof CoreException) && ((CoreException)ex).getStatus().getSeverity() == 8)
    {
      return (CoreException)ex;
    }

    return EclipseUtil.createCoreException(message, ex);
  }

  public void setTestCaseException(Object testCaseException)
  {
    this.testCaseException = testCaseException;
  }
}
