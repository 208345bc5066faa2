package ch.veltavan.ivy.designer.action;

import ch.veltavan.icons.IconType;
import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconDescriptorFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Toolbar or menu action that collapses every node of one tree viewer; the viewer is fixed at
 * construction.
 */
public class CollapseAllAction extends Action
{
  // hold TreeViewer to access the Tree
  private TreeViewer fViewer;

  /**
   * Constructor
   * @param viewer TreeViewer to associate the collapse action with
   */
  public CollapseAllAction(TreeViewer viewer)
  {
    super("Collapse All");
    fViewer = viewer;  // save the TreeViewer
    setToolTipText("Collapse All Tree Nodes");
    setImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.ENABLED));
    setDisabledImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.DISABLED));
    // The hover icon reuses the enabled variant; only the disabled state has its own 16-pixel
    // icon.
    setHoverImageDescriptor((ImageDescriptor)IconDescriptorFactory.SINGLETON.getCollapseAll(Size.SIZE_16, IconType.ENABLED));
  }

  /**
   * Runs the action when clicked upon
   */
  public void run()
  {
    // A null viewer given to the constructor only fails here, on the first run.
    fViewer.collapseAll();
  }
}
