/*
 * Client side of a pie chart widget. The panel is built by a pie chart builder from the config map
 * and the dataset adapter. The inherited click listener treats only PieSectionEntity objects as
 * clickable, and reports for each one its section index and value. The section index comes from
 * matching the entity's section key against the keys of the pie dataset.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart;

import ch.veltavan.ivy.ulc.client.widgets.chart.builder.VPieChartBuilderBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VPieChartPanelBam;

import com.solvozo.base.client.chart.adapter.UIDatasetAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

/**
 * Manages pie-chart on client side.
 */
public class UIVPieChartBam extends UIVJFreeChartBam {

  /**
   * Cast basic object of this bam XChartPanel to bam VChartPanel.
   * 
   * @return bam XPieChart.
   */
  public VPieChartPanelBam getBasicXPieChart(){
    // The cast holds only while createChartPanel's builder returns a VPieChartPanelBam.
    return (VPieChartPanelBam)getBasicObject();
  }
  
  /**
   * {@inheritDoc}
   */
   @Override
  protected VAbstractChartPanelBam createChartPanel(Object[] params) {
    // params[0] must be the config map and params[1] the dataset adapter.
    @SuppressWarnings("unchecked")
    Map<String, Object> configs = (Map<String, Object>)params[0];
    UIDatasetAdapter dataset = (UIDatasetAdapter) params[1];
    VPieChartBuilderBam builder = new VPieChartBuilderBam(dataset);
    return builder.createChartPanel(configs);
  }
   
  @Override
  protected boolean isMouseListenerSupported(ChartEntity chartEntity) {
    // This is an exact class match, so PieSectionEntity subclasses are ignored.
    if (PieSectionEntity.class == chartEntity.getClass()) {
      return true;
    }
    return false;
  }
  
  @Override
  protected List<ChartEntity> getWidgetModelList() {
    List<ChartEntity> categoryItemEnt = new ArrayList<ChartEntity>();
    Collection entCollection =
            getBasicXPieChart().getChartPanel().getChartRenderingInfo().getEntityCollection()
                    .getEntities();
        for (Object object : entCollection) {
          // Unlike the click check, instanceof here also includes PieSectionEntity subclasses.
          if (object instanceof PieSectionEntity) {
            categoryItemEnt.add((ChartEntity) object);
          }
        }
    return categoryItemEnt;
  }
  
  @Override
  protected Map<String, Object> getEntityInfo(ChartEntity chartEntity) {
    Map<String, Object> info = new HashMap<String, Object>();
    // The section index is -1 when the entity's key is not in the current dataset.
    info.put("sectionIndex", getEntityIndex(chartEntity));
    PieDataset dataset = ((PiePlot) getBasicXPieChart().getChart().getPlot()).getDataset();
    info.put("sectionValue", dataset.getValue(getEntityIndex(chartEntity)));
    return info;
  }

  /**
   * Gets entity index
   * @param chartEntity a chart entity
   * @return index of the entity
   */
  private int getEntityIndex(ChartEntity chartEntity) {
    PieSectionEntity entity = (PieSectionEntity) chartEntity;
    PieDataset dataset = ((PiePlot) getBasicXPieChart().getChart().getPlot()).getDataset();
    // The index stays -1 if nothing matches, and the last matching key wins. For example, with
    // keys "North","South","East", a section keyed "South" gives 1.
    int index = -1;
    for (int key = 0; key < dataset.getItemCount(); key++) {
      if (dataset.getKey(key).equals(entity.getSectionKey())) {
        index = key;
      }
    }
    return index;
  }
}
