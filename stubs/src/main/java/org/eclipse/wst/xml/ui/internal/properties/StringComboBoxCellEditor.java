// Stand-in for the Eclipse XML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.xml.ui.internal.properties;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** A combo box cell editor whose value is the chosen or typed string (not the item index). */
public class StringComboBoxCellEditor extends ComboBoxCellEditor
{
  public StringComboBoxCellEditor(Composite parent, String[] items)
  {
    super(parent, items);
  }

  public StringComboBoxCellEditor(Composite parent, String[] items, int style)
  {
    super(parent, items, style);
  }

  @Override
  protected Object doGetValue()
  {
    Control control = getControl();
    if (control instanceof CCombo combo && !combo.isDisposed())
    {
      return combo.getText();
    }
    Object index = super.doGetValue();
    String[] items = getItems();
    if (index instanceof Integer i && i >= 0 && i < items.length)
    {
      return items[i];
    }
    return null;
  }

  @Override
  protected void doSetValue(Object value)
  {
    String[] items = getItems();
    for (int i = 0; i < items.length; i++)
    {
      if (items[i].equals(value))
      {
        super.doSetValue(i);
        return;
      }
    }
    Control control = getControl();
    if (control instanceof CCombo combo && value != null)
    {
      combo.setText(value.toString());
    }
  }
}
