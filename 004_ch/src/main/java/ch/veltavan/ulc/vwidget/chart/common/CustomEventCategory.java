package ch.veltavan.ulc.vwidget.chart.common;

/**
 * This class contains the names of all categories of custom events which will be used in ULC
 * This constants are also used on the server side
 * 
 * 
 */
public final class CustomEventCategory
{
  /**
   * To prevent construct
   */
  private CustomEventCategory()
  {}

  /**
   * The category string must match the one used on the server side.
   */
  public static final String CHART_MOUSE_EVENT_CATEGORY = "mouseEvent";
}
