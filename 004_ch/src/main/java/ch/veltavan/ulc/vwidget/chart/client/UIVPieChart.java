/*
 * Pie chart counterpart of the bar chart component: it installs a VPieChartBuilder, applies the
 * shared settings plus the pie label and tooltip keys, and resolves a clicked slice to its
 * position in the pie dataset. getEntityInfo reports that position together with the slice key.
 * Only exact PieSectionEntity instances trigger clicks and the hand cursor.
 */
package ch.veltavan.ulc.vwidget.chart.client;

import ch.veltavan.ulc.vwidget.chart.client.builder.VPieChartBuilder;
import ch.veltavan.ulc.vwidget.chart.client.data.IVPieChartData;
import ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.panel.VPieChartPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

public class UIVPieChart extends UIVChart implements IVPieChartData
{
  public VPieChartPanel getBasicPieChart()
  {
    return (VPieChartPanel)getBasicObject();
  }

  @Override
  protected VChartPanel createChartPanel()
  {
    setChartBuilder(new VPieChartBuilder(this));
    return getChartBuilder().createChartPanel();
  }

  @Override
  protected void setUIProperties(VChartPanel aChartPanel, Map<String, Object> aConfigMap)
  {
    super.setUIProperties(aChartPanel, aConfigMap);

    VPieChartPanel pieChartPanel = (VPieChartPanel)aChartPanel;
    pieChartPanel.setEmptySlicesVisible((Boolean)aConfigMap.get("PIE_EMPTY_SLICE_VISIBLE"));
    pieChartPanel.setLabelBackground((Color)aConfigMap.get("PIE_LABEL_BACKGROUND"));
    pieChartPanel.setLabelBackgroundTransparent((Boolean)aConfigMap.get("PIE_LABEL_BACKGROUND_TRANSPARENT"));
    pieChartPanel.setLabelForeground((Color)aConfigMap.get("PIE_LABEL_FOREGROUND"));
    pieChartPanel.setLabelFormat((String)aConfigMap.get("PIE_LABEL_FORMAT"));
    pieChartPanel.setTooltipFormat((String)aConfigMap.get("PIE_TOOLTIP_FORMAT"));
  }

  @Override
  protected List<ChartEntity> getWidgetModelList()
  {
    // Collects every PieSectionEntity, subclasses included, from the panel's rendering info.
    List<ChartEntity> categoryItemEnt = new ArrayList<ChartEntity>();
    Collection<?> entCollection = getBasicPieChart().getChartRenderingInfo().getEntityCollection().getEntities();
    for (Object object : entCollection)
    {
      if (object instanceof PieSectionEntity)
      {
        categoryItemEnt.add((ChartEntity)object);
      }
    }
    return categoryItemEnt;
  }

  /**
   * Returns the slice key under sectionLabel and its dataset position under sectionIndex.
   */
  @Override
  protected Map<String, Object> getEntityInfo(ChartEntity aChartEntity)
  {
    Map<String, Object> tmp = new HashMap<String, Object>();

    PieDataset dataset = ((PiePlot)getBasicPieChart().getChart().getPlot()).getDataset();
    int i = getEntityIndex(aChartEntity);
    tmp.put("sectionLabel", dataset.getKey( i));
    tmp.put("sectionIndex", i);

    return tmp;
  }

  /**
   * Linear scan that compares each dataset key with the entity's section key. It does not stop at
   * a match, so with repeated keys the last position wins, and it returns -1 when nothing matches.
   * For keys A, B, C and a click on B, the result is 1.
   */
  private int getEntityIndex(ChartEntity aChartEntity) {
    PieSectionEntity pieEntity = (PieSectionEntity)aChartEntity;
    PieDataset dataset = ((PiePlot)getBasicPieChart().getChart().getPlot()).getDataset();
    int pieEntityIndex = -1;
    for (int i = 0; i < dataset.getItemCount(); i++)
    {
      if (dataset.getKey(i).equals(pieEntity.getSectionKey()))
      {
        pieEntityIndex = i;
      }
    }
    return pieEntityIndex;
  }
  
  @Override
  protected boolean isMouseListenerSupported(ChartEntity aChartEntity)
  {
    // This is an exact class check, so subclasses of PieSectionEntity get no click events and no
    // hand cursor.
    return PieSectionEntity.class == aChartEntity.getClass();
  }
}
