/*
 * Edits a data class field's name from the name column. When the entered text carries type
 * information, GetIvyScriptTypeAction splits it into a name and a Java type. The type is stored on
 * the field and the extracted name is used. Otherwise the text becomes the name unchanged. A
 * failed rename is logged as a warning and not rethrown.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.editingSupport;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.guiComponents.swt.GetIvyScriptTypeAction;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.log.Logger;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;

@SuppressWarnings("restriction")
public class NameColumnEditingSupport extends AbstractDataClassEditorControlEditingSupport
{
  private static final Logger LOGGER = Logger.getClassLogger(NameColumnEditingSupport.class);

  /**
   * Project handed to GetIvyScriptTypeAction when the entered name includes a type.
   */
  private IIvyProject fIvyProject;
  
  public NameColumnEditingSupport(DataClassEditorControl control, TableViewerColumn column, CellEditor cellEditor, IIvyProject ivyProject)
  {
    super(control, column, cellEditor);
    fIvyProject = ivyProject;
  }
  
  @Override
  protected Object getValue(IDataClassField dataClassField)
  {
    return dataClassField.getName();
  }
  
  @Override
  protected void setValue(IDataClassField dataClassField, Object value)
  {
    if (!dataClassField.getName().equals(value))
    {
      String name = (String) value;
      // The type is set before the name, so if setName then fails, the field keeps the new type
      // with its old name.
      if (GetIvyScriptTypeAction.containsTypeInfo(name))
      {
        GetIvyScriptTypeAction action = new GetIvyScriptTypeAction(name, fIvyProject, getViewer().getControl().getShell());
        action.identifyNameAndType();
        name = action.getName();
        dataClassField.setType(action.getJavaTypeName());
      }
      try
      {
        dataClassField.setName(name);
      }
      catch (ResourceDataModelException ex)
      {
        // The exception is swallowed after logging. The base class still refreshes the viewer
        // afterwards, which shows the unchanged name.
        LOGGER.warn("Cannot set data class field", ex);
      }
    }
  }
}
