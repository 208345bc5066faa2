/*
 * Supplies the base column-viewer cell navigator with the rows and column count of an SWT table,
 * read live from the table on every call.
 */
package ch.veltavan.swt.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell navigation in a table viewer: the rows are the items of the table.
 */
public abstract class AbstractTableViewerCellNavigator extends AbstractColumnViewerCellNavigator
{
  private final TableViewer viewer;

  protected AbstractTableViewerCellNavigator(TableViewer viewer)
  {
    super(viewer);
    this.viewer = viewer;
  }

  @Override
  protected List<Object> getRowElements()
  {
    List<Object> rows = new ArrayList<>();
    for (TableItem item : viewer.getTable().getItems())
    {
      // An item with no data yet adds null, so each list index still matches the table row at that
      // index.
      rows.add(item.getData());
    }
    return rows;
  }

  @Override
  protected int getColumnCount()
  {
    return viewer.getTable().getColumnCount();
  }
}
