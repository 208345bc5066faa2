/*
 * String constants naming two custom event categories, one for chart mouse events and one for
 * paging events.
 */
package ch.veltavan.ulc.common.widgets;

public class CustomEventCategoryBam
{
  public static final String CHART_MOUSE_EVENT_CATEGORY = "MouseEventBam";
  public static final String CHART_PAGING_EVENT_CATEGORY = "chartPaging";
}
