/*
 * A checkbox cell editor that installs next and previous navigation on its parent composite and
 * only activates on a mouse double-click.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.cellEditor;

import ch.veltavan.ivy.designer.dataClasses.ui.editor.DataClassEditorControl;
import ch.veltavan.swt.editors.TraverseKeyListener;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TabExtendedCheckBoxCellEditor extends CheckboxCellEditor
{

  public TabExtendedCheckBoxCellEditor(Composite parent, DataClassEditorControl editorControl)
  {
    super(parent, SWT.NONE);
    TraverseKeyListener.installForNextAndPreviousOnly(parent, editorControl.navigator);
  }

  @Override
  public void activate(ColumnViewerEditorActivationEvent event)
  {
    // Other activation events, such as keyboard or traversal activation, are ignored here and
    // never reach CheckboxCellEditor.
    if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)
    {
      super.activate(event);
    }
  }
}
