package ch.veltavan.swt.layout;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Helpers for controls laid out by a grid layout.
 */
public final class GridUtil
{
  private GridUtil()
  {
  }

  /**
   * Hides the control and leaves it out of the grid (it takes no space), or shows it and puts it
   * back. The caller lays out the parent afterwards.
   */
  public static void exclude(Control control, boolean exclude)
  {
    GridData gridData;
    if (control.getLayoutData() instanceof GridData data)
    {
      gridData = data;
    }
    else
    {
      gridData = new GridData();
      control.setLayoutData(gridData);
    }
    gridData.exclude = exclude;
    control.setVisible(!exclude);
  }
}
