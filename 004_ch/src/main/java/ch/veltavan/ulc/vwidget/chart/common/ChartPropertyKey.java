/*
 * Defines the string keys under which chart properties are stored and looked up. Each key is a
 * String constant. Most keys use their own field name as their value, while the bar data-series
 * keys and pie slice keys use short values instead. Because of this, two of those short values
 * appear under two names each.
 */
package ch.veltavan.ulc.vwidget.chart.common;

/**
 * Contains all property keys of chart that may also be used on the server side
 * 
 * 
 */
public final class ChartPropertyKey
{
  /**
   * To prevent construct
   */
  private ChartPropertyKey()
  {
    
  }
  
  /**
   * For keys like this one, the value spells out the field name. A property stored under
   * CHART_DIMENSION can therefore be recognised from the raw string alone.
   */
  public static final String CHART_DIMENSION = "CHART_DIMENSION";
  
  public static final String NO_DATA_MESSAGE = "NO_DATA_MESSAGE";
  
  public static final String NO_DATA_MESSAGE_FONT = "NO_DATA_MESSAGE_FONT";

  public static final String NO_DATA_MESSAGE_COLOR = "NO_DATA_MESSAGE_COLOR";
  
  public static final String TITLE_ALIGNMENT = "TITLE_ALIGNMENT";
  
  public static final String TITLE_FOREGROUND = "TITLE_FOREGROUND";
  
  public static final String TITLE_FONT = "TITLE_FONT";

  public static final String SUBTITLE_FOREGROUND = "SUBTITLE_FOREGROUND";
  
  public static final String SUBTITLE_FONT = "SUBTITLE_FONT";

  public static final String SUBTITLE_ALIGNMENT = "SUBTITLE_ALIGNMENT";
  
  public static final String SHADOW_VISIBILITY = "SHADOW_VISIBILITY";

  public static final String INSETS = "INSETS";

  public static final String FOREGROUND = "FOREGROUND";

  public static final String LEGEND_VISIBILITY = "LEGEND_VISIBILITY";

  public static final String LEGEND_FOREGROUND = "LEGEND_FOREGROUND";

  public static final String LEGEND_FONT = "LEGEND_FONT";

  /**
   * This is a separate string from CHART_TRANSPARENCY, PLOT_TRANSPARENCY and LEGEND_TRANSPARENCY.
   * It therefore names its own entry, distinct from each of those three.
   */
  public static final String TRANSPARENCY = "TRANSPARENCY";
  
  public static final String CHART_TRANSPARENCY = "CHART_TRANSPARENCY";

  public static final String PLOT_TRANSPARENCY = "PLOT_TRANSPARENCY";

  public static final String LEGEND_TRANSPARENCY = "LEGEND_TRANSPARENCY";
  
  public static final String BAR_RANGE_AXIS_AS_INTEGER = "BAR_RANGE_AXIS_AS_INTEGER";

  public static final String BAR_ORIENTATION = "BAR_ORIENTATION";

  public static final String BAR_CATEGORY_LABEL_ORIENTATION = "BAR_CATEGORY_LABEL_ORIENTATION";

  public static final String BAR_NUMBER_ITEMS_PER_PAGE = "BAR_NUMBER_ITEMS_PER_PAGE";

  public static final String BAR_USE_PAGING = "BAR_USE_PAGING";

  public static final String BAR_ITEM_LABEL_VISIBILITY = "BAR_ITEM_LABEL_VISIBILITY";

  public static final String BAR_ITEM_LABEL_OUTSIDE = "BAR_ITEM_LABEL_OUTSIDE";

  public static final String BAR_ITEM_LABEL_FONT = "BAR_ITEM_LABEL_FONT";

  public static final String BAR_ITEM_LABEL_FOREGROUND = "BAR_ITEM_LABEL_FOREGROUND";  

  public static final String BAR_DOMAIN_AXIS_LABEL = "BAR_DOMAIN_AXIS_LABEL";

  public static final String BAR_RANGE_AXIS_LABEL = "BAR_RANGE_AXIS_LABEL";

  public static final String BAR_WALL_COLOR = "BAR_WALL_COLOR";

  public static final String BAR_PAGING_TITLE_FOREGROUND = "BAR_PAGING_TITLE_FOREGROUND";

  public static final String BAR_PAGING_TITLE_FONT = "BAR_PAGING_TITLE_FONT";

  public static final String BAR_PAGING_SCALE_ENABLED = "BAR_PAGING_SCALE_ENABLED";
  
  /**
   * From here on, bar data-series keys drop the BAR_ prefix in their value. For example, this
   * constant holds "TITLE", not "BAR_TITLE_DATA_SERIES", so lookups must go through the constant
   * rather than its field name.
   */
  public static final String BAR_TITLE_DATA_SERIES = "TITLE";

  public static final String BAR_PAINT_DATA_SERIES = "PAINT";

  /**
   * Holds "VALUES", the same string as PIE_SLICE_VALUE. Within one map, both constants address the
   * same entry.
   */
  public static final String BAR_VALUES_DATA_SERIES = "VALUES";

  /**
   * The value "VALUES_COUNT" also lacks the BAR_ prefix, unlike the field name.
   */
  public static final String BAR_VALUES_COUNT = "VALUES_COUNT";

  public static final String BAR_TOOLTIP_FORMAT = "BAR_TOOLTIP_FORMAT";

  public static final String PIE_EMPTY_SLICE_VISIBLE = "PIE_EMPTY_SLICE_VISIBLE";

  public static final String PIE_LABEL_FORMAT = "PIE_LABEL_FORMAT";

  public static final String PIE_TOOLTIP_FORMAT = "PIE_TOOLTIP_FORMAT";

  public static final String PIE_LABEL_FOREGROUND = "PIE_LABEL_FOREGROUND";

  public static final String PIE_LABEL_BACKGROUND = "PIE_LABEL_BACKGROUND";

  public static final String PIE_LABEL_BACKGROUND_TRANSPARENT = "PIE_LABEL_BACKGROUND_TRANSPARENT";

  /**
   * Pie slice keys also use short values. Here the value is "KEY", not "PIE_SLICE_KEY".
   */
  public static final String PIE_SLICE_KEY = "KEY";
  
  public static final String PIE_SLICE_VALUE = "VALUES";

  /**
   * Holds "PAINT", the same string as BAR_PAINT_DATA_SERIES. In any one map, the two constants
   * name the same entry.
   */
  public static final String PIE_SLICE_PAINT = "PAINT";


}
