/*
 * Variant of the persistent column support for entity classes. It keeps the persistent flag
 * editable on every row, whether or not the control can modify, while reading and writing the flag
 * exactly as the parent class does.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class EntityPersistentColumnEditingSupport extends PersistentColumnEditingSupport
{

  public EntityPersistentColumnEditingSupport(DataClassEditorControl control, TableViewerColumn column,
          CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  @Override
  public boolean canEdit(Object element)
  {
    // Persistent column for EntityClass always editable!
  	return true;
  }

}
