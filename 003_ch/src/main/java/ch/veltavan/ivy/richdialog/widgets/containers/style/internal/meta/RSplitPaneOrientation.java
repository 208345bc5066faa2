package ch.veltavan.ivy.richdialog.widgets.containers.style.internal.meta;

import javax.swing.JSplitPane;

/**
 * Defines the possible orientations
 * of an RSplitPane widget.
 */
public enum RSplitPaneOrientation
{
  /**
   * Each constant carries its JSplitPane orientation value; the constants are the list choices for
   * the orientation entry.
   */
  HORIZONTAL_SPLIT(JSplitPane.HORIZONTAL_SPLIT), VERTICAL_SPLIT(JSplitPane.VERTICAL_SPLIT);
  
  private int orientation;
  
  private RSplitPaneOrientation(int paramOrientation)
  {
    this.orientation = paramOrientation;
  }

  /**
   * @return The orientation
   */
  public int getOrientation()
  {
    return orientation;
  }
}
