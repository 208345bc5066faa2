package ch.veltavan.swt.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A single line text cell editor. Each change of its text goes to the listeners as a value change;
 * the value is applied when the editing ends (Enter, traversal, focus lost): the viewer's editor
 * closes on an apply, so one per keystroke would keep only the first character typed.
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
}
