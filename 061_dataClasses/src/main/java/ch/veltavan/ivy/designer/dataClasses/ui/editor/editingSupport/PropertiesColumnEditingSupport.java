/*
 * Editing support for the properties column of entity fields. The whole field is handed to the
 * cell editor, and setValue writes nothing back. Editing is allowed only while the control can
 * modify and the field is a database column, the same rule the database field name column uses.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.EntityClassUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class PropertiesColumnEditingSupport extends AbstractEntityClassEditorControlEditingSupport
{
  public PropertiesColumnEditingSupport(EntityClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IEntityClassField entityClassfield)
  {
    // The field object itself, not a single property value, is the cell editor's input.
    return entityClassfield;
  }

  @Override
  protected void setValue(IEntityClassField entityClassfield, Object value)
  {
    // the value is not written back through this editing support
  }
  
  @Override
  public boolean canEdit(Object element)
  {
    IEntityClassField field = (IEntityClassField)element;
    // Fields that are not database columns stay read-only here.
    if( super.canEdit(element) && EntityClassUtil.isDatabaseColumn(field))
    {
      return true;
    }
    return false;
  }
}
