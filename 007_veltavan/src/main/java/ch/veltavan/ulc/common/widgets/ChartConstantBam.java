/*
 * String constants naming chart properties, plus the allowed string values for title alignment and
 * for bar chart label positions, item label anchors and text anchors. Values are compared as plain
 * strings, so spelling and case must match exactly.
 */
package ch.veltavan.ulc.common.widgets;

public class ChartConstantBam
{
  /**
   * Property names; each value is the camel-case form of the constant name, except ORIENTATION.
   */
  public static final String TITLE = "title";
  public static final String LEGEND = "legend";
  public static final String TOOLTIPS = "tooltips";
  public static final String URLS = "urls";
  public static final String CATEGORY_AXIS_LABEL = "categoryAxisLabel";
  public static final String VALUE_AXIS_LABEL = "valueAxisLabel";
  /**
   * Unlike its neighbours this value is all upper case, so a lookup using "orientation" will not
   * match it.
   */
  public static final String ORIENTATION = "ORIENTATION";
  public static final String CHART_TYPE = "chartType";
  public static final String CHART_PAGINATED = "chartPaginated";
  public static final String CHART_THEME = "chartTheme";
  //titleAnchor
  public static final String TITLE_LEFT_ALIGN = "titleLeftAlign";
  public static final String TITLE_CENTER_ALIGN = "titleCenterAlign";
  public static final String TITLE_RIGHT_ALIGN = "titleRightAlign";
  //BarCharCategoryLabelPosition
  public static final String BAR_CHART_CATEGORY_LABEL_POS_UP_45 = "UP_45";
  public static final String BAR_CHART_CATEGORY_LABEL_POS_DOWN_45 = "DOWN_45";
  public static final String BAR_CHART_CATEGORY_LABEL_POS_UP_90 = "UP_90";
  public static final String BAR_CHART_CATEGORY_LABEL_POS_DOWN_90 = "DOWN_90";
  
  //BarChartItemLabelAnchor
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_CENTER = "CENTER";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE1 = "INSIDE1";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE2 = "INSIDE2";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE3 = "INSIDE3";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE4 = "INSIDE4";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE5 = "INSIDE5";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE6 = "INSIDE6";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE7 = "INSIDE7";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE8 = "INSIDE8";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE9 = "INSIDE9";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE10 = "INSIDE10";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE11 = "INSIDE11";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_INSIDE12 = "INSIDE12";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE1 = "OUTSIDE1";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE2 = "OUTSIDE2";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE3 = "OUTSIDE3";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE4 = "OUTSIDE4";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE5 = "OUTSIDE5";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE6 = "OUTSIDE6";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE7 = "OUTSIDE7";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE8 = "OUTSIDE8";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE9 = "OUTSIDE9";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE10 = "OUTSIDE10";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE11 = "OUTSIDE11";
  public static final String BAR_CHART_ITEM_LABEL_ANCHOR_OUTSIDE12 = "OUTSIDE12";
  
  //BarChartTextAnchor
  public static final String BAR_CHART_TEXT_ANCHOR_TOP_LEFT = "TOP_LEFT";
  public static final String BAR_CHART_TEXT_ANCHOR_TOP_CENTER = "TOP_CENTER";
  public static final String BAR_CHART_TEXT_ANCHOR_TOP_RIGHT = "TOP_RIGHT";
  public static final String BAR_CHART_TEXT_ANCHOR_HALF_ASCENT_LEFT = "HALF_ASCENT_LEFT";
  public static final String BAR_CHART_TEXT_ANCHOR_HALF_ASCENT_CENTER = "HALF_ASCENT_CENTER";
  public static final String BAR_CHART_TEXT_ANCHOR_HALF_ASCENT_RIGHT = "HALF_ASCENT_RIGHT";
  public static final String BAR_CHART_TEXT_ANCHOR_CENTER_LEFT = "CENTER_LEFT";
  /**
   * Same string as BAR_CHART_ITEM_LABEL_ANCHOR_CENTER, so the value alone cannot tell which group
   * it came from; the property it is read for must decide.
   */
  public static final String BAR_CHART_TEXT_ANCHOR_CENTER = "CENTER";
  public static final String BAR_CHART_TEXT_ANCHOR_CENTER_RIGHT = "CENTER_RIGHT";
  public static final String BAR_CHART_TEXT_ANCHOR_BASELINE_LEFT = "BASELINE_LEFT";
  public static final String BAR_CHART_TEXT_ANCHOR_BASELINE_CENTER = "BASELINE_CENTER";
  public static final String BAR_CHART_TEXT_ANCHOR_BASELINE_RIGHT = "BASELINE_RIGHT";
  public static final String BAR_CHART_TEXT_ANCHOR_BOTTOM_LEFT = "BOTTOM_LEFT";
  public static final String BAR_CHART_TEXT_ANCHOR_BOTTOM_CENTER = "BOTTOM_CENTER";
  public static final String BAR_CHART_TEXT_ANCHOR_BOTTOM_RIGHT = "BOTTOM_RIGHT";
}
