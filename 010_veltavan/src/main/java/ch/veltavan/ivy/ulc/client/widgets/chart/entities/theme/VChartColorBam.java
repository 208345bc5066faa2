/*
 * Default chart colors, used as is when no specific theme is active and as the base class of each
 * theme's color object. It holds a fixed text color, font and bar wall color. It also holds a
 * lazily built set of eight series paints and three translucent gauge section colors. Subclasses
 * override getTextTitleColor or add a background paint; the rest is inherited.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import ch.veltavan.ivy.ulc.client.widgets.utils.ColorUtilsBam;

import java.awt.Color;
import java.awt.Font;
import java.awt.LinearGradientPaint;
import java.awt.geom.Point2D;

/**
 * Default color which are used for VChart
 *
 */
public class VChartColorBam
{

  /**
   * Background color of the plot
   */
  public static final Color BAR_PLOT_WALL_PAINT = new Color(169, 180, 189);

  /**
   * Title color of the Chart/the Axises (not the Tick Labels)
   */
  public static final Color TEXT_TITLE_COLOR = new Color(102, 102, 102);

  /**
   * Font of the chart texts
   */
  public static final Font TEXT_FONT = new Font("SansSerif", Font.BOLD, 14);

  /**
   * For pie and bar charts the series' paint default values.
   */
  public static LinearGradientPaint[] PLOT_ITEM_PAINTS;

  /**
   * Parameters for the LinearGradientPaints
   */
  public static final float[] FRACTIONS = new float[] { 0.f, 0.25f, 0.5f, 0.75f, 1f };
  /**
   * Together with the end point these give a unit vertical gradient direction in user space for
   * every paint built by makeLinearPaint.
   */
  public static final Point2D.Float SAMPLE_START_POINT = new Point2D.Float();
  public static final Point2D.Float SAMPLE_END_POINT = new Point2D.Float(0.0f,
            1.0f);
  
  public LinearGradientPaint[] getPlotItemPaints()
  {
    // PLOT_ITEM_PAINTS is static, so all instances and subclasses share one array; it is built on
    // the first call and the same array is returned afterwards, so changing its elements affects
    // every later caller.
    if (PLOT_ITEM_PAINTS == null)
    {
      synchronized (VChartColorBam.class)
      {
        PLOT_ITEM_PAINTS = createDefaultPaintArray();
      }
    }
    return PLOT_ITEM_PAINTS;
  }

  /**
   * Void implementation.
   */
  public VChartColorBam()
  {
  }

  /**
   * @return the font used for the chart
   */
  public Font getTextFont()
  {
    return TEXT_FONT;
  }

  /**
   * @return the title color of the chart
   */
  public Color getTextTitleColor()
  {
    return TEXT_TITLE_COLOR;
  }

  /**
   * @return the default theme.
   */
  private LinearGradientPaint[] createDefaultPaintArray()
  {
    LinearGradientPaint[] plotItemPaints;

    // create the default paint array
    plotItemPaints = new LinearGradientPaint[] {  makeLinearPaint(new Color(203, 234, 249), new Color(203, 234, 249), new Color(203, 234, 249), new Color(203, 234, 249), new Color(203, 234, 249)),
                                                  makeLinearPaint(new Color(160, 216, 242), new Color(160, 216, 242), new Color(160, 216, 242), new Color(160, 216, 242), new Color(160, 216, 242)),
                                                  makeLinearPaint(new Color( 109, 195, 234), new Color( 109, 195, 234), new Color( 109, 195, 234), new Color( 109, 195, 234), new Color( 109, 195, 234)),
                                                  makeLinearPaint(new Color( 7, 176, 202), new Color( 7, 176, 202), new Color( 7, 176, 202), new Color( 7, 176, 202), new Color( 7, 176, 202)),
                                                  makeLinearPaint(new Color(0, 160, 214), new Color(0, 160, 214), new Color(0, 160, 214), new Color(0, 160, 214), new Color(0, 160, 214)),
                                                  makeLinearPaint(new Color(0, 139, 203), new Color(0, 139, 203), new Color(0, 139, 203), new Color(0, 139, 203), new Color(0, 139, 203)),
                                                  makeLinearPaint(new Color(0, 121, 185), new Color(0, 121, 185), new Color(0, 121, 185), new Color(0, 121, 185), new Color(0, 121, 185)),
                                                  makeLinearPaint(new Color(0 ,111, 171), new Color(0 ,111, 171), new Color(0 ,111, 171), new Color(0 ,111, 171), new Color(0 ,111, 171))};
    
    return plotItemPaints;
  }

  /**
   * Builds a new array on each call: three section colors with alpha factors 0.5, 0.75 and 0.5
   * passed to setAlpha.
   */
  public Color[] getGaugeSectionPaints() {
    return new Color[]{ColorUtilsBam.setAlpha(new Color(107, 165, 20), 0.5f), ColorUtilsBam.setAlpha(new Color(210, 160, 20), 0.75f), ColorUtilsBam.setAlpha(new Color(240, 50, 0), 0.5f)};
  }
  
  /**
   * Exactly five colors are needed to match FRACTIONS; LinearGradientPaint rejects a colors array
   * whose length differs from the fractions array.
   */
  public static LinearGradientPaint makeLinearPaint(Color ...colors) {
    return new LinearGradientPaint(SAMPLE_START_POINT, SAMPLE_END_POINT, FRACTIONS, colors);
  }
}
