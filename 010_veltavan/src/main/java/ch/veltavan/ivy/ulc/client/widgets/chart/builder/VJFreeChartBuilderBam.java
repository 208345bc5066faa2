package ch.veltavan.ivy.ulc.client.widgets.chart.builder;

import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.Dataset;

/**
 * Holds the dataset for JFreeChart builders. Subclasses cast it to the type their chart factory
 * needs.
 */
public abstract class VJFreeChartBuilderBam<Chart, ChartContainer> extends VAbstractChartBuilderBam<Chart, ChartContainer>{
    /** Dataset of the chart */
    protected Dataset fDataset;

    /**
     * Constructor of {@link VJFreeChartBuilderBam}
     *
     * @param dataset is used to set data of the chart.
     */
    public VJFreeChartBuilderBam(Dataset dataset) {
        fDataset = dataset;
    }

    /**
     * Replaces the dataset, which takes effect at the next buildChart.
     */
    public void setDataset(AbstractDataset dataset) {
        fDataset = dataset;
    }

    public Dataset getDataset() {
        return fDataset;
    }
}
