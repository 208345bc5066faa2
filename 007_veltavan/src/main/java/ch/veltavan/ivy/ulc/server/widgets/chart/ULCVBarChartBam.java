package ch.veltavan.ivy.ulc.server.widgets.chart;

import ch.veltavan.ivy.ulc.server.widgets.model.CategoryDatasetBam;
import ch.veltavan.ulc.common.widgets.ChartTypeExBam;
import ch.veltavan.solvozo.UlcMacroExpandAspect;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.server.chart.model.ICategoryDataset;

import org.aspectj.runtime.internal.Conversions;

/**
 * Vertical bar chart over a category dataset. Axis labels and orientation are stored as config
 * entries, while the setters below send individual state updates.
 */
public class ULCVBarChartBam extends ULCVAbstractPagerChartBam<ICategoryDataset>
{
  /** default uid */
  private static final long serialVersionUID = 1L;

  /**
   * Vertical Bar Chart Constructor
   * 
   * @param title String the chart title
   * @param xAxisLabel String
   * @param yAxisLabel String
   * @param plotOrientation String
   * @param is3DChart boolean
   */
  public ULCVBarChartBam(String title, String xAxisLabel, String yAxisLabel, String plotOrientation,
          boolean is3DChart)
  {
    // The title and the 3D flag go to the superclass first; the axis labels and orientation are
    // then added to the same config.
    super(title, is3DChart);
    this.setConfig("categoryAxisLabel", xAxisLabel);
    this.setConfig("valueAxisLabel", yAxisLabel);
    this.setConfig("ORIENTATION", plotOrientation);
  }

  public void setDataset(CategoryDatasetBam category)
  {
    // The extra properties must be taken before super.setDataset, because the base setDataset
    // applies extraProps right after storing the dataset. In the reverse order it would apply the
    // previous dataset's properties, or none.
    extraProps = category.getExtraProps();
    super.setDataset(category);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
  }

   public void setItemLabelColor(final Color color)
  {
    this.setStateUI("itemLabelColor", color);
  }

   public void setWallColor(final Color color)
  {
    // A single color is sent as a two-stop gradient from 0.0 to 1.0 with the same color at both
    // ends, so the wall paints flat.
    setWallPaint(new float[]
    { 0.0f, 1.0f }, new Color[]
    { color, color });
  }

  public void setWallPaint(float[] fractions, Color[] colors)
  {
    // Fractions and colors travel as one composite entry so they arrive together; element i of
    // fractions goes with element i of colors.
    this.setCompositeStateUI("wallPaint", new Object[]
    { fractions, colors });
  }

   public void setRangeAxisToInteger(boolean integerDisplay)
  {
    this.setStateUI("rangeAxisToInteger", integerDisplay);
  }

  /**
   * Positions of the category negative item label
   * 
   * @param categoryNumber number of category (series)
   * @param itemLabelAnchor String parameters are
   * <ul>
   * <li>{@code all values from ItemLabelAnchor .e.g OUTSIDE12/INSIDE12/Center...}</li>
   * <li>{@code null} in case of no item label anchor
   * </ul>
   * @param textAnchor String parameters are
   * <ul>
   * <li>{@code all values from TextAnchor .e.g CENTER/LEFT/LEFT_HALF ...}</li>
   * <li>{@code null} in case of no text anchor
   * </ul>
   */
  public void setCategoryNegativeItemLabelPosition(int categoryNumber, final String itemLabelAnchor,
          final String textAnchor)
  {
    // Every argument is macro-expanded, including the int, which is boxed for expansion and
    // unboxed afterwards. The string results are cast back to String, so expansion must keep their
    // types.
    UlcMacroExpandAspect aspect = UlcMacroExpandAspect.aspectOf();
    applyCategoryNegativeItemLabelPosition(this,
            Conversions.intValue(macroExpand(aspect, Conversions.intObject(categoryNumber))),
            (String) macroExpand(aspect, itemLabelAnchor), (String) macroExpand(aspect, textAnchor));
  }

  private static final void applyCategoryNegativeItemLabelPosition(ULCVBarChartBam target,
          int categoryNumber, final String itemLabelAnchor, final String textAnchor)
  {
    // The array order is categoryNumber, itemLabelAnchor, textAnchor; both anchors may be null.
    target.setCompositeStateUI("categoryNegativeItemLabelPosition", new Object[]
    { categoryNumber, itemLabelAnchor, textAnchor });
  }

  /**
   * Positions of the category positive item label
   * 
   * @param categoryNumber number of category (series)
   * @param itemLabelAnchor String parameters are
   * <ul>
   * <li>{@code all values from ItemLabelAnchor .e.g OUTSIDE12/INSIDE12/Center...}</li>
   * <li>{@code null} in case of no item label anchor
   * </ul>
   * @param textAnchor String parameters are
   * <ul>
   * <li>{@code all values from TextAnchor .e.g CENTER/LEFT/LEFT_HALF ...}</li>
   * <li>{@code null} in case of no text anchor
   * </ul>
   */
  public void setCategoryPositiveItemLabelPosition(int categoryNumber, final String itemLabelAnchor,
          final String textAnchor)
  {
    UlcMacroExpandAspect aspect = UlcMacroExpandAspect.aspectOf();
    // Same expansion as for the negative label position, sent under its own key.
    applyCategoryPositiveItemLabelPosition(this,
            Conversions.intValue(macroExpand(aspect, Conversions.intObject(categoryNumber))),
            (String) macroExpand(aspect, itemLabelAnchor), (String) macroExpand(aspect, textAnchor));
  }

  private static final void applyCategoryPositiveItemLabelPosition(ULCVBarChartBam target,
          int categoryNumber, final String itemLabelAnchor, final String textAnchor)
  {
    target.setCompositeStateUI("categoryPositiveItemLabelPosition", new Object[]
    { categoryNumber, itemLabelAnchor, textAnchor });
  }

  public void setColumnLabelVisibility(boolean showValueLabelOnColumn)
  {
    this.setStateUI("columnLabelVisibility", showValueLabelOnColumn);
  }

  public void setIsGradient(boolean isGradient)
  {
    this.setStateUI("isGradient", isGradient);
  }

  /**
   * Sets the Color of the number series.
   * 
   * @param seriesNumber number of series
   * @param color {@link Color} of the series
   */
  public void setSeriesColor(int seriesNumber, Color color)
  {
    this.setCompositeStateUI("seriesColor", new Object[]
    { seriesNumber, color });
  }

  /**
   * Sets the Gradient Colors of one series.
   * 
   * @param seriesNumber number of series
   * @param colors Array of {@link Color}
   * @throws IllegalArgumentException if Color Array size is unequals five
   */
  public void setSeriesPaint(int seriesNumber, Color[] colors)
  {
    // The length is checked before anything is sent, so a wrong size leaves the state untouched. A
    // null array fails here with a NullPointerException.
    if (colors.length != 5)
      throw new IllegalArgumentException("colors array must contain exactly 5 elements");
    this.setCompositeStateUI("seriesPaint", new Object[]
    {
      seriesNumber, colors });
  }

  /**
   * @param position CategoryLabelPosition:
   *                 <ul>
   *                 <li>{@code "Stair Pattern"}</li>
   *                 <li>{@code "0"}: Category Labels are positioned horizontally</li>
   *                 <li>{@code "90"}:Category Labels are positioned vertically rotated</li>
   *                 </ul>
   */
  public void setCategoryLabelPositions(String position)
  {
    // The position is expanded before sending, so "0", "90" or "Stair Pattern" may also come from
    // a macro.
    applyCategoryLabelPositions(this, (String) macroExpand(UlcMacroExpandAspect.aspectOf(), position));
  }

  private static final void applyCategoryLabelPositions(ULCVBarChartBam target, String position)
  {
    target.setStateUI("categoryLabelPositions", position);
  }

  @Override
  protected String typeString()
  {
    // Names the client-side class that renders this widget; it must match that class's full name.
    return "ch.veltavan.ivy.ulc.client.widgets.chart.UIVBarChartBam";
  }

  @Override
  protected ChartTypeExBam submitType(boolean is3DChart)
  {
    // The same widget serves both flat and 3D bars; only the submitted chart type differs.
    return (is3DChart) ? ChartTypeExBam.BAR_CHART_3D : ChartTypeExBam.BAR_CHART;
  }

  /** Expands macros in the given argument through the ULC macro expand aspect. */
  private static Object macroExpand(UlcMacroExpandAspect aspect, Object value)
  {
    return UlcMacroExpandAspect.ajc$inlineAccessMethod$ch_veltavan_solvozo_UlcMacroExpandAspect$ch_veltavan_solvozo_UlcMacroExpandAspect$macroExpand(
            aspect, value);
  }
}
