package ch.veltavan.ulc.vwidget.chart.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all constant values that may also be used on the server side
 * 
 * 
 */
public final class ChartConstant
{
  /**
   * To prevent construct
   */
  private ChartConstant()
  {}

  /**
   * These three values are the only strings VChartUtils.getTitleAlignment maps to an alignment.
   */
  public static final String TITLE_LEFT_ALIGN = "titleLeftAlign";
  
  public static final String TITLE_CENTER_ALIGN = "titleCenterAlign";

  public static final String TITLE_RIGHT_ALIGN = "titleRightAlign";
  
  /**
   * These position names are shared by the bar orientation list and the legend position list.
   */
  public static final String BOTTOM = "BOTTOM";

  public static final String LEFT = "LEFT";

  public static final String TOP = "TOP";
  
  public static final String RIGHT = "RIGHT";
  
  public static final String CENTER = "CENTER";

  /**
   * List of possible values for the Bar Orientation
   */
  public final static List<String> BAR_CHART_ORIENTATION_LIST = new ArrayList<String>();

  /**
   * List of possible values for the Legend Position
   */
  public final static List<String> CHART_LEGEND_POSITION_LIST = new ArrayList<String>();

  /**
   * Bar category label orientation values are collected in BAR_CHART_CATEGORY_LABEL_LIST.
   */
  public static final String BAR_CHART_CATEGORY_LABEL_HORIZONTAL = "HORIZONTAL";

  public static final String BAR_CHART_CATEGORY_LABEL_DIAGONAL_UP = "DIAGONAL_UP";

  public static final String BAR_CHART_CATEGORY_LABEL_DIAGONAL_DOWN = "DIAGONAL_DOWN";

  public static final String BAR_CHART_CATEGORY_LABEL_VERTICAL_UP = "VERTICAL_UP";

  public static final String BAR_CHART_CATEGORY_LABEL_VERTICAL_DOWN = "VERTICAL_DOWN";

  /**
   * List of possible values for the Bar Category Label Orientation
   */
  public final static List<String> BAR_CHART_CATEGORY_LABEL_LIST;

  /**
   * This block must stay below the list declarations, because it adds to lists initialized above.
   * It also assigns the blank final label list. Both position lists keep the order BOTTOM, LEFT,
   * TOP, RIGHT. The lists are plain ArrayLists, so callers can still change their contents.
   */
  static
  {
    BAR_CHART_ORIENTATION_LIST.add(BOTTOM);
    BAR_CHART_ORIENTATION_LIST.add(LEFT);
    BAR_CHART_ORIENTATION_LIST.add(TOP);
    BAR_CHART_ORIENTATION_LIST.add(RIGHT);
    
    CHART_LEGEND_POSITION_LIST.add(BOTTOM);
    CHART_LEGEND_POSITION_LIST.add(LEFT);
    CHART_LEGEND_POSITION_LIST.add(TOP);
    CHART_LEGEND_POSITION_LIST.add(RIGHT);

    BAR_CHART_CATEGORY_LABEL_LIST = new ArrayList<String>();
    BAR_CHART_CATEGORY_LABEL_LIST.add(BAR_CHART_CATEGORY_LABEL_HORIZONTAL);
    BAR_CHART_CATEGORY_LABEL_LIST.add(BAR_CHART_CATEGORY_LABEL_DIAGONAL_UP);
    BAR_CHART_CATEGORY_LABEL_LIST.add(BAR_CHART_CATEGORY_LABEL_DIAGONAL_DOWN);
    BAR_CHART_CATEGORY_LABEL_LIST.add(BAR_CHART_CATEGORY_LABEL_VERTICAL_UP);
    BAR_CHART_CATEGORY_LABEL_LIST.add(BAR_CHART_CATEGORY_LABEL_VERTICAL_DOWN);
  }

  /**
   * Default Pie Label Format "{1}"
   * <ul>
   * <li>{0} name</li>
   * <li>{1} absolute value</li>
   * <li>{2} percentage</li>
   * </ul>
   */
  public static final String LABEL_FORMAT_DEFAULT = "{1}";

  /**
   * Pie Label Format "{0}: {1}, {2}"
   */
  public static final String LABEL_FORMAT_NAME_VALUE_PERCENTAGE = "{0}: {1}, {2}";

  /**
   * Pie Label Format "{0}"
   */
  public static final String LABEL_FORMAT_NAME = "{0}";

  /**
   * Pie Label Format "{1}, {2}"
   */
  public static final String LABEL_FORMAT_VALUE_PERCENTAGE = "{1}, {2}";

  /**
   * Pie Label Format "{0}: {2}"
   */
  public static final String LABEL_FORMAT_NAME_PERCENTAGE = "{0}: {2}";



}
