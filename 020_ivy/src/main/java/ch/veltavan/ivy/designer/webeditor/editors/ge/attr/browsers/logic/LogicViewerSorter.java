/*
 * Orders the rows of the logic tree and reverses the base ViewerComparator order when the tree's
 * sort direction is not SWT.UP. The direction applies only to pairs of roots or to pairs that
 * share type 1 or type 2. Any other pair keeps the base order.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.logic.data.LogicElement;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class LogicViewerSorter extends ViewerComparator
{

  private static final int ASC = 1;
  private static final int DESC = -1;

  @Override
  public int compare(Viewer viewer, Object e1, Object e2)
  {
    int sortDirection = getSortDirection(viewer);
    // The base result is computed once and then either returned as is or multiplied by the
    // direction, for example by -1 in a descending tree.
    int comparedResult = super.compare(viewer, e1, e2);
    if (e1 instanceof LogicElement logicElement1 && e2 instanceof LogicElement logicElement2)
    {
      if (logicElement1.isRoot() && logicElement2.isRoot())
      {
        return sortDirection * comparedResult;
      }

      int typeOfFirstLogic = logicElement1.getType();
      int typeOfSecondLogic = logicElement2.getType();
      // type 1: events, type 2: methods
      if (typeOfFirstLogic == 1 && typeOfSecondLogic == 1)
      {
        return sortDirection * comparedResult;
      }
      else if (typeOfFirstLogic == 2 && typeOfSecondLogic == 2)
      {
        return sortDirection * comparedResult;
      }
    }
    // Mixed types, such as an event next to a method, and pairs that are not LogicElements keep
    // the base order whatever the direction.
    return comparedResult;
  }

  private int getSortDirection(Viewer viewer)
  {
    // Viewers that are not TreeViewers always sort ascending.
    int sort = ASC;
    if (viewer instanceof TreeViewer treeViewer)
    {
      treeViewer.getTree().getSortDirection();
      // SWT.UP maps to ASC (1); any other direction, including SWT.NONE, maps to DESC (-1).
      sort = treeViewer.getTree().getSortDirection() == SWT.UP ? ASC : DESC;
    }
    return sort;
  }

}
