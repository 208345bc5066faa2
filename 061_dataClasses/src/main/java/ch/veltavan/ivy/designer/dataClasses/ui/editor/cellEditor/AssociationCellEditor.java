/*
 * Edits a table cell holding an entity field: the cell's button opens an association dialog on
 * that field, with a type analyser tied to the edited data class's project, and the cell shows the
 * field as text from a column label provider.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityColumnAssociationEditorDialog;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.ivy.scripting.streamInOut.DefaultTypeAnalyser;
import ch.veltavan.ivy.scripting.streamInOut.ITypeAnalyser;
import ch.veltavan.swt.editors.TraverseKeyListener;

import java.util.Collections;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AssociationCellEditor extends DialogCellEditor
{
  private DataClassEditorControl editorControl;
  private ColumnLabelProvider labelProvider;

  public AssociationCellEditor(Composite parent, ColumnLabelProvider _labelProvider, DataClassEditorControl editorControl)
  {
    super(parent);
    labelProvider = _labelProvider;
    this.editorControl = editorControl;
    // Child 1 of the DialogCellEditor composite is its button, created after the label; key
    // traversal on it goes to the editor control's navigator.
    TraverseKeyListener.install(((Composite) getControl()).getChildren()[1], editorControl.navigator);
  }
   
  @Override
  protected Object openDialogBox(Control cellEditorWindow)
  {
    IEntityClassField field = (IEntityClassField) getValue();    
    EntityColumnAssociationEditorDialog dialog = new EntityColumnAssociationEditorDialog(cellEditorWindow.getShell(), field, getTypeAnalyser());    
    dialog.open();    
    // Hands back the unchanged value, so DialogCellEditor re-applies it; a null value, with no
    // field, skips applying.
    return getValue();
  }

  private ITypeAnalyser getTypeAnalyser()
  {
    IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(editorControl.getDataClass());    
    // The method reference defers asking for the class loader until the analyser uses it.
    return new DefaultTypeAnalyser(ivyProject::getProjectClassLoader);
  }  

  @Override
  protected void updateContents(Object value)
  {
    // Without a label provider or value, the previous text stays shown.
    if (labelProvider!=null && value!=null)
    {
      super.updateContents(labelProvider.getText(value));
    }
  }
}
