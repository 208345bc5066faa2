package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This is a {@code TableViewer} that the tooltip of item is supported by the
 * {@code IToolTipTableColumnLabelProvider}.
 */
public class ToolTipTableViewer extends TableViewer
{
  @Deprecated(since="6.0", forRemoval=true)
  public ToolTipTableViewer(Table table)
  {
    super(table);
  }
  
  /**
   * Wraps the label provider for every column and enables the tooltips.
   */
  @Deprecated(since="5.0", forRemoval=true)
  public void setLabelProvider(IToolTipTableColumnLabelProvider labelProvider)
  {
    // Tooltip support is enabled for the whole viewer, and the wrappers below supply the text per
    // column.
    ColumnViewerToolTipSupport.enableFor(this, ToolTip.NO_RECREATE);
    // Indices follow the order of getColumns(), so columns must exist before this call. Columns
    // added later get no provider.
    int columnIndex = 0;
    for (TableColumn column : getTable().getColumns())
    {
      TableViewerColumn tableViewerColumn = new TableViewerColumn(this, column);
      ColumnLabelProviderWrapper wrappedProvider = new ColumnLabelProviderWrapper(labelProvider, columnIndex++);
      tableViewerColumn.setLabelProvider(wrappedProvider);
    }
  }
  
  public void stopEditting()
  {
    // A null element refreshes every row from the root.
    internalRefresh(null);
  }
}
