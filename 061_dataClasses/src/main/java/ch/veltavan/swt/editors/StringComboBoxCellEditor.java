package ch.veltavan.swt.editors;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo cell editor whose value is the text of the combo (a <code>String</code>, not the index of
 * an item): the user picks one of the items or types another value.
 */
public class StringComboBoxCellEditor extends ComboBoxCellEditor
{
  public StringComboBoxCellEditor(Composite parent, String[] items)
  {
    this(parent, items, SWT.NONE);
  }

  public StringComboBoxCellEditor(Composite parent, String[] items, int style)
  {
    super(parent, items, style);
  }

  @Override
  protected Object doGetValue()
  {
    return ((CCombo) getControl()).getText();
  }

  @Override
  protected void doSetValue(Object value)
  {
    ((CCombo) getControl()).setText(value == null ? "" : value.toString());
  }
}
