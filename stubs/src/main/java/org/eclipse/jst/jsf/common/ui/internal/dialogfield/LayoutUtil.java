// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.common.ui.internal.dialogfield;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/** Grid layout helpers of dialog fields. */
public final class LayoutUtil
{
  private LayoutUtil()
  {
  }

  /** lets the control take (or not take) the extra width of its grid row */
  public static void setGrabHorizontal(Control control, boolean grab)
  {
    Object layoutData = control.getLayoutData();
    if (layoutData instanceof GridData gridData)
    {
      gridData.grabExcessHorizontalSpace = grab;
    }
    else if (grab)
    {
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
      control.setLayoutData(gridData);
    }
  }
}
