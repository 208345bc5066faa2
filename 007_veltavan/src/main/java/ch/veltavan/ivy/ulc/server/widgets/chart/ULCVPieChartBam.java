/*
 * Server-side pie chart widget that filters its dataset and forwards label and no-data settings as
 * named UI state through setStateUI. Setting a dataset strips zero slices from the caller's own
 * PieDatasetBam unless empty slices are shown, then stores the remaining extra properties and
 * passes the dataset on to the base chart. The empty-slice flag is read only inside setDataset, so
 * set it first; slices already removed stay removed.
 */
package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.ivy.ulc.server.widgets.model.PieDatasetBam;
import ch.veltavan.ulc.common.widgets.ChartTypeExBam;
import ch.veltavan.solvozo.UlcMacroExpand;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.server.chart.model.IDataset;

/**
 * Pie chart with extra label and no-data message properties.
 * Zero-valued slices are removed unless empty slices are shown.
 */
public class ULCVPieChartBam extends ULCVBaseJFreeChartBam
{
  private static final long serialVersionUID = 1L;
  /**
   * Defaults to false, so zero slices are dropped unless this is enabled.
   */
  private boolean isShowEmptySlides;

  public ULCVPieChartBam(String property, boolean is3d)
  {
    super(property, true, true, true, is3d);    
  }

  public boolean isShowEmptyPieSlides()
  {
    return isShowEmptySlides;
  }

  public void setShowEmptyPieSlides(boolean isShowEmptySlide)
  {
    this.isShowEmptySlides = isShowEmptySlide;
  }

  public void setDataset(PieDatasetBam dataset)
  {
    // Filtering runs first so the extra properties read next match only the slices that survive.
    removeEmptySectionProperty(dataset);
    extraProps = dataset.getExtraProps();
    super.setDataset(dataset);
  }

  @Override
  public void setDataset(IDataset dataset)
  {
    // A dataset of any other IDataset type fails this cast with a ClassCastException.
    setDataset((PieDatasetBam)dataset);
  }

  // Removes zero-valued slices unless empty slices are shown
  private void removeEmptySectionProperty(PieDatasetBam dataset)
  {
    if (!isShowEmptySlides)
    {
      Comparable sectionKey;
      for (int key = 0; key < dataset.getKeyCount();key++)
      {
        // Compares the exact value, so only slices that are exactly zero are removed. A null value
        // throws here.
        if (0 == dataset.getValue(key).doubleValue())
        {
          sectionKey = dataset.getKey(key);
          dataset.removeProperty(sectionKey);
          dataset.removeValue(sectionKey);
          // Steps back so the slice that shifted into this index is checked too; for values 3, 0,
          // 0, 5 both zeros are removed, where plain counting would skip the second.
          --key;
        }
      }
    }
  }

  public void setLabelColor(Color color)
  {
    setStateUI("labelColor", color);
  }

  public void setLabelBackgroundEnable(boolean isEnable)
  {
    setStateUI("labelBackgroundEnable", isEnable);
  }

  public void setLabelBackgroundColor(Color color)
  {
    setStateUI("labelBackgroundColor", color);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.widgets.chart.UIVPieChartBam";
  }

  @Override
  protected ChartTypeExBam submitType(boolean is3d)
  {
    return (is3d) ? ChartTypeExBam.PIE_CHART_3D : ChartTypeExBam.PIE_CHART;
  }

  @UlcMacroExpand
  public void setNoDataMessage(String message)
  {
    setStateUI("noDataMessage", message);
  }

  public void setNoDataMessageFont(Font font)
  {
    setStateUI("noDataMessageFont", font);
  }

  public void setNoDataMessageColor(Color color)
  {
    setStateUI("noDataMessageColor", color);
  }

}
