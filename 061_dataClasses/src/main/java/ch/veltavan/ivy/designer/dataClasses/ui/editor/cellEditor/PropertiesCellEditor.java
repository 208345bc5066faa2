/*
 * Edits a table cell holding an entity field by opening a column properties dialog on it, using
 * the entity editor control's type analyser, and shows the field through a column label provider.
 * The cell value is handed back unchanged, so only the label text is refreshed.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityClassEditorControl;
import ch.veltavan.ivy.designer.dataClasses.ui.editor.EntityColumnPropertiesDialog;
import ch.veltavan.ivy.scripting.dataclass.IEntityClassField;
import ch.veltavan.swt.editors.TraverseKeyListener;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PropertiesCellEditor extends DialogCellEditor
{
  private EntityClassEditorControl editorControl;
  private ColumnLabelProvider labelProvider;

  public PropertiesCellEditor(Composite parent, ColumnLabelProvider _labelProvider, EntityClassEditorControl editorControl)
  {
    super(parent);
    labelProvider = _labelProvider;
    this.editorControl = editorControl;
    // Child 1 of the DialogCellEditor composite is its button; traversal keys on it go to the
    // navigator.
    TraverseKeyListener.install(((Composite) getControl()).getChildren()[1], editorControl.navigator);
  }
   
  @Override
  protected Object openDialogBox(Control cellEditorWindow)
  {
    IEntityClassField field = (IEntityClassField) getValue();
    
    EntityColumnPropertiesDialog dialog = new EntityColumnPropertiesDialog(cellEditorWindow.getShell(), field, editorControl.getTypeAnalyser());
    
    dialog.open();
    
    return getValue();
  }

  @Override
  protected void updateContents(Object value)
  {
    // With no label provider or a null value, the old text stays.
    if (labelProvider!=null && value!=null)
    {
      super.updateContents(labelProvider.getText(value));
    }
  }
}
