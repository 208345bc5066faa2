/*
 * Builds a JFreeChart bar chart, flat or 3D, for a bar-chart data model and wraps it in a bar
 * chart panel. The base builder's buildChart picks createChart or create3DChart from the model's
 * 3D flag. Each of them creates a paging category plot with no dataset and a renderer showing item
 * labels and the shared tooltip generator, then stores the chart with setChart. buildChartPanel
 * reads that stored chart, so it must run after one of them, and getChartContainer returns the
 * last panel built, or null before that.
 */
package ch.veltavan.ulc.vwidget.chart.client.builder;

import ch.veltavan.ulc.vwidget.chart.client.data.IVBarChartData;
import ch.veltavan.ulc.vwidget.chart.client.entities.plot.VPagingCategoryPlot;
import ch.veltavan.ulc.vwidget.chart.client.entities.renderer.VBarRenderer3D;
import ch.veltavan.ulc.vwidget.chart.client.panel.VBarChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel;

import java.text.NumberFormat;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.CategoryDataset;

public class VBarChartBuilder extends VChartBuilder<JFreeChart, VChartPanel> {

    /**
     * Shared by every renderer this class makes; {1} is the category key and {2} the value,
     * formatted with the default locale's number format.
     */
    public static final StandardCategoryToolTipGenerator CATEGORY_TOOLTIP_GENERATOR = new StandardCategoryToolTipGenerator("{1}: {2}", NumberFormat.getInstance());
    /**
     * Fraction of the value axis range left blank above the highest value; the float literal is
     * widened to double, so the stored value is 0.18000000715255737 rather than exactly 0.18.
     */
    public static final double BAR_VALUE_AXIS_UPPER_MARGIN = 0.18f;
    /**
     * Set by buildChartPanel and null until it runs.
     */
    private VBarChartPanel barChartPanel;

	public VBarChartBuilder(IVBarChartData data) {
		super(data);
	}

	/**
	 * The constructor only accepts an IVBarChartData and the base class never replaces the model,
	 * so this cast cannot fail.
	 */
	@Override
	public IVBarChartData getDataModel() {
		return (IVBarChartData)super.getDataModel();
	}

	@Override
	protected void createChart() {
		final String title = "";
        final String categoryAxisLabel = "";
        final String valueAxisLabel = "";
        // The plot is created empty; no data is attached in this method.
        final CategoryDataset dataset = null;
        final boolean legend = true;
        final boolean tooltips = true;
        final boolean urls = true;
        final CategoryAxis categoryAxis = new CategoryAxis(categoryAxisLabel);
        ValueAxis valueAxis = new NumberAxis(valueAxisLabel);
        valueAxis.setUpperMargin(BAR_VALUE_AXIS_UPPER_MARGIN);

	    BarRenderer renderer = new BarRenderer();
	    renderer.setDrawBarOutline(false);
        // The flags are local constants set to true, so both branches always run.
        if (tooltips) {
            renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
        }
        if (urls) {
            renderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
        }
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
        // Caps each bar at 8% of the available width, so a few categories do not produce very wide
        // bars.
        renderer.setMaximumBarWidth(0.08);
        // Replaces the tooltip generator set a few lines above, so CATEGORY_TOOLTIP_GENERATOR is
        // the one in effect.
        renderer.setBaseToolTipGenerator(CATEGORY_TOOLTIP_GENERATOR);
        renderer.setShadowVisible(false);


        CategoryPlot plot = new VPagingCategoryPlot(dataset, categoryAxis, valueAxis, renderer);
        plot.setOutlineVisible(false);
        this.setChart(new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend));
	}

	@Override
	protected void create3DChart() {
        final String title = "";
        final String categoryAxisLabel = "";
        final String valueAxisLabel = "";
        final CategoryDataset dataset = null;
        final boolean legend = true;
        final boolean tooltips = true;
        final boolean urls = true;
        final CategoryAxis3D categoryAxis = new CategoryAxis3D(categoryAxisLabel);
        ValueAxis valueAxis = new NumberAxis3D(valueAxisLabel);
        valueAxis.setUpperMargin(BAR_VALUE_AXIS_UPPER_MARGIN);

        BarRenderer3D renderer = null;
        renderer = new VBarRenderer3D();
        if (tooltips) {
            renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
        }
        if (urls) {
            renderer.setBaseItemURLGenerator(new StandardCategoryURLGenerator());
        }
        renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        renderer.setBaseItemLabelsVisible(true);
        // 3D bars may take up to 10% of the available width, against 8% in the flat chart.
        renderer.setMaximumBarWidth(0.10);
        renderer.setBaseToolTipGenerator(CATEGORY_TOOLTIP_GENERATOR);
        renderer.setShadowVisible(false);

        CategoryPlot plot = new VPagingCategoryPlot(dataset, categoryAxis, valueAxis, renderer);
        plot.setOutlineVisible(false);
        // Must follow the plot's creation because it reads the plot's background paint; the 3D
        // wall then matches that background.
        renderer.setWallPaint(plot.getBackgroundPaint());

        this.setChart(new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend));
	}

	/**
	 * Passes the chart stored by createChart or create3DChart, which is null if neither has run.
	 * Each call makes a new panel and replaces the one getChartContainer returns.
	 */
	@Override
	public VChartPanel buildChartPanel() {
		IVBarChartData localData = getDataModel();
		JFreeChart chart = getChart();
		barChartPanel = new VBarChartPanel(localData,chart);
		return barChartPanel;
	}

	@Override
	public VChartPanel getChartContainer() {
		return barChartPanel;
	}
}
