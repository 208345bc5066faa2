/*
 * Table viewer that accepts only a column-indexed tooltip label provider and spreads it over the
 * table's columns, one wrapper per column, with JFace column tooltip support switched on.
 */
package ch.veltavan.ivy.guiComponents.swt.viewers;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ToolTipTableViewer extends TableViewer
{

  @Deprecated(since="6.0", forRemoval=true)
  public ToolTipTableViewer(Table table)
  {
    super(table);
  }

  /**
   * @deprecated
   * @see TableViewer#setLabelProvider(IBaseLabelProvider)
   */
  @SuppressWarnings("dep-ann")
  @Override
  @Deprecated
  public void setLabelProvider(IBaseLabelProvider labelProvider)
  {
    // Overload resolution sends the cast provider to the more specific setLabelProvider below, and
    // any other provider is rejected.
    if (labelProvider instanceof IToolTipTableColumnLabelProvider)
    {
      setLabelProvider((IToolTipTableColumnLabelProvider)labelProvider);
    }
    else
    {
      throw new ClassCastException("ToolTipTableViewer does only support an IToolTipTableColumnLabelProvider as label Provider");
    }
  }
  
  /**
   * Wraps the given provider into one column label provider per table column.
   */
  @Deprecated(since="5.0", forRemoval=true)
  public void setLabelProvider(IToolTipTableColumnLabelProvider labelProvider)
  {
    // Only the columns present at this moment are wrapped, so the table's columns must be created
    // before this call.
    ColumnViewerToolTipSupport.enableFor(this, 2);
    int columnIndex = 0;
    for (TableColumn column : getTable().getColumns())
    {
      TableViewerColumn tableViewerColumn = new TableViewerColumn(this, column);
      // The running index follows getColumns order, so wrapper n answers for the nth column.
      ColumnLabelProviderWrapper wrappedProvider = new ColumnLabelProviderWrapper(labelProvider, columnIndex++);
      tableViewerColumn.setLabelProvider(wrappedProvider);
    }
  }

  public void stopEditting()
  {
    internalRefresh(null);
  }
  
}
