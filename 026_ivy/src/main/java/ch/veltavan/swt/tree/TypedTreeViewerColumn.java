package ch.veltavan.swt.tree;

import ch.veltavan.swt.table.AbstractTypedViewerColumn;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * A column of a tree viewer whose rows are of type <code>T</code>; see
 * {@link AbstractTypedViewerColumn}.
 *
 * @param <T> the type of the rows
 */
public class TypedTreeViewerColumn<T> extends AbstractTypedViewerColumn<T, TypedTreeViewerColumn<T>>
{
  private final TreeColumn column;

  public TypedTreeViewerColumn(TreeViewer viewer, int style, int index)
  {
    this(viewer, new TreeColumn(viewer.getTree(), style, index));
  }

  private TypedTreeViewerColumn(TreeViewer viewer, TreeColumn column)
  {
    super(viewer, column);
    this.column = column;
  }

  public TreeColumn getColumn()
  {
    return column;
  }
}
