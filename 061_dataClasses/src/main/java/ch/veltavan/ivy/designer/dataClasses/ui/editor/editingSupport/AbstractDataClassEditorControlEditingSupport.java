/*
 * Base cell-editing support for one column in a table of data class fields. It gives the viewer
 * one fixed cell editor and allows edits only while the owning editor control reports that it can
 * modify. Each row element is cast to IDataClassField before reads and writes go to the typed
 * abstract methods that subclasses implement. After every write the whole viewer is refreshed.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public abstract class AbstractDataClassEditorControlEditingSupport extends EditingSupport
{
  protected DataClassEditorControl parentContainer;
  protected TableViewerColumn fColumn;
  /**
   * The same cell editor instance is returned for every row. It is supplied by the caller at
   * construction.
   */
  private CellEditor fCellEditor;
  
  public AbstractDataClassEditorControlEditingSupport(DataClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(column.getViewer());
    parentContainer = control;
    fColumn = column;
    fCellEditor = cellEditor;
  }
  
  @Override
  protected CellEditor getCellEditor(Object element)
  {
  	return fCellEditor;
  }
  
  @Override
  public boolean canEdit(Object element)
  {
    return parentContainer.canModify();
  }
  
  @Override
  protected Object getValue(Object element)
  {
    // Row elements must be IDataClassField instances; any other element fails here with a
    // ClassCastException.
    return getValue((IDataClassField)element);
  }
  protected abstract Object getValue(IDataClassField dataClassField);
  
  @Override
  protected void setValue(Object element, Object value)
  {
    IDataClassField dataClassField = (IDataClassField)element;
    setValue(dataClassField, value);
    // Refreshes the whole viewer rather than only the edited row, so labels that depend on the new
    // value are redrawn.
    getViewer().refresh();
  }
  protected abstract void setValue(IDataClassField dataClassField, Object value);
}
