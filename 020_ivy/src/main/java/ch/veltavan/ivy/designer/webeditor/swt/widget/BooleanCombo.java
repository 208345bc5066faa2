/*
 * A combo box that lists "true" and "false" and selects its whole text whenever it gains focus.
 */
package ch.veltavan.ivy.designer.webeditor.swt.widget;

import org.eclipse.jst.pagedesigner.ui.dialogs.StyleCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class BooleanCombo extends StyleCombo
{

  public BooleanCombo(Composite parent)
  {
    super(parent, SWT.NONE);
    add(String.valueOf(true));
    add(String.valueOf(false));
  }
  
  @Override
  public boolean setFocus()
  {
    // The range 0 to the text length covers the whole entry, so typing replaces it.
    setSelection(new Point(0, getText().length()));
    return super.setFocus();
  }
  
}
