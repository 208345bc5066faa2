/*
 * Builds JFreeChart charts for the chart widgets from a dataset and the usual title, legend,
 * tooltip and URL flags. The four public methods differ only in the plot, axes and renderer they
 * create; pieChart and barChart then attach the standard tooltip and URL generators when asked and
 * wrap the plot in a chart with the default title font. Pie charts get plots whose listener
 * notification can be switched off, bar charts a category plot with paging support.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart.entities;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.VPiePlot3DBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.VPiePlotBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.plot.XPagingSupportCategoryPlotBam;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;

/**
 * Creates the charts of the chart widgets: pie charts on plots whose change notification can be
 * switched off and bar charts on plots with paging buttons.
 */
public final class VChartFactoryBam {
  /**
   * Holds only static factory methods and is never instantiated.
   */
  private VChartFactoryBam() {
  }

  public static JFreeChart createPieChart(String title, PieDataset dataset, boolean legend, boolean tooltips,
          boolean urls) {
    return pieChart(title, new VPiePlotBam(dataset), legend, tooltips, urls);
  }

  public static JFreeChart createPieChart3D(String title, PieDataset dataset, boolean legend, boolean tooltips,
          boolean urls) {
    return pieChart(title, new VPiePlot3DBam(dataset), legend, tooltips, urls);
  }

  /**
   * Both generators are set on the plot itself; when a flag is false, no generator is set here.
   */
  private static JFreeChart pieChart(String title, PiePlot plot, boolean legend, boolean tooltips, boolean urls) {
    if (tooltips) {
      plot.setToolTipGenerator(new StandardPieToolTipGenerator());
    }
    if (urls) {
      plot.setURLGenerator(new StandardPieURLGenerator());
    }
    // The legend flag decides whether the chart is given a legend.
    return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
  }

  public static JFreeChart createBarChart(String title, String categoryAxisLabel, String valueAxisLabel,
          CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
    // The axes and the renderer must match: this flat variant uses CategoryAxis, NumberAxis and
    // BarRenderer, while the 3D variant passes their 3D subclasses instead.
    return barChart(title, new CategoryAxis(categoryAxisLabel), new NumberAxis(valueAxisLabel), new BarRenderer(),
            dataset, orientation, legend, tooltips, urls);
  }

  public static JFreeChart createBarChart3D(String title, String categoryAxisLabel, String valueAxisLabel,
          CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
    return barChart(title, new CategoryAxis3D(categoryAxisLabel), new NumberAxis3D(valueAxisLabel),
            new BarRenderer3D(), dataset, orientation, legend, tooltips, urls);
  }

  private static JFreeChart barChart(String title, CategoryAxis categoryAxis, NumberAxis valueAxis,
          BarRenderer renderer, CategoryDataset dataset, PlotOrientation orientation, boolean legend,
          boolean tooltips, boolean urls) {
    if (tooltips) {
      // For bar charts the generators go on the renderer as base generators, so they apply to
      // every series of the dataset.
      renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    }
    if (urls) {
      renderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
    }
    // The plot takes the axes and renderer at construction; the orientation follows, e.g.
    // PlotOrientation.HORIZONTAL lays the bars out from left to right.
    XPagingSupportCategoryPlotBam plot = new XPagingSupportCategoryPlotBam(dataset, categoryAxis, valueAxis, renderer);
    plot.setOrientation(orientation);
    return new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend);
  }
}
