package ch.veltavan.swt.table;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A column of a table viewer whose rows are of type <code>T</code>; see
 * {@link AbstractTypedViewerColumn}.
 *
 * @param <T> the type of the rows
 */
public class TypedTableViewerColumn<T> extends AbstractTypedViewerColumn<T, TypedTableViewerColumn<T>>
{
  private final TableColumn column;

  public TypedTableViewerColumn(TableViewer viewer, int style, int index)
  {
    this(viewer, new TableColumn(viewer.getTable(), style, index));
  }

  public TypedTableViewerColumn(TableViewer viewer, int style)
  {
    this(viewer, new TableColumn(viewer.getTable(), style));
  }

  private TypedTableViewerColumn(TableViewer viewer, TableColumn column)
  {
    super(viewer, column);
    this.column = column;
  }

  public TableColumn getColumn()
  {
    return column;
  }
}
