package ch.veltavan.ivy.designer.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A field editor for a preference chosen from a combo box. Each entry has a name that the combo
 * shows and a value that the store keeps. A writable combo also accepts a typed value; a typed
 * text that matches no entry name is stored as it is.
 */
public class ComboFieldEditor extends FieldEditor
{
  private final String[][] entryNamesAndValues;
  private final boolean writable;
  private Combo combo;
  private String value;

  /**
   * @param entryNamesAndValues pairs of the name shown and the value stored
   */
  public ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent)
  {
    this(name, labelText, entryNamesAndValues, false, parent);
  }

  /**
   * Each entry is shown and stored as it is; the combo is read only.
   */
  public ComboFieldEditor(String name, String labelText, String[] entries, Composite parent)
  {
    this(name, labelText, entries, false, parent);
  }

  /**
   * Each entry is shown and stored as it is.
   */
  public ComboFieldEditor(String name, String labelText, String[] entries, boolean writable, Composite parent)
  {
    this(name, labelText, toNamesAndValues(entries), writable, parent);
  }

  private ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, boolean writable, Composite parent)
  {
    this.entryNamesAndValues = entryNamesAndValues;
    this.writable = writable;
    init(name, labelText);
    createControl(parent);
  }

  private static String[][] toNamesAndValues(String[] entries)
  {
    String[][] namesAndValues = new String[entries.length][2];
    for (int i = 0; i < entries.length; i++)
    {
      namesAndValues[i][0] = entries[i];
      namesAndValues[i][1] = entries[i];
    }
    return namesAndValues;
  }

  @Override
  protected void adjustForNumColumns(int numColumns)
  {
    if (numColumns > 1)
    {
      Control control = getLabelControl();
      int left = numColumns;
      if (control != null)
      {
        ((GridData) control.getLayoutData()).horizontalSpan = 1;
        left = left - 1;
      }
      ((GridData) combo.getLayoutData()).horizontalSpan = left;
    }
    else
    {
      Control control = getLabelControl();
      if (control != null)
      {
        ((GridData) control.getLayoutData()).horizontalSpan = 1;
      }
      ((GridData) combo.getLayoutData()).horizontalSpan = 1;
    }
  }

  @Override
  protected void doFillIntoGrid(Composite parent, int numColumns)
  {
    int comboColumns = 1;
    if (numColumns > 1)
    {
      comboColumns = numColumns - 1;
    }
    Control control = getLabelControl(parent);
    GridData gd = new GridData();
    gd.horizontalSpan = 1;
    control.setLayoutData(gd);
    control = getComboBoxControl(parent);
    gd = new GridData();
    gd.horizontalSpan = comboColumns;
    gd.horizontalAlignment = GridData.FILL;
    control.setLayoutData(gd);
    control.setFont(parent.getFont());
  }

  @Override
  protected void doLoad()
  {
    updateComboForValue(getPreferenceStore().getString(getPreferenceName()));
  }

  @Override
  protected void doLoadDefault()
  {
    updateComboForValue(getPreferenceStore().getDefaultString(getPreferenceName()));
    setPresentsDefaultValue(true);
  }

  @Override
  protected void doStore()
  {
    if (value == null)
    {
      getPreferenceStore().setToDefault(getPreferenceName());
      return;
    }
    getPreferenceStore().setValue(getPreferenceName(), value);
  }

  @Override
  public int getNumberOfControls()
  {
    return 2;
  }

  /**
   * The combo box of this editor, created on the first call.
   */
  public Combo getComboBoxControl(Composite parent)
  {
    if (combo == null)
    {
      combo = new Combo(parent, writable ? SWT.DROP_DOWN : SWT.READ_ONLY);
      combo.setFont(parent.getFont());
      for (String[] entry : entryNamesAndValues)
      {
        combo.add(entry[0]);
      }
      combo.addListener(SWT.Selection, e -> valueChanged(combo.getText()));
      if (writable)
      {
        combo.addListener(SWT.Modify, e -> valueChanged(combo.getText()));
      }
    }
    return combo;
  }

  private void valueChanged(String name)
  {
    String oldValue = value;
    value = valueOf(name);
    setPresentsDefaultValue(false);
    fireValueChanged(VALUE, oldValue, value);
  }

  private String valueOf(String name)
  {
    for (String[] entry : entryNamesAndValues)
    {
      if (entry[0].equals(name))
      {
        return entry[1];
      }
    }
    if (writable)
    {
      return name;
    }
    return null;
  }

  /**
   * Selects the entry of this value. A writable combo shows a value that matches no entry as its
   * text; a read only combo falls back to the first entry.
   */
  private void updateComboForValue(String newValue)
  {
    value = newValue;
    for (String[] entry : entryNamesAndValues)
    {
      if (entry[1].equals(newValue))
      {
        combo.setText(entry[0]);
        return;
      }
    }
    if (writable && newValue != null)
    {
      combo.setText(newValue);
      return;
    }
    if (entryNamesAndValues.length > 0)
    {
      value = entryNamesAndValues[0][1];
      combo.setText(entryNamesAndValues[0][0]);
    }
  }

  @Override
  public void setEnabled(boolean enabled, Composite parent)
  {
    super.setEnabled(enabled, parent);
    getComboBoxControl(parent).setEnabled(enabled);
  }

  @Override
  public void setFocus()
  {
    if (combo != null)
    {
      combo.setFocus();
    }
  }
}
