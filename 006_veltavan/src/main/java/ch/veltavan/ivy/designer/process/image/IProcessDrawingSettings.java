/*
 * Read-only drawing settings: background and grid colors, grid visibility and zoom.
 */
package ch.veltavan.ivy.designer.process.image;

import java.awt.Color;

public interface IProcessDrawingSettings
{
  public Color getBackgroundColor();

  public Color getGridColor();

  public boolean isShowGrid();

  public double getZoomFactor();
}
