package ch.veltavan.ivy.ulc.client.widgets.chart.builder;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartFactoryBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VBarChartPanelBam;

import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

/**
 * This class is responsible to create Bar Chart
 *
 */
public class VBarChartBuilderBam extends VJFreeChartBuilderBam<JFreeChart, VAbstractChartPanelBam> {

    /** The label of category axis */
    protected String fXAxisLabel;

    /** The label of value axis */
    protected String fYAxisLabel;

    /**
     * The flag to determine the plot orientation of bar chart is vertical or horizontal.
     */
    protected PlotOrientation fPlotOrientation;

    /**
     * The flag to determine whether the chart uses paging or not. Default value is true
     */
    protected boolean fUsePaging = true;

    /**
     * Constructor of {@link VBarChartBuilderBam}
     *
     * @param dataset is used to set data of bar chart. This must have type is defaultCategoryDataSet.
     */
    public VBarChartBuilderBam(Dataset dataset) {
        // The dataset type is not checked here. createChart and create3DChart cast it to
        // CategoryDataset and throw ClassCastException for any other type.
        super(dataset);
    }

    public void setXAxisLabel(String name) {
        fXAxisLabel = name;
    }

    public void setYAxisLabel(String name) {
        fYAxisLabel = name;
    }

    public void setPlotOrientation(PlotOrientation plotOrientation) {
        fPlotOrientation = plotOrientation;
    }

    @Override
    protected void createChart() {
        // The chart gets an empty title, and fTitle is applied to the panel in buildChartPanel
        // instead.
        fChart = VChartFactoryBam.createBarChart("", fXAxisLabel, fYAxisLabel,
            (CategoryDataset) getDataset(), fPlotOrientation, fLegend, fTooltips, fUrls);
    }

    @Override
    protected void create3DChart() {
        fChart = VChartFactoryBam.createBarChart3D("", fXAxisLabel, fYAxisLabel, (CategoryDataset) getDataset(),
            fPlotOrientation, fLegend, fTooltips, fUrls);
    }

    @Override
    public VAbstractChartPanelBam buildChartPanel() {
        return new VBarChartPanelBam(getChart()).setUsePaging(fUsePaging).setTitle(fTitle);
    }

    @Override
    public void buildConfigurations(Map<String, Object> configs) {
        // The base configuration runs first, so the title and flags are set before the
        // bar-specific keys are read.
        super.buildConfigurations(configs);
        setPlotOrientation(getPlotOrientation(configs));
        setXAxisLabel((String) configs.get("categoryAxisLabel"));
        setYAxisLabel((String) configs.get("valueAxisLabel"));
        // This value is unboxed, so "chartPaginated" must be present. Whenever this method runs it
        // replaces the default of true.
        fUsePaging = (Boolean) configs.get("chartPaginated");
    }

    /**
     * Get the plotOrientation of chart from configurations
     *
     * @param configs
     * @return
     */
    private PlotOrientation getPlotOrientation(Map<String, Object> configs) {
        // "ORIENTATION" must be present. Any value other than "VERTICAL" gives a horizontal chart.
        return configs.get("ORIENTATION").equals("VERTICAL") ? PlotOrientation.VERTICAL
            : PlotOrientation.HORIZONTAL;
    }

}
