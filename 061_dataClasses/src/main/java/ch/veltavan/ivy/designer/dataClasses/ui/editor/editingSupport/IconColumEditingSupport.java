/*
 * Editing support for the icon column that turns editing off entirely. Because canEdit returns
 * false for every element, JFace never activates the cell editor passed in. The value accessors
 * are stubs that return null and ignore writes.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class IconColumEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  public IconColumEditingSupport(DataClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IDataClassField dataClassField)
  {
    // should never be called
    return null;
  }

  @Override
  protected void setValue(IDataClassField dataClassField, Object value)
  {
    // should never be called
  }
  
  @Override
  public boolean canEdit(Object element)
  {
    // is never editable
    return false;
  }
}
