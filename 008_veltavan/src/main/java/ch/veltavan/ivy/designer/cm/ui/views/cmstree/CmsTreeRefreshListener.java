/*
 * Refreshes the whole content tree each time a workbench window becomes active. It does this by
 * scheduling a short-priority background job that calls the tree control's refresh. The other
 * window events are ignored.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class CmsTreeRefreshListener implements IWindowListener
{
  private final CmsTreeControl treeControl;

  public CmsTreeRefreshListener(CmsTreeControl treeControl)
  {
    this.treeControl = treeControl;
  }

  @Override
  public void windowActivated(IWorkbenchWindow window)
  {
    refreshAllCms();
  }

  private void refreshAllCms()
  {
    // A new job is created on every activation, so several quick activations can schedule several
    // refreshes. The activation callback itself returns at once.
    Job refreshJob = new Job("Refresh content")
    {
      @Override
      protected IStatus run(IProgressMonitor mornitor)
      {
        treeControl.refresh();
        return Status.OK_STATUS;
      }
    };
    // SHORT priority lets this job run ahead of longer background jobs.
    refreshJob.setPriority(Job.SHORT);
    refreshJob.schedule();
  }

  @Override
  public void windowDeactivated(IWorkbenchWindow window)
  {
  }

  @Override
  public void windowClosed(IWorkbenchWindow window)
  {
  }

  @Override
  public void windowOpened(IWorkbenchWindow window)
  {
  }
}
