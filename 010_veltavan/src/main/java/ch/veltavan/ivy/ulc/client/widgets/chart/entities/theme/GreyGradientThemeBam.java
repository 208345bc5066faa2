/*
 * Grey theme, held as one shared instance, that changes only the background to a vertical grey
 * gradient. It inherits the text color, font and item paints from VChartColorBam. Its
 * applySpecificChart does nothing, so only the abstract theme's shared steps take effect.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import java.awt.Color;
import java.awt.GradientPaint;

import javax.swing.JComponent;

public class GreyGradientThemeBam extends AbstractChartThemeBam
{
  // Singleton
  private static final GreyGradientThemeBam instance = new GreyGradientThemeBam();

  private GreyChartColor fChartColor = new GreyChartColor();

  public static GreyGradientThemeBam getInstance()
  {
    return instance;
  }

  private GreyGradientThemeBam()
  {
  }

  public ThemeColor getThemeColor()
  {
    return fChartColor;
  }

  public void applySpecificChart(IThemeableChartBam<JComponent> themeableChart)
  {
  }

  public class GreyChartColor extends AbstractChartThemeBam.ThemeColor
  {
    private final Color PLOT_BACKGROUND_GRADIENT_START = new Color(183, 183, 182);
    private final Color PLOT_BACKGROUND_GRADIENT_END = new Color(230, 230, 230);
    /**
     * The start grey is darkened and the end grey brightened, which widens the contrast; the
     * gradient spans y=0 to y=400 and is cyclic, repeating beyond that.
     */
    private final GradientPaint PLOT_BACKGROUND_GRDIENT_PAINT = new GradientPaint(0, 0,
        PLOT_BACKGROUND_GRADIENT_START.darker(), 0, 400, PLOT_BACKGROUND_GRADIENT_END.brighter(), true);

    public GreyChartColor()
    {
      super();
    }

    @Override
    public GradientPaint getBackgroundPaint()
    {
      return PLOT_BACKGROUND_GRDIENT_PAINT;
    }
  }
}
