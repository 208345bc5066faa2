// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/** The combo box of the designer's property fields (a flat custom combo). */
public class StyleCombo extends CCombo
{
  public StyleCombo(Composite parent, int style)
  {
    super(parent, style | SWT.FLAT);
  }
}
