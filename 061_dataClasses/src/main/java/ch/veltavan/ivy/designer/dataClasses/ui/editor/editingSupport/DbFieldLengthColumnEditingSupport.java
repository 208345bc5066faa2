/*
 * Edits the database field length of an entity field, which is handled as a String on both read
 * and write. Editing is allowed only when the control can modify and EntityClassUtil reports that
 * a length is possible for the field.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class DbFieldLengthColumnEditingSupport extends AbstractEntityClassEditorControlEditingSupport
{  
  public DbFieldLengthColumnEditingSupport(EntityClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IEntityClassField entityClassField)
  {
    return entityClassField.getDatabaseFieldLength();
  }
  
  @Override
  protected void setValue(IEntityClassField entityClassField, Object value)
  {
    // Writes only when the new value differs from the current length. The value is cast to String,
    // so a cell editor that returns another type would fail here.
    if (!entityClassField.getDatabaseFieldLength().equals(value))
    {
      entityClassField.setDatabaseFieldLength((String)value);
    }
  }
  
  @Override
  public boolean canEdit(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    // Fields for which a length is not possible stay read-only even while the control is editable.
    if( super.canEdit(element) && EntityClassUtil.isDatabaseFieldLengthPossible(field))
    {
      return true;
    }
    return false;
  }
}
