/*
 * Reads and writes the comment text of a data class field for the comment column; edits go through
 * the base class casts and refresh.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class CommentColumnEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  public CommentColumnEditingSupport(DataClassEditorControl control, TableViewerColumn column, CellEditor cellEditor)
  {
    super(control, column, cellEditor);
  }
  
  @Override
  protected Object getValue(IDataClassField dataClassField)
  {
    return dataClassField.getComment();
  }
  
  @Override
  protected void setValue(IDataClassField dataClassField, Object value)
  {
    // Writes only when the text has changed, so an unchanged edit skips setComment. Because equals
    // is called on the current comment, getComment must not return null.
    if (!dataClassField.getComment().equals(value))
    {
      dataClassField.setComment((String)value);
    }
  }
}
