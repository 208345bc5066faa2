/*
 * Keeps the tree's expanded paths across rebuilds of a CmsTreeControl. storeExpandedNodes captures
 * them from the viewer, and the restore methods write them back, optionally remapping a renamed
 * project's paths onto that project's new CMS object. It also holds the selected CMS and a
 * restore-user-input flag for the control.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;

import org.eclipse.jface.viewers.TreePath;

public class CmsTreeControlStoreRestoreHandler
{
  private final CmsTreeControl fTreeControl;
  private boolean fRestoreUserInput = true;
  private IContentManagementSystem fSelectedCMS = null;
  /**
   * Null until storeExpandedNodes or setExpandedNodes runs, and the restore methods expect it to
   * be set.
   */
  private TreePath[] fExpandedNodes;

  public CmsTreeControlStoreRestoreHandler(CmsTreeControl treeControl)
  {
    this.fTreeControl = treeControl;
  }

  public boolean isRestoreUserInput()
  {
    return fRestoreUserInput;
  }

  public void setRestoreUserInput(boolean restoreUserInput)
  {
    this.fRestoreUserInput = restoreUserInput;
  }

  public IContentManagementSystem getSelectedCMS()
  {
    return fSelectedCMS;
  }

  public void setSelectedCMS(IContentManagementSystem selectedCMS)
  {
    this.fSelectedCMS = selectedCMS;
  }

  public TreePath[] getExpandedNodes()
  {
    return fExpandedNodes;
  }

  public void setExpandedNodes(TreePath[] expandedNodes)
  {
    // Copies the array so later writes to the caller's array do not alter the stored paths; the
    // TreePath objects themselves are shared.
    fExpandedNodes = new TreePath[expandedNodes.length];
    System.arraycopy(expandedNodes, 0, fExpandedNodes, 0, expandedNodes.length);
  }

  public void storeExpandedNodes()
  {
    fExpandedNodes = fTreeControl.getCmsTreeViewer().getExpandedTreePaths();
  }

  void restoreExpandedNodes()
  {
    fTreeControl.getCmsTreeViewer().setExpandedTreePaths(fExpandedNodes);
  }

  public void restoreExpandedNodes(String oldProName, String newProName)
  {
    // Each stored path is cast as if its first segment were a ContentManagementSystem. Paths whose
    // project name equals oldProName are rebuilt against the CMS now named newProName, others stay
    // as they are, and then all paths are applied.
    for (int i = 0; i < fExpandedNodes.length; i++)
    {
      TreePath path = fExpandedNodes[i];
      ContentManagementSystem cms = (ContentManagementSystem) path.getFirstSegment();
      String projectName = ContentManagementNavigationUtil.toEclipseProject(cms).getName();
      if (oldProName.equals(projectName))
      {
        fExpandedNodes[i] = createNewPaths(path, newProName);
      }
    }
    restoreExpandedNodes();
  }

  private TreePath createNewPaths(TreePath oldPath, String newProName)
  {
    // Segment 0 becomes the new CMS, and each further segment is looked up in it by the old
    // object's URI. For example, [cmsOld, /A, /A/B] becomes [cmsNew, cmsNew.get(/A),
    // cmsNew.get(/A/B)].
    ContentManagementSystem newCms = getCMSByProjectName(newProName);
    Object[] array = new Object[oldPath.getSegmentCount()];
    array[0] = newCms;
    for (int i = 1; i < oldPath.getSegmentCount(); i++)
    {
      ContentObject co = (ContentObject) oldPath.getSegment(i);
      array[i] = newCms.get(co.uri());
    }
    return new TreePath(array);
  }

  private ContentManagementSystem getCMSByProjectName(String projectName)
  {
    // Searches the control's current CMS list, so that list must already be reloaded; returns null
    // when no project name matches.
    for (ContentManagementSystem cms : fTreeControl.getListOfCurrentCMS())
    {
      if (ContentManagementNavigationUtil.toEclipseProject(cms).getName().equals(projectName))
      {
        return cms;
      }
    }
    return null;
  }
}
