/*
 * Pie-chart data model; it adds nothing to the common chart data.
 */
package ch.veltavan.ulc.vwidget.chart.client.data;

public interface IVPieChartData extends IVChartData {

}
