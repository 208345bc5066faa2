/*
 * Describes item label placement for one side of a bar as a pair of anchors, one outside the bar
 * and one inside it. The nested AnchorWrapper joins a clock-position ItemLabelAnchor with the
 * TextAnchor that pins the text to that point.
 */
package ch.veltavan.ulc.vwidget.chart.client.panel.wrapper;

import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.ui.TextAnchor;

public enum ItemLabelPositionWrapper
{
  TOP(AnchorWrapper.OUTSIDE_TOP, AnchorWrapper.INSIDE_TOP),
  BOTTOM(AnchorWrapper.OUTSIDE_BOTTOM, AnchorWrapper.INSIDE_BOTTOM),
  LEFT(AnchorWrapper.OUTSIDE_LEFT, AnchorWrapper.INSIDE_LEFT),
  RIGHT(AnchorWrapper.OUTSIDE_RIGHT, AnchorWrapper.INSIDE_RIGHT);

  private AnchorWrapper fOutsideAnchor;
  private AnchorWrapper fInsideAnchor;

  ItemLabelPositionWrapper(AnchorWrapper outsideAnchor, AnchorWrapper insideAnchor)
  {
    fOutsideAnchor = outsideAnchor;
    fInsideAnchor = insideAnchor;
  }

  public ItemLabelPosition getOutsidePosition()
  {
    return fOutsideAnchor.getItemLabelPosition();
  }

  public ItemLabelPosition getInsidePosition()
  {
    return fInsideAnchor.getItemLabelPosition();
  }

  enum AnchorWrapper
  {

    /**
     * OUTSIDE12 sits above the bar's top end; pinning text by its bottom centre makes it grow
     * upward, away from the bar, while INSIDE_TOP pins by top centre so the text hangs down
     * inside. Bottom, left and right mirror this at 6, 9 and 3 o'clock.
     */
    OUTSIDE_TOP(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER),
    INSIDE_TOP(ItemLabelAnchor.INSIDE12, TextAnchor.TOP_CENTER),
    OUTSIDE_BOTTOM(ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER),
    INSIDE_BOTTOM(ItemLabelAnchor.INSIDE6, TextAnchor.BOTTOM_CENTER),
    OUTSIDE_LEFT(ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT),
    INSIDE_LEFT(ItemLabelAnchor.INSIDE9, TextAnchor.CENTER_LEFT),
    OUTSIDE_RIGHT(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT),
    INSIDE_RIGHT(ItemLabelAnchor.INSIDE3, TextAnchor.CENTER_RIGHT);

    private ItemLabelAnchor fItemLabelAnchor;
    private TextAnchor fTextAnchor;

    private AnchorWrapper(ItemLabelAnchor itemLabelAnchor, TextAnchor textAnchor)
    {
      fItemLabelAnchor = itemLabelAnchor;
      fTextAnchor = textAnchor;
    }

    public ItemLabelPosition getItemLabelPosition()
    {
      return new ItemLabelPosition(fItemLabelAnchor, fTextAnchor);
    }
  }
  ;
}
