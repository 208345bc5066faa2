/*
 * Client side of a bar chart widget. The chart panel comes from a bar chart builder that is fed
 * the config map and the dataset adapter. Clicks on paging entities become "chartPaging" events
 * carrying the button direction. Clicks on bars are handled by the inherited listener, which asks
 * this class whether the entity is supported and for its details. Bars are found in the entity
 * collection that the chart panel's rendering info holds, and are matched back to dataset cells by
 * their row and column keys.
 */
package ch.veltavan.ivy.ulc.client.widgets.chart;

import ch.veltavan.ivy.ulc.client.widgets.chart.builder.VBarChartBuilderBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.entities.ChartPagingEntityBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VAbstractChartPanelBam;
import ch.veltavan.ivy.ulc.client.widgets.chart.panel.VBarChartPanelBam;

import com.solvozo.base.client.chart.ChartMouseListenerAdapter;
import com.solvozo.base.client.chart.adapter.UIDatasetAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.category.CategoryDataset;

/**
 * Manages BarChart on client side.
 */
public class UIVBarChartBam extends UIVJFreeChartBam {

  /**
   * Cast basic object of this bam XChartPanel to bam VChartPanel.
   * 
   * @return bam VBarChart.
   */
  public VBarChartPanelBam getBasicVBarChart(){
    // The cast holds only while createChartPanel's builder returns a VBarChartPanelBam.
    return (VBarChartPanelBam)getBasicObject();
  }

  /**
   * Register event listener which based on subclasses.<br>
   * <b>Notice</b>: Subclasses must call it behind-of basic post initialize in their post initialize method.
   */
  @Override
  public void postInitializeState(){
    // The super call runs first, so the superclass listener registration and data map update
    // happen before this paging listener is added to the same chart panel.
    super.postInitializeState();
    ((ChartPanel)getBasicObject().getChartPanel()).addChartMouseListener(
        new ChartMouseListenerAdapter() {
          @Override
          public void chartMouseClicked(ChartMouseEvent event) {
            if(event.getEntity() instanceof ChartPagingEntityBam) {
              // The event payload is a single boolean: true when the forward paging button was
              // clicked.
              fireEventULC("chartPaging", "mouseClicked", new Object[] { ((ChartPagingEntityBam) event.getEntity()).isForwardButton() });
            }
          }
        });
  }
    
    /**
     * {@inheritDoc}
     */
  @Override
  protected VAbstractChartPanelBam createChartPanel(Object[] params) {
    // params[0] must be the config map and params[1] the dataset adapter, otherwise the casts
    // fail.
    @SuppressWarnings("unchecked")
    Map<String, Object> configs = (Map<String, Object>)params[0];
    UIDatasetAdapter datasetAdapter = (UIDatasetAdapter)params[1];
    VBarChartBuilderBam builder = new VBarChartBuilderBam(datasetAdapter);
    return builder.createChartPanel(configs);
  }


  @Override
  protected boolean isMouseListenerSupported(ChartEntity chartEntity) {
    // This is an exact class comparison, so subclasses of CategoryItemEntity are not treated as
    // clickable bars.
    if (chartEntity.getClass() == CategoryItemEntity.class) {
      return true;
    }
    return false;
  }


  @Override
  protected List<ChartEntity> getWidgetModelList() {
    List<ChartEntity> categoryItemEnt = new ArrayList<ChartEntity>();
    // These entities come from the chart panel's rendering info, so the list reflects what the
    // panel has recorded for the chart.
    Collection entCollection =
            getBasicVBarChart().getChartPanel().getChartRenderingInfo().getEntityCollection()
                    .getEntities();
        for (Object object : entCollection) {
          // Unlike the click check, instanceof also accepts subclasses of CategoryItemEntity.
          if (object instanceof CategoryItemEntity) {
            categoryItemEnt.add((ChartEntity) object);
          }
        }
    return categoryItemEnt;
  }

  /**
   * Gets row index and column index of a chart entity
   * 
   * @param chartEntity a chart entity
   * @return row and column index of the chart entity
   */
  private int[] getEntityIndex(ChartEntity chartEntity) {
    CategoryItemEntity entity = (CategoryItemEntity) chartEntity;
    CategoryDataset dataset = getBasicVBarChart().getChart().getCategoryPlot().getDataset();
    int[] index = new int[2];
    // Every cell is scanned and the last match wins. If no keys match, the result stays {0, 0}.
    // For example, with rows "A","B" and columns "Q1","Q2", a bar keyed "B"/"Q1" yields {1, 0}.
    for (int row = 0; row < dataset.getRowCount(); row++) {
      for (int col = 0; col < dataset.getColumnCount(); col++) {
        if (dataset.getRowKey(row).equals(entity.getRowKey()) && dataset.getColumnKey(col).equals(entity.getColumnKey())) {
          index[0] = row;
          index[1] = col;
        }
      }
    }    
    return index;
  }

  @Override
  protected Map<String, Object> getEntityInfo(ChartEntity chartEntity) {
    Map<String, Object> info = new HashMap<String, Object>();
    // "columnIndex" holds the whole {row, column} array, not a single number.
    info.put("columnIndex", getEntityIndex(chartEntity));
    CategoryDataset dataset = getBasicVBarChart().getChart().getCategoryPlot().getDataset();
    // The value is read from the dataset cell at the resolved row and column, and each index
    // lookup rescans the dataset.
    info.put("columnValue", dataset.getValue(getEntityIndex(chartEntity)[0], getEntityIndex(chartEntity)[1]));
    return info;
  }
    
   
}
