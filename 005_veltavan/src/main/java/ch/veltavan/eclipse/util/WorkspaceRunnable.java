package ch.veltavan.eclipse.util;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Work that runs as one workspace operation: resource change events are sent once, after it, and
 * other workspace changes wait until it is done. Exceptions of the work are thrown as
 * {@link CoreException} (a cancellation as it is).
 */
public abstract class WorkspaceRunnable
{
  private final IProgressMonitor monitor;

  public WorkspaceRunnable()
  {
    this(null);
  }

  /**
   * @param monitor the progress monitor that the work gets, may be null
   */
  public WorkspaceRunnable(IProgressMonitor monitor)
  {
    this.monitor = monitor;
  }

  /**
   * The work.
   */
  public abstract void run(IProgressMonitor progressMonitor) throws Exception;

  /**
   * Runs the work as one workspace operation.
   */
  public void execute() throws CoreException
  {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    workspace.run(progressMonitor -> {
      try
      {
        run(progressMonitor);
      }
      catch (CoreException | RuntimeException ex)
      {
        throw ex;
      }
      catch (Exception ex)
      {
        throw EclipseUtil.createCoreException(ex);
      }
    }, workspace.getRoot(), IWorkspace.AVOID_UPDATE, EclipseUtil.ensureProgressMonitor(monitor));
  }

  /**
   * Runs the work as one workspace operation.
   */
  public static void exec(Runnable work) throws CoreException
  {
    new WorkspaceRunnable()
    {
      @Override
      public void run(IProgressMonitor progressMonitor)
      {
        work.run();
      }
    }.execute();
  }
}
