/*
 * Template for chart builders: buildChart asks the data model whether it is 3D and calls the
 * matching creation method, subclasses store the result with setChart, and createChartPanel runs
 * buildChart first and then wraps the stored chart in a container.
 */
package ch.veltavan.ulc.vwidget.chart.client.builder;

import ch.veltavan.ulc.vwidget.chart.client.data.IVChartData;

public abstract class VChartBuilder<Chart, ChartContainer> {

  private IVChartData fDataModel;
  private Chart fChart;

  public VChartBuilder(IVChartData data) {
    fDataModel = data;
  }

  public IVChartData getDataModel() {
    return fDataModel;
  }

  public void buildChart() {
    // is3DChart returns a Boolean, so a null flag throws a NullPointerException when it is unboxed
    // here.
    if(getDataModel().is3DChart())
    {
      create3DChart();
    }else{
      createChart();
    }
  }

  public ChartContainer createChartPanel() {
    buildChart();
    return buildChartPanel();
  }

  abstract public ChartContainer buildChartPanel();

  abstract protected void createChart();

  abstract protected void create3DChart();

  /**
   * provides the Chart internally stored for future modifications
   * @return Chart that is stored internally
   */
  public Chart getChart() {
    return fChart;
  }

  public abstract ChartContainer getChartContainer();

  protected void setChart(Chart chart) {
    this.fChart = chart;
  }
}
