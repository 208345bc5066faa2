/*
 * Detects double clicks on tree items by hand from successive left-button mouse-down events. A
 * double click opens content objects that are not folders and toggles the item's expansion. The
 * first click records the item, its expanded state, the time and the position. A second click at
 * the same pixel within the platform double-click time counts as a double click and resets the
 * stored time, so a third click starts a new pair.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectType;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CmsTreeMouseAdapter extends MouseAdapter
{
  /**
   * Read once, when the class is loaded, from the default display.
   */
  private static final int DOUBLE_CLICK_TIME = Display.getDefault().getDoubleClickTime();
  private final TreeViewer fTreeViewer;
  private final CmsTreeControl fTreeControl;
  private int fLastClickTime = 0;
  private TreeItem fLastTreeItem;
  private boolean fLastExpandedState;
  private Point fLastClickPosition;

  public CmsTreeMouseAdapter(TreeViewer treeViewer, CmsTreeControl treeControl)
  {
    fTreeViewer = treeViewer;
    fTreeControl = treeControl;
  }

  @Override
  public void mouseDown(MouseEvent event)
  {
    TreeItem treeItem = getTreeItemFromMouseEvent(event);
    if (treeItem != null && event.button == 1)
    {
      int currentTime = event.time;
      Point currentClickPoint = new Point(event.x, event.y);

      // The positions must match exactly, so moving by one pixel counts as a new first click. On
      // the very first click the stored position is null, so equals returns false.
      if (currentTime - fLastClickTime <= DOUBLE_CLICK_TIME &&
          currentClickPoint.equals(fLastClickPosition))
      {
        handleDoubleClick(treeItem);
        fLastClickTime = 0;
      }
      else
      {
        fLastTreeItem = treeItem;
        fLastExpandedState = treeItem.getExpanded();
        fLastClickTime = currentTime;
        fLastClickPosition = new Point(event.x, event.y);
      }
    }
  }

  private void handleDoubleClick(TreeItem treeItem)
  {
    // The check is skipped when the second click lands on a different item than the recorded one,
    // for example after the tree changed between the clicks.
    if (treeItem.equals(fLastTreeItem))
    {
      boolean currentExpandedState = treeItem.getExpanded();
      Object selectedObject = treeItem.getData();
      if (selectedObject instanceof ContentObject)
      {
        ContentObject co = (ContentObject) selectedObject;
        if (co.meta().contentObjectType() != ContentObjectType.FOLDER)
        {
          fTreeControl.getCoOpener().accept(co);
        }
      }
      // Expansion is toggled only if it has not changed since the first click. If something else
      // already expanded or collapsed the item in between, toggling again would undo that change.
      if (currentExpandedState == fLastExpandedState)
      {
        fTreeViewer.setExpandedState(selectedObject, !currentExpandedState);
      }
    }
  }

  private TreeItem getTreeItemFromMouseEvent(MouseEvent event)
  {
    // The cast assumes this adapter is only registered on a Tree.
    Tree tree = (Tree) event.widget;
    return tree.getItem(new Point(event.x, event.y));
  }

}
