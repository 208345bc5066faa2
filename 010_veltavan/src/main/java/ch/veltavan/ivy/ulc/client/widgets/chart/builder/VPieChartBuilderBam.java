package ch.veltavan.ivy.ulc.client.widgets.chart.builder;

import ch.veltavan.ivy.ulc.client.widgets.chart.entities.VChartFactoryBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VPieChartPanelBam;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

/**
 * This class is responsible to create Pie Chart
 *
 */
public class VPieChartBuilderBam extends VJFreeChartBuilderBam<JFreeChart, VAbstractChartPanelBam> {

    /**
     * Constructor of {@link VPieChartBuilderBam}
     *
     * @param dataset is used to set data of pie chart. This must have type is defaultPieDataSet
     */
    public VPieChartBuilderBam(Dataset dataset) {
        // The dataset must be a PieDataset. The cast happens only when the chart is built, and a
        // wrong type throws ClassCastException at that point.
        super(dataset);
    }

    @Override
    protected void createChart() {
        // The title is left empty here and is shown by the panel through setTitle in
        // buildChartPanel.
        fChart = VChartFactoryBam.createPieChart("", (PieDataset) getDataset(), fLegend, fTooltips,
            fUrls);
    }

    @Override
    protected void create3DChart() {
        fChart = VChartFactoryBam.createPieChart3D("", (PieDataset) getDataset(), fLegend, fTooltips,
            fUrls);
    }

    @Override
    public VAbstractChartPanelBam buildChartPanel() {
        return new VPieChartPanelBam(getChart()).setTitle(fTitle);
    }

}
