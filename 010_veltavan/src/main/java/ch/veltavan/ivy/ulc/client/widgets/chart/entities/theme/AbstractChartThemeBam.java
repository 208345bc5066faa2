package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import java.awt.GradientPaint;

import javax.swing.JComponent;

public abstract class AbstractChartThemeBam implements IChartThemeBam<JComponent>
{
  @Override
  abstract public ThemeColor getThemeColor();

  @Override
  public void applyTheme(IThemeableChartBam<JComponent> themeableChartBam)
  {
    // apply to whole chart
    ThemeColor wholeChartColor = getThemeColor();
    // Chart, plot and item paints are set first, and the subclass hook runs last, so its specific
    // settings override these general ones.
    themeableChartBam.applyToChart(wholeChartColor.getBackgroundPaint(), wholeChartColor.getTextTitleColor());

    // apply to plot, i.e. the area inside the axis
    themeableChartBam.applyToPlot(wholeChartColor.getBackgroundPaint(), wholeChartColor.getTextTitleColor(),
        wholeChartColor.getTextFont());
    themeableChartBam.applyToPlotItem(wholeChartColor.getPlotItemPaints());

    applySpecificChart(themeableChartBam);
  }

  /**
   * Apply the theme to the specific chart.
   * 
   * @param themeableChartBam
   */
  abstract public void applySpecificChart(IThemeableChartBam<JComponent> themeableChartBam);

  /**
   * Non-static inner class: an instance needs an enclosing theme, so subclasses create it as an
   * instance field.
   */
  public abstract class ThemeColor extends VChartColorBam
  {
    abstract public GradientPaint getBackgroundPaint();
  }
}
