/*
 * Shows a boolean attribute through a BooleanCombo that createInput places in the input area. All
 * other methods forward to that combo, so none may be called before initControl has created it.
 * Editability maps to the combo's enabled state, and the value is the combo's text.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.parts;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.editors.AbstractCompositeEditor;
import ch.veltavan.ivy.designer.webeditor.swt.widget.BooleanCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A part contain a combobox part; It is used only for boolean value
 */

public class BooleanComboboxEditor extends AbstractAttributeEditorPart
{

  private BooleanCombo fCombobox;

  public BooleanComboboxEditor(AbstractCompositeEditor parent, String attr)
  {
    super(parent, attr);
  }

  @Override
  protected void createInput(Composite parent)
  {
    fCombobox = new BooleanCombo(parent);
    fCombobox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
  }

  @Override
  public void selectAll()
  {
    // The selection runs from index 0 to the text length, so the text "true" gives the range 0 to
    // 4.
    fCombobox.setSelection(new Point(0, fCombobox.getText().length()));
  }

  @Override
  public void insert(String text)
  {
    // This replaces the whole text instead of inserting at a caret, the same as setValue.
    fCombobox.setText(text);
  }

  @Override
  public void setValue(String text)
  {
    fCombobox.setText(text);
  }

  @Override
  public boolean setFocus()
  {
    return fCombobox.setFocus();
  }

  @Override
  public String getValue()
  {
    return fCombobox.getText();
  }

  @Override
  public void setEditable(boolean editable)
  {
    fCombobox.setEnabled(editable);
  }

  @Override
  public boolean isEditable()
  {
    return fCombobox.isEnabled();
  }

  @Override
  public Display getDisplay()
  {
    return null;
  }

}
