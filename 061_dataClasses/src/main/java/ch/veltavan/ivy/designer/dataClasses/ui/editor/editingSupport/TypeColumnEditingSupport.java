/*
 * Edits the Java type of a data class field from the type column. The entered text is resolved
 * through GetIvyScriptTypeAction using the project and the viewer's shell. The Java type name it
 * identifies is stored on the field.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.guiComponents.swt.GetIvyScriptTypeAction;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class TypeColumnEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  /**
   * Project passed to each GetIvyScriptTypeAction so the entered type can be resolved.
   */
  private IIvyProject ivyProject;
  
  public TypeColumnEditingSupport(DataClassEditorControl control, TableViewerColumn column, CellEditor cellEditor, IIvyProject ivyProject)
  {
    super(control, column, cellEditor);
    this.ivyProject = ivyProject;
  }
  
  @Override
  protected Object getValue(IDataClassField dataClassField)
  {
    return dataClassField.getType();
  }
  
  @Override
  protected void setValue(IDataClassField dataClassField, Object value)
  {
    // Text equal to the current type skips resolution; any other value is cast to String and run
    // through the action.
    if (!dataClassField.getType().equals(value))
    {
      GetIvyScriptTypeAction action = new GetIvyScriptTypeAction((String)value, ivyProject, getViewer().getControl()
              .getShell());
      action.identifyType();
      // Stores the action's resolved Java type name, not the raw text the user entered.
      dataClassField.setType(action.getJavaTypeName());
    }
  }
}
