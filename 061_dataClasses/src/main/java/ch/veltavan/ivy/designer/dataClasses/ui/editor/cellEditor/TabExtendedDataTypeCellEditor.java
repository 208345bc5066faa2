/*
 * Extends the data type cell editor so that key traversal on its text field and button goes to the
 * data class editor's navigator, and every apply moves on to the next cell.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.swt.editors.TraverseKeyListener;
import ch.veltavan.swt.editors.TraverseKeyListener.TableCellNavigator.Direction;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class TabExtendedDataTypeCellEditor extends DataTypeCellEditor
{
  private DataClassEditorControl editorControl;

  public TabExtendedDataTypeCellEditor(Table table, IIvyProject ivyProject, DataClassEditorControl editorControl)
  {
    super(table, () -> ivyProject);
    this.editorControl = editorControl;
    Composite composite = (Composite) getControl();
    // Children 0 and 1 are the text field and button in DataTypeCellEditor's creation order; each
    // gets a different traversal filter.
    TraverseKeyListener.installFor(composite.getChildren()[0], editorControl.navigator, TraverseKeyListener.ALL_BUT_NOT_NEXT);
    TraverseKeyListener.installFor(composite.getChildren()[1], editorControl.navigator, TraverseKeyListener.ALL_BUT_NOT_PREVIOUS);
  }

  @Override
  protected void fireApplyEditorValue()
  {
    super.fireApplyEditorValue();
    // Runs after the apply, so both Enter in the text field and a dialog choice advance to the
    // next cell.
    editorControl.navigator.moveToCell(Direction.NEXT);
  }
}
