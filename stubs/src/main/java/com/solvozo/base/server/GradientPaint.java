// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.server;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.shared.GradientPaintScale;

/** A gradient from color 1 at point 1 to color 2 at point 2 (pixels or percent), cyclic or not. */
public class GradientPaint extends ComponentPaint
{
  private static final long serialVersionUID = 1L;

  private final float x1;
  private final float y1;
  private final Color color1;
  private final float x2;
  private final float y2;
  private final Color color2;
  private final GradientPaintScale coordinateScale;
  private final boolean cyclic;

  public GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2,
          GradientPaintScale coordinateScale, boolean cyclic)
  {
    this.x1 = x1;
    this.y1 = y1;
    this.color1 = color1;
    this.x2 = x2;
    this.y2 = y2;
    this.color2 = color2;
    this.coordinateScale = coordinateScale;
    this.cyclic = cyclic;
  }

  public float getX1() { return x1; }
  public float getY1() { return y1; }
  public Color getColor1() { return color1; }
  public float getX2() { return x2; }
  public float getY2() { return y2; }
  public Color getColor2() { return color2; }
  public GradientPaintScale getCoordinateScale() { return coordinateScale; }
  public boolean isCyclic() { return cyclic; }
}
