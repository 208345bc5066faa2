package ch.veltavan.ivy.ulc.client.widgets.chart.entities.theme;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

/**
 * 
 * The interface which represents a chart which have the ability to be themed
 * 
 * @see IChartThemeBam
 */
public interface IThemeableChartBam<T>
{

  /**
   * @return The chart instance which is identified through the generic type
   */
  public T getChartInstance();

  /**
   * @param theType
   * @return true iff the chart is kind of the given type
   */
  public boolean chartIntanceOf(Class theType);

  /**
   * Called from the chart theme. Apply the given color to the chart
   * 
   * @param backgroundPaint
   * @param textTitleColor
   */
  public void applyToChart(Paint backgroundPaint, Color textTitleColor);

  /**
   * @param backgroundPaint
   * @param textTitleColor
   * @param textFont
   */
  public void applyToPlot(Paint backgroundPaint, Color textTitleColor, Font textFont);

  /**
   * Apply the paint to the series item of the plot.
   * 
   * @param baseSeriesPaint
   */
  public void applyToPlotItem(Paint[] baseSeriesPaint);
}
