package ch.veltavan.ulc.vwidget.chart.client.data;

import java.util.List;

import org.jfree.chart.title.TextTitle;

/**
 * An interface for accessing Chart Data, so that the VChart-Builder can access the needed data.
 */
public interface IVChartData {

    List<TextTitle> getSubTitles();

    /**
     * A Boolean, not a boolean; VChartBuilder.buildChart unboxes it, so null fails there.
     */
    public Boolean is3DChart();

    public void setIs3DChartProp(Boolean is3DChart);
}
