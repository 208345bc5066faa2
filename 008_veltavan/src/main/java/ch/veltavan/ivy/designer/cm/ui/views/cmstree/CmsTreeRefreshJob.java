/*
 * Refreshes the content tree, either as a whole or for the one content object a URI names, inside
 * a workspace job. The lookup runs off the UI thread, and each viewer refresh is pushed
 * synchronously onto the SWT thread.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.awt.swt.SwtRunnable;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;

import java.util.Optional;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;

public class CmsTreeRefreshJob extends WorkspaceJob
{

  private final CmsTreeControl cmsTreeControl;
  private final String uri;
  private final TreeViewer treeViewer;

  public CmsTreeRefreshJob(CmsTreeControl treeControl, String uri)
  {
    super("Refresh CMS tree");
    this.cmsTreeControl = treeControl;
    this.treeViewer = treeControl.getCmsTreeViewer();
    this.uri = uri;

  }

  @Override
  public IStatus runInWorkspace(IProgressMonitor monitor)
  {
    // Once the composite is disposed, a job scheduled earlier returns a cancel status instead of
    // touching a viewer that no longer exists.
    if (cmsTreeControl.getCmsTreeComposite().isDisposed())
    {
      return Status.CANCEL_STATUS;
    }

    // An empty URI or the root "/" refreshes the whole tree.
    if (uri.isEmpty() || "/".equals(uri))
    {
      SwtRunnable.execSync(() -> treeViewer.refresh());

    }    
    else
    {
      // The URI is looked up in every current CMS. Each CMS that contains it has that object
      // refreshed, including the labels below it.
      for (ContentManagementSystem cms : cmsTreeControl.getListOfCurrentCMS())
      {
        Optional<ContentObject> co = cms.get(uri);
        if (co.isPresent())
        {
          SwtRunnable.execSync(() -> treeViewer.refresh(co.get(), true));
        }
      }
    }
    return Status.OK_STATUS;
  }

}
