/*
 * Offers a "Refresh content" command with the F5 hint and a refresh icon. Running it schedules a
 * short background job that asks the tree action manager to refresh its target object. No
 * permission check is made before scheduling.
 */
package ch.veltavan.ivy.designer.cm.ui.actions;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class RefreshContentAction extends ContentAction {

  public RefreshContentAction(CmsTreeCoActionManager actionManager) {
    super(actionManager);
  }

  @Override
  public String getText() {
    return "Refresh content\tF5";
  }

  @Override
  public String getToolTipText() {
    return "Refresh content";
  }

	@Override
  public ImageDescriptor getImageDescriptor() {
	  Image image = (Image)IconFactory.get().getRefresh(Size.SIZE_16);
	  return ImageDescriptor.createFromImage(image);
	}
	  
  @Override
  public void run() {
    // The job's run method executes on a job worker thread, not the UI thread, and reports OK
    // whatever the refresh did.
    Job refreshJob = new Job("Refresh content") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        getCmsTreeActionManager().refreshTargetObject();
        return Status.OK_STATUS;
      }
    };
    // SHORT priority lets this quick job be scheduled ahead of longer-running jobs.
    refreshJob.setPriority(Job.SHORT);
    refreshJob.schedule();
  }

}
