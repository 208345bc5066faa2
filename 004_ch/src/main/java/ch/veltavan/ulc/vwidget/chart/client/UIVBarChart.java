/*
 * Client-side bar chart component: it turns a configuration map into a bar chart panel, holds the
 * series, categories and paging state that its builder reads through the data interface, and maps
 * clicked bars back to data positions. The inherited createBasicObject calls createChartPanel,
 * which installs a VBarChartBuilder over this object. It then calls setUIProperties, which applies
 * the common settings before the bar-specific ones. On a click, getEntityInfo combines the dataset
 * row, the page-local column and the current page into an absolute column index, and reads the
 * bar's value from the current dataset.
 */
package ch.veltavan.ulc.vwidget.chart.client;

import ch.veltavan.ulc.vwidget.chart.client.builder.VBarChartBuilder;
import ch.veltavan.ulc.vwidget.chart.client.data.IVBarChartData;
import ch.veltavan.ulc.vwidget.chart.client.panel.VBarChartPanel;
import ch.veltavan.ulc.vwidget.chart.client.panel.VChartPanel;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.category.CategoryDataset;

public class UIVBarChart extends UIVChart implements IVBarChartData
{
  /**
   * Holds the list passed to setDataSeriesProp. If none was set, the getter creates an empty list
   * on first access, so readers never get null.
   */
  private List<Map<String, Object>> fListDataSeries;
  private List<String> fCategories;
  /**
   * Bars per page, 10 by default. It is the factor and divisor that convert between absolute and
   * page-local column indexes.
   */
  private int fNumberPerPage;
  private List<Map<String, Object>> fMultiDSPerCurrentPage;
  private int fTotalPage;
  private int fCurrentPage;
  private List<String> fCategoriesPerCurrentPage;
  /**
   * The start and end positions are only stored and handed back through the data interface.
   * Nothing in this class computes with them.
   */
  private int fStartPos;
  private int fEndPos;
  private boolean fScaleEnabled;

  public UIVBarChart()
  {
    super();
    fNumberPerPage = 10;
    fCurrentPage = 1;
    fTotalPage = 1;
  }

  public VBarChartPanel getBasicVBarChart()
  {
    return (VBarChartPanel)getBasicObject();
  }

  @Override
  protected VChartPanel createChartPanel()
  {
    // The builder is stored first because the next line fetches it back through getChartBuilder.
    // It receives this object as its data source.
    setChartBuilder(new VBarChartBuilder(this));
    return getChartBuilder().createChartPanel();
  }

  @Override
  protected void setUIProperties(VChartPanel aChartPanel, Map<String, Object> aConfigMap)
  {
    // The common title, legend and no-data settings are applied first, then the bar-only keys.
    // Each value is cast straight from the map, so a key holding a value of the wrong type fails
    // with a ClassCastException.
    super.setUIProperties(aChartPanel, aConfigMap);

    VBarChartPanel barChartPanel = (VBarChartPanel)aChartPanel;
    barChartPanel.setRangeAxisIntervalAsInteger((Boolean)aConfigMap.get("BAR_RANGE_AXIS_AS_INTEGER"));
    barChartPanel.setOrientation((String)aConfigMap.get("BAR_ORIENTATION"));
    barChartPanel.setCategoryLabelPosition((String)aConfigMap.get("BAR_CATEGORY_LABEL_ORIENTATION"));
    barChartPanel.setNumberItemPerPage((Integer)aConfigMap.get("BAR_NUMBER_ITEMS_PER_PAGE"));
    barChartPanel.setUsePaging((Boolean)aConfigMap.get("BAR_USE_PAGING"));
    barChartPanel.setItemLabelVisible((Boolean)aConfigMap.get("BAR_ITEM_LABEL_VISIBILITY"));
    barChartPanel.setItemLabelOutside((Boolean)aConfigMap.get("BAR_ITEM_LABEL_OUTSIDE"));
    barChartPanel.setItemLabelFont((Font)aConfigMap.get("BAR_ITEM_LABEL_FONT"));
    barChartPanel.setItemLabelForeground((Color)aConfigMap.get("BAR_ITEM_LABEL_FOREGROUND"));
    barChartPanel.setDomainAxisTitle((String)aConfigMap.get("BAR_DOMAIN_AXIS_LABEL"));
    barChartPanel.setRangeAxisTitle((String)aConfigMap.get("BAR_RANGE_AXIS_LABEL"));
    barChartPanel.setWallColor((Color)aConfigMap.get("BAR_WALL_COLOR"));
    barChartPanel.setPagingTitleForeground((Color)aConfigMap.get("BAR_PAGING_TITLE_FOREGROUND"));
    barChartPanel.setPagingTitleFont((Font)aConfigMap.get("BAR_PAGING_TITLE_FONT"));
    barChartPanel.setPagingScaleEnabled((Boolean)aConfigMap.get("BAR_PAGING_SCALE_ENABLED"));
    barChartPanel.setTooltipFormat((String)aConfigMap.get("BAR_TOOLTIP_FORMAT"));
  }

  @Override
  protected List<ChartEntity> getWidgetModelList()
  {
    List<ChartEntity> categoryItemEnt = new ArrayList<ChartEntity>();
    // The instanceof test also admits subclasses of CategoryItemEntity, while
    // isMouseListenerSupported accepts only the exact class.
    Collection<?> entCollection = getBasicVBarChart().getChartRenderingInfo().getEntityCollection().getEntities();
    for (Object object : entCollection)
    {
      if (object instanceof CategoryItemEntity)
      {
        categoryItemEnt.add((ChartEntity)object);
      }
    }
    return categoryItemEnt;
  }

  /**
   * Scans the current page's dataset for the row and column whose keys equal the entity's keys,
   * and returns {row, absolute column}. The column is offset by the items on earlier pages: column
   * 4 on page 3 with 10 per page gives 2*10+4 = 24. The break leaves only the inner loop, so the
   * scan goes on through the remaining rows and a later matching row replaces an earlier one. If
   * nothing matches, both entries stay 0.
   */
  private int[] getEntityIndex(ChartEntity chartEntity)
  {
    CategoryItemEntity catItemEntity = (CategoryItemEntity)chartEntity;
    CategoryDataset dataset = getBasicVBarChart().getChart().getCategoryPlot().getDataset();
    int[] tmp = new int[2];
    for (int i = 0; i < dataset.getRowCount(); i++)
    {
      for (int j = 0; j < dataset.getColumnCount(); j++)
      {
        if (dataset.getRowKey(i).equals(catItemEntity.getRowKey()) && (dataset.getColumnKey(j)).equals(catItemEntity.getColumnKey()))
        {
          tmp[0] = i;
          tmp[1] = (getCurrentPage() - 1) * getNumberItemPerPage() + j;
          break;
        }
      }
    }
    return tmp;
  }

  @Override
  protected Map<String, Object> getEntityInfo(ChartEntity chartEntity)
  {
    Map<String, Object> tmp = new HashMap<String, Object>();
    tmp.put("columnIndex", getEntityIndex(chartEntity));
    CategoryDataset dataset = getBasicVBarChart().getChart().getCategoryPlot().getDataset();
    int i; // column index within the dataset of the current page
    // With paging on, the absolute column is reduced back to a column of the current page's
    // dataset, so 24 % 10 = 4 in the example above. A per-page count of zero or less skips the
    // modulo, which avoids division by zero.
    if (getNumberItemPerPage() > 0 && getBasicVBarChart().isPagingEnabled())
    {
      i = (getEntityIndex(chartEntity))[1] % getNumberItemPerPage();
    }
    else
    {
      // Without paging, the absolute index is used as it is. On page 1 it equals the dataset
      // column.
      i = (getEntityIndex(chartEntity))[1];
    }
    Object value = dataset.getValue((getEntityIndex(chartEntity))[0], i);
    tmp.put("columnValue", value);
    return tmp;
  }

  public void setDataSeriesProp(List<Map<String, Object>> aListDataSeries)
  {
    fListDataSeries = aListDataSeries;
  }

  public List<Map<String, Object>> getDataSeries()
  {
    if (null == fListDataSeries)
    {
      fListDataSeries = new ArrayList<Map<String, Object>>();
    }
    return fListDataSeries;
  }

  public void setCategoriesProp(List<String> aCategories)
  {
    fCategories = aCategories;
  }

  public List<String> getCategories()
  {
    if (null == fCategories)
    {
      fCategories = new ArrayList<String>();
    }
    return fCategories;
  }

  @Override
  protected boolean isMouseListenerSupported(ChartEntity aChartEntity)
  {
    // This is an exact class comparison, so subclasses of CategoryItemEntity get neither click
    // events nor the hand cursor.
    return aChartEntity.getClass() == CategoryItemEntity.class;
  }

  @Override
  public int getNumberItemPerPage()
  {
    return fNumberPerPage;
  }

  @Override
  public void setNumberItemPerPageProp(int aNumberPerPage)
  {
    fNumberPerPage = aNumberPerPage;
  }

  @Override
  public List<Map<String, Object>> getMultiDSPerCurrentPage()
  {
    if (null == fMultiDSPerCurrentPage)
    {
      fMultiDSPerCurrentPage = new ArrayList<Map<String, Object>>();
    }
    return fMultiDSPerCurrentPage;
  }

  @Override
  public void setMultiDSPerCurrentPageProp(List<Map<String, Object>> aMultiDataSeriesPerPage)
  {
    fMultiDSPerCurrentPage = aMultiDataSeriesPerPage;
  }

  @Override
  public int getTotalPageNumber()
  {
    return fTotalPage;
  }

  @Override
  public void setTotalPageNumberProp(int aTotalPageNumber)
  {
    fTotalPage = aTotalPageNumber;
  }

  @Override
  public int getCurrentPage()
  {
    return fCurrentPage;
  }

  @Override
  public void setCurrentPageProp(int aCurrentPage)
  {
    fCurrentPage = aCurrentPage;
  }

  @Override
  public List<String> getCategoriesPerCurrentPage()
  {
    if (null == fCategoriesPerCurrentPage)
    {
      fCategoriesPerCurrentPage = new ArrayList<String>();
    }
    return fCategoriesPerCurrentPage;
  }

  @Override
  public void setCategoriesPerCurrentPageProp(List<String> aCategories)
  {
    fCategoriesPerCurrentPage = aCategories;
  }

  @Override
  public int getStartPos()
  {
    return fStartPos;
  }

  @Override
  public void setStartPosProp(int aStartPos)
  {
    fStartPos = aStartPos;
  }

  @Override
  public int getEndPos()
  {
    return fEndPos;
  }

  @Override
  public void setEndPosProp(int aEndPos)
  {
    fEndPos = aEndPos;
  }

  @Override
  public boolean getPagingScaleEnabled()
  {
    return fScaleEnabled;
  }

  @Override
  public void setPagingScaleEnabledProp(boolean aEnabled)
  {
    fScaleEnabled = aEnabled;
  }
}
