/*
 * Reacts to data-model change events by touching the interface descriptor of the affected HTML
 * user dialog, so the workspace sees that descriptor as modified. The touch runs in a scheduled
 * workspace job rather than in the event callback. doStart registers this listener with the
 * process manager singleton, and doStop removes the same instance again.
 */
package ch.veltavan.ivy.dialog.configuration.internal.descriptor;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelEvent;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ModProcessChangeListener implements IResourceDataModelListener
{

  @Override
  public void dataModelChanged(IResourceDataModelEvent event)
  {
    IResource dataModelResource = event.getDataModelResource();
    
    // Only CHANGED events cause work; every other event kind is ignored, as are data models of
    // dialogs that are not HTML dialogs.
    if (event.getKind() == IResourceDataModelEvent.ResourceDataModelEventKind.CHANGED)
    {
      if (UserDialogUtil.isHtmlDialog(dataModelResource))
      {
        // Touch the interface descriptor of the changed HTML dialog
        IResource interfaceDescriptor = UserDialogUtil.findUserDialog(dataModelResource).getInterfaceDescriptor().getResource();
        // The touch is deferred to a workspace job instead of running directly inside the listener
        // callback.
        WorkspaceJob interfaceUpdater = new WorkspaceJob("Updating Interface")
        {
          @Override
          public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException
          {
            try
            {
              // Passing null means no progress reporting. Touching marks the resource as modified
              // without changing its contents.
              interfaceDescriptor.touch(null);
              return Status.OK_STATUS;
            }
            finally
            {
              // In a finally block, so the monitor is completed even when touch throws a
              // CoreException that then propagates to the job.
              MonitorUtil.ensureDone(monitor);
            }
          }
        };
        
        interfaceUpdater.schedule();
      }
    }
  }

  public void doStart()
  {
    IProcessManager.instance().addResourceDataModelListener(this);
  }

  public void doStop()
  {
    IProcessManager.instance().removeResourceDataModelListener(this);
  }
}
