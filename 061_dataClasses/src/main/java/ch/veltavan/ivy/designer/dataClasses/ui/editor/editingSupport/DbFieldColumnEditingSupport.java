/*
 * Edits the database column name of an entity field. The cell is editable only when the control
 * allows modification and EntityClassUtil treats the field as a database column. The name is
 * written only when it differs from the current one.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class DbFieldColumnEditingSupport extends AbstractEntityClassEditorControlEditingSupport
{
  public DbFieldColumnEditingSupport(EntityClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IEntityClassField entityClassfield)
  {
    return entityClassfield.getDatabaseFieldName();
  }
  
  @Override
  protected void setValue(IEntityClassField entityClassfield, Object value)
  {
    // The new value is cast to String, so the cell editor must deliver a String. An unchanged
    // value skips the setter.
    if (!entityClassfield.getDatabaseFieldName().equals(value))
    {
      entityClassfield.setDatabaseFieldName((String)value);
    }
  }
  
  @Override
  public boolean canEdit(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    // Both checks must pass; the base check covers the control's modify state.
    if( super.canEdit(element) && EntityClassUtil.isDatabaseColumn(field))
    {
      return true;
    }
    return false;
  }
}
