package ch.veltavan.swt.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support of a column whose rows are of type <code>T</code>: subclasses read and apply the
 * value of a row and name the cell editor of a row (<code>null</code> if the row's cell cannot be
 * edited).
 *
 * @param <T> the type of the rows
 */
public abstract class TypedCellEditSupport<T> extends EditingSupport
{
  protected TypedCellEditSupport(ColumnViewer viewer)
  {
    super(viewer);
  }

  protected abstract Object readValue(T element);

  protected abstract void applyValue(T element, Object value);

  protected abstract CellEditor getCellEditorOf(T element);

  @SuppressWarnings("unchecked")
  @Override
  protected final CellEditor getCellEditor(Object element)
  {
    return getCellEditorOf((T) element);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected boolean canEdit(Object element)
  {
    return getCellEditorOf((T) element) != null;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final Object getValue(Object element)
  {
    return readValue((T) element);
  }

  @SuppressWarnings("unchecked")
  @Override
  protected final void setValue(Object element, Object value)
  {
    applyValue((T) element, value);
  }
}
