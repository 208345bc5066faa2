/*
 * Keeps the sort direction of the CMS tree's first column, starting ascending, and flips it each
 * time that column's header is clicked.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;

public class TreeSorterHandler
{

  private final CmsTreeControl treeControl;
  private int sortDirection = SWT.UP;

  public TreeSorterHandler(CmsTreeControl treeControl)
  {     
    this.treeControl = treeControl;
    Tree tree = getTree();
    
    tree.setSortColumn(tree.getColumn(0));
    tree.setSortDirection(sortDirection);
    
    // Expanded nodes are stored before the refresh and restored after it, so re-sorting keeps the
    // user's open branches.
    tree.getColumn(0).addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> 
    {
      treeControl.storeExpandedNodes();
      
      if(SWT.UP == tree.getSortDirection())
      {
        tree.setSortDirection(SWT.DOWN);
      }
      else
      {
        tree.setSortDirection(SWT.UP);
      }
        
      sortDirection = tree.getSortDirection();
      treeControl.refreshTreeViewerAndTreeEditor();
      
      treeControl.restoreExpandedNodes();
    }));
  }

  /**
   * Also refreshes the tree so that the stored direction takes effect at once.
   */
  public void setSortDirection(int sortDirection) {

    this.sortDirection = sortDirection;
    getTree().setSortDirection(sortDirection);
    treeControl.refresh();
  }

  public int getSortDirection() {
    return sortDirection;
  }
  
  private Tree getTree()
  {
    return treeControl.getCmsTreeComposite().getTree();
  }

}
