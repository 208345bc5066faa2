package ch.veltavan.swt.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text cell editor that can be made read-only: its text can then be selected and copied, but not
 * changed.
 */
public class EnhancedTextEditor extends TextCellEditor
{
  public EnhancedTextEditor(Composite parent)
  {
    super(parent);
  }

  public void setReadOnly(boolean readOnly)
  {
    ((Text) getControl()).setEditable(!readOnly);
  }
}
