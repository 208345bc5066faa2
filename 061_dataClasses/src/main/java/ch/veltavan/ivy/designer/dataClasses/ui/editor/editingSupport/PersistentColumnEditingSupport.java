/*
 * Maps the persistent column to the PERSISTENT modifier of a data class field. The cell shows a
 * Boolean telling whether the modifier is present, and a Boolean written back adds or removes it.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class PersistentColumnEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  public PersistentColumnEditingSupport(DataClassEditorControl control, TableViewerColumn column,
          CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IDataClassField dataClassField)
  {
    return dataClassField.hasModifier(DataClassFieldModifier.PERSISTENT);
  }
  
  @Override
  protected void setValue(IDataClassField dataClassField, Object value)
  {
    // Unboxing needs a non-null Boolean. True adds the modifier and false removes it, without
    // first checking the current state.
    if ((Boolean)value)
    {
      dataClassField.addModifier(DataClassFieldModifier.PERSISTENT);
    }
    else
    {
      dataClassField.removeModifier(DataClassFieldModifier.PERSISTENT);
    }
  }
}
