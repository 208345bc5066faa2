package ch.veltavan.swt.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A single line text cell editor that hands each change of its text to the listeners at once, so
 * the value reaches the model while the user types, not only when the editing ends.
 */
public class FastTextCellEditor extends TextCellEditor
{
  public FastTextCellEditor(Composite parent)
  {
    super(parent);
  }

  public FastTextCellEditor(Composite parent, int style)
  {
    super(parent, style);
  }

  @Override
  protected void editOccured(org.eclipse.swt.events.ModifyEvent event)
  {
    super.editOccured(event);
    if (isValueValid())
    {
      fireApplyEditorValue();
    }
  }
}
