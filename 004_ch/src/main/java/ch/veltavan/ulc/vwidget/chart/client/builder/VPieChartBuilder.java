/*
 * Builds a flat or 3D JFreeChart pie chart for a pie data model and wraps it in a pie chart panel.
 * buildChart in the base class calls createChart or create3DChart. Each sets up a plot with no
 * dataset, the shared label and tooltip generators, and no shadow or outline, then stores the
 * chart. buildChartPanel reads that stored chart, so it must run after them.
 */
package ch.veltavan.ulc.vwidget.chart.client.builder;

import ch.veltavan.ulc.vwidget.chart.client.data.IVPieChartData;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPiePlot;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPiePlot3D;
import ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.panel.VPieChartPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleInsets;

public class VPieChartBuilder extends VChartBuilder<JFreeChart, VChartPanel> {

    /**
     * Section labels show the section key ({0}) and its value ({1}).
     */
    public static final StandardPieSectionLabelGenerator PIE_LABEL_GENERATOR = new StandardPieSectionLabelGenerator("{0}: {1}");

    /**
     * Tooltips add the section's percentage of the total ({2}) after the key and value.
     */
    public static final StandardPieToolTipGenerator PIE_TOOLTIP_GENERATOR = new StandardPieToolTipGenerator("{0}: {1}, {2}");

    private VPieChartPanel pieChartPanel;

	public VPieChartBuilder(IVPieChartData data) {
		super(data);
	}

	@Override
	public IVPieChartData getDataModel() {
		return (IVPieChartData)super.getDataModel();
	}

	@Override
	protected void createChart() {
        final String title = "";
        final PieDataset dataset = null;
        final PiePlot plot;
        final boolean legend = true;
        final boolean tooltips = true;
        final boolean urls = true;

        plot = new VPiePlot(dataset);
        plot.setLabelGenerator(PIE_LABEL_GENERATOR);
        // RectangleInsets takes top, left, bottom, right in that order: no gap at the top and 5
        // units on each other side.
        plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
        if (tooltips) {
            plot.setToolTipGenerator(PIE_TOOLTIP_GENERATOR);
        }
        if (urls) {
            plot.setURLGenerator(new StandardPieURLGenerator());
        }
        // A null shadow paint means no shadow is drawn under the pie.
        plot.setShadowPaint(null);
        plot.setOutlineVisible(false);
        this.setChart(new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend));
	}

	@Override
	protected void create3DChart() {
        final String title = "";
        final PieDataset dataset = null;
        final PiePlot3D plot;
        final boolean legend = true;
        final boolean tooltips = true;
        final boolean urls = true;

        plot = new VPiePlot3D(dataset);
        plot.setInsets(new RectangleInsets(0.0, 5.0, 5.0, 5.0));
        plot.setLabelGenerator(PIE_LABEL_GENERATOR);
        if (tooltips) {
            plot.setToolTipGenerator(PIE_TOOLTIP_GENERATOR);
        }
        if (urls) {
            plot.setURLGenerator(new StandardPieURLGenerator());
        }
        plot.setShadowPaint(null);
        plot.setOutlineVisible(false);
        this.setChart(new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend));
	}

	/**
	 * Each call creates a new panel, replacing what getChartContainer returns; if no chart has
	 * been created yet, the panel receives null.
	 */
	@Override
	public VChartPanel buildChartPanel() {
		pieChartPanel = new VPieChartPanel(getDataModel(),this.getChart());
		return pieChartPanel;
	}

	@Override
    public VChartPanel getChartContainer() {
	    return pieChartPanel;
	}
}
