/*
 * Lets a component switch its chart, plot and legend backgrounds between transparent and opaque.
 */
package ch.veltavan.ulc.vwidget.chart.client.data;

public interface IVTransparentableComponent {

  void transparentChartBackground(boolean isTransparent);

  public abstract void transparentPlotBackground(boolean isTransparent);

  public abstract void transparentLegendBackground(boolean isTransparent);

}
