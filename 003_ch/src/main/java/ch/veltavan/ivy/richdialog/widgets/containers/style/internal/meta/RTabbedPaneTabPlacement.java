/*
 * Lists the four tab sides a tabbed pane style may choose, each bound to the matching
 * SwingConstants value.
 */
package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import javax.swing.SwingConstants;

public enum RTabbedPaneTabPlacement
{
  TOP(SwingConstants.TOP),
  BOTTOM(SwingConstants.BOTTOM),
  LEFT(SwingConstants.LEFT),
  RIGHT(SwingConstants.RIGHT);
  
  /**
   * Swing side constant handed out by getTapPlacement.
   */
  private int tapPlacement;
  
  private RTabbedPaneTabPlacement(int paramTabPlacement)
  {
    this.tapPlacement = paramTabPlacement;
  }

  /**
   * @return The tapPlacement
   */
  public int getTapPlacement()
  {
    return tapPlacement;
  }

}
