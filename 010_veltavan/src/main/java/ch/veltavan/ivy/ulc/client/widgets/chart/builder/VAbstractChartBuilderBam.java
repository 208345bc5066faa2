package ch.veltavan.ivy.ulc.client.widgets.chart.builder;

import java.util.Map;

/**
 * This class is responsible for creating chart.
 *
 */
public abstract class VAbstractChartBuilderBam<Chart, ChartContainer> {
    /**
     * fChart stays null until buildChart runs. getChart and buildChartPanel read it only after
     * that.
     */
    protected Chart fChart;

    protected boolean fIs3DChart = false;

    protected String fTitle;

    protected boolean fLegend;

    protected boolean fTooltips;

    protected boolean fUrls;

    /**
     * The order matters. Configuration sets the 3D flag and the legend, tooltip and URL flags that
     * buildChart reads, and the panel wraps the chart built in the step before it.
     */
    public ChartContainer createChartPanel(Map<String, Object> configs) {
        // Build the chart configurations
        buildConfigurations(configs);

        // Build the chart data
        buildChart();

        // Create the chart panel from the built chart
        ChartContainer chartPanel = buildChartPanel();

        return chartPanel;
    }

    public void buildChart() {
        // The flag comes from buildConfigurations or set3DChart, whichever ran last.
        if (fIs3DChart) {
            create3DChart();
        } else {
            createChart();
        }
    }

    /**
     * This method will configure properties for this builder
     *
     */
    public void buildConfigurations(Map<String, Object> configs) {
        // "chartType" must be present, because a missing value throws NullPointerException on
        // toString.
        fIs3DChart = checkIf3DShape(configs.get("chartType").toString());
        setTitle((String) configs.get("title"));
        // These Boolean values are unboxed, so a missing "legend", "tooltips" or "urls" key throws
        // NullPointerException.
        setLegend((Boolean) configs.get("legend"));
        setTooltips((Boolean) configs.get("tooltips"));
        setUrls((Boolean) configs.get("urls"));
    }

    /**
     * Create a panel with chart has been built
     */
    public abstract ChartContainer buildChartPanel();

    /**
     * Build the chart data that corresponding to the builder
     */
    protected abstract void createChart();

    /**
     * Build the 3D chart data that corresponding to the builder.
     */
    protected abstract void create3DChart();

    public void setLegend(boolean legend) {
        fLegend = legend;
    }

    public void setTooltips(boolean tooltips) {
        fTooltips = tooltips;
    }

    public void setUrls(boolean urls) {
        fUrls = urls;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    /**
     * Set the flag that this chart is 3D or not
     *
     * @param is3DChart
     */
    public void set3DChart(boolean is3DChart) {
        fIs3DChart = is3DChart;
    }

    public Chart getChart() {
        return fChart;
    }

    /**
     * @param chartType type of chart, can be:
     *            ch.veltavan.ulc.common.widgets.ChartConstantBam.BAR_CHART_TYPE_BAR,
     *            ch.veltavan.ulc.common.widgets.ChartConstantBam.BAR_CHART_TYPE_3DBAR,
     *            ch.veltavan.ulc.common.widgets.ChartConstantBam.PIE_CHART_TYPE_PIE,
     *            ch.veltavan.ulc.common.widgets.ChartConstantBam.PIE_CHART_TYPE_3DPIE
     */
    protected boolean checkIf3DShape(String chartType) {
        // The check is case-sensitive, so "3d" is not treated as 3D.
        return (chartType).contains("3D");
    }

}
