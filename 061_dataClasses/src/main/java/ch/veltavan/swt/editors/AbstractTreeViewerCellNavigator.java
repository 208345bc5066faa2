package ch.veltavan.swt.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Cell navigation in a tree viewer: the rows are the items shown, top to bottom (the children of
 * expanded items after their parent).
 */
public abstract class AbstractTreeViewerCellNavigator extends AbstractColumnViewerCellNavigator
{
  private final TreeViewer viewer;

  protected AbstractTreeViewerCellNavigator(TreeViewer viewer)
  {
    super(viewer);
    this.viewer = viewer;
  }

  @Override
  protected List<Object> getRowElements()
  {
    List<Object> rows = new ArrayList<>();
    addVisible(viewer.getTree().getItems(), rows);
    return rows;
  }

  private static void addVisible(TreeItem[] items, List<Object> rows)
  {
    for (TreeItem item : items)
    {
      if (item.getData() != null)
      {
        rows.add(item.getData());
      }
      if (item.getExpanded())
      {
        addVisible(item.getItems(), rows);
      }
    }
  }

  @Override
  protected int getColumnCount()
  {
    return viewer.getTree().getColumnCount();
  }
}
