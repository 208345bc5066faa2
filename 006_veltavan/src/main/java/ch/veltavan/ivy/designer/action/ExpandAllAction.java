/*
 * JFace action labelled "Expand All" that expands every node of the tree viewer given at
 * construction. The constructor sets its tooltip and takes SIZE_16 expand-all icons from the
 * shared icon factory.
 */
package ch.veltavan.ivy.designer.action;

import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;

public class ExpandAllAction extends Action
{
  protected final TreeViewer fViewer;

  /**
   * Constructor
   * @param viewer TreeViewer to associate the Expand action with
   */
  public ExpandAllAction(TreeViewer viewer)
  {
    super("Expand All");
    fViewer = viewer;
    setToolTipText("Expand All Tree Nodes");
    setImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.ENABLED));
    setDisabledImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.DISABLED));
    // The hover image reuses the enabled icon, so hovering shows no separate picture.
    setHoverImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getExpandAll(Size.SIZE_16, IconType.ENABLED));
  }

  /**
   * Runs the Action
   */
  public void run()
  {
    // TreeViewer.expandAll expands the whole tree, not only the selected branch.
    fViewer.expandAll();
  }
}
