/*
 * Dark blue theme, held as one shared instance, whose color object supplies a vertical gradient
 * background, a text color and five default series colors. The abstract theme's shared steps first
 * apply background, text and item paints. applySpecificChart then adds steps chosen by the panel's
 * runtime class: gauges get a custom LCD, other chart panels get legend and text colors, and bar
 * and pie panels also get their own settings.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VBarChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VGaugePanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VPieChartPanelBam;

import eu.hansolo.steelseries.tools.LcdColor;

import java.awt.Color;
import java.awt.GradientPaint;

public class DarkBlueThemeBam extends AbstractChartThemeBam
{
  // Singleton
  private static final DarkBlueThemeBam instance = new DarkBlueThemeBam();

  /**
   * One color object per theme instance; every apply method reads its colors from it.
   */
  private DarkBlueThemeColor fChartColor = new DarkBlueThemeColor();

  public static DarkBlueThemeBam getInstance()
  {
    return instance;
  }

  private DarkBlueThemeBam()
  {
  }

  public ThemeColor getThemeColor()
  {
    return fChartColor;
  }

  /**
   * The gauge test comes first, so a gauge panel takes only that branch; a panel of neither type
   * is left unchanged. The bar and pie tests are separate ifs, not else-ifs.
   */
  public void applySpecificChart(IThemeableChartBam themeableChartBam)
  {
    // Apply it according to the concrete chart panel type
    if (themeableChartBam instanceof VGaugePanelBam)
    {
      apply2Gauge((VGaugePanelBam) themeableChartBam);
    }
    else if (themeableChartBam instanceof VAbstractChartPanelBam)
    {
      apply2JFreeChart((VAbstractChartPanelBam) themeableChartBam);

      if (themeableChartBam instanceof VBarChartPanelBam)
      {
        apply2BarChart((VBarChartPanelBam) themeableChartBam);
      }

      if (themeableChartBam instanceof VPieChartPanelBam)
      {
        apply2PieChart((VPieChartPanelBam) themeableChartBam);
      }
    }
  }

  protected void apply2JFreeChart(VAbstractChartPanelBam chartPanel)
  {
    // Both stops use the same brightened first gradient color, so the legend background comes out
    // as a flat fill.
    chartPanel.setLengendBackgroundPaint(new float[] { 0.0f, 1.0f }, new Color[] {
        fChartColor.getBackgroundPaint().getColor1().brighter(),
        fChartColor.getBackgroundPaint().getColor1().brighter() });
    chartPanel.setTextColor(fChartColor.getTextTitleColor());
  }

  /**
   * Apply the Dark Blue Theme to the given pie chart
   * 
   * @param pieChart
   */
  protected void apply2PieChart(VPieChartPanelBam pieChart)
  {
    pieChart.setLabelColor(fChartColor.getTextTitleColor());
    pieChart.setLabelBackgroundEnable(false);
  }

  /**
   * Apply the Dark Blue Theme to the given bar chart
   * 
   * @param barPanel
   */
  protected void apply2BarChart(VBarChartPanelBam barPanel)
  {
    // if there is only one series in the plot
    if (barPanel.getChart().getCategoryPlot().getDataset().getRowCount() == 1)
    {
      // Only with exactly one series does series 0 get the yellow-brown default colors and darker
      // item labels; with several series the paints from applyToPlotItem stay.
      barPanel.setSeriesPaint(0, fChartColor.getDefaultSeriColor());
      barPanel.setItemLabelColor(fChartColor.getTextTitleColor().darker());
    }
    // Like the legend, the wall gradient has two identical stops and so paints a single flat
    // color.
    barPanel.setWallPaint(new float[] { 0.0f, 1.0f }, new Color[] {
        fChartColor.getBackgroundPaint().getColor1(), fChartColor.getBackgroundPaint().getColor1() });
  }

  protected void apply2Gauge(VGaugePanelBam dialPanel)
  {
    // The LCD is switched to the custom color mode, then given the theme gradient as its
    // background.
    dialPanel.getChartInstance().setLcdColor(LcdColor.CUSTOM);
    dialPanel.getChartInstance().setCustomLcdBackground(fChartColor.getBackgroundPaint());
    dialPanel.setLcdForeground(fChartColor.getTextTitleColor());
  }


  /**
   * The background gradient runs from y=0 to y=300 and is cyclic, so it repeats on taller areas.
   */
  public class DarkBlueThemeColor extends AbstractChartThemeBam.ThemeColor
  {
    // Background Color
    private GradientPaint fBackgroundPaint = new GradientPaint(0, 0, new Color(1, 99, 164), 0, 300, new Color(
        0, 21, 38), true);

    // default series colors
    private Color[] defaultSeriesColor = new Color[] {
        new Color(248, 217, 121), new Color(236, 204, 105), new Color(212, 179, 76), new Color(186, 151, 43),
        new Color(159, 122, 9) };

    /**
     * Returned by getTextTitleColor and so used for titles, legend text, pie labels and the gauge
     * LCD foreground.
     */
    private Color fTextColor = new Color(178, 188, 112);

    /**
     * @return Returns the defaultSeriColor.
     */
    public Color[] getDefaultSeriColor()
    {
      return defaultSeriesColor;
    }

    public DarkBlueThemeColor()
    {
      super();
    }

    @Override
    public GradientPaint getBackgroundPaint()
    {
      return fBackgroundPaint;
    }

    @Override
    public Color getTextTitleColor()
    {
      return fTextColor;
    }
  }
}
