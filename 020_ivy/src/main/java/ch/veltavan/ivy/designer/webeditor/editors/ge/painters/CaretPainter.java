/*
 * Draws the editing caret from the controller's caret position: a thin red bar beside or inside an
 * element, or at a character of a text node. onPaintControl picks the element or the text path by
 * node type. For text, createTextRange builds a one-character DOM range and records in the static
 * isEndRange flag whether the bar goes on that range's left or right edge. paintCaretForText reads
 * the flag right after that call.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.position.GraphicalPosition;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class CaretPainter extends AbstractGEPainter
{
  /**
   * Caret bar width in pixels; the two paddings apply only to the bar drawn inside an element.
   */
  private static final int CARET_WIDTH = 2;

  private static final int CARET_PADDING_TOP = 3;

  private static final int CARET_PADDING_LEFT = 3;

  /**
   * Outline colour drawn around an element when the caret is inside it.
   */
  private static final Color HOVERING_BORDER_COLOR = new Color(null, 50, 150,
      220);

  /**
   * Static, so it is shared by every CaretPainter; it is written by createTextRange and read just
   * after that call in paintCaretForText.
   */
  private static boolean isEndRange;

  private GEController fGEController;

  public CaretPainter(GEController controller)
  {
    super(controller);
    fGEController = controller;
  }

  @Override
  public void onPaintControl(PaintEvent e)
  {
    GraphicalPosition caretPosition = fGEController.getCarretPosition();
    // Nothing is painted when the controller has no detected caret.
    if (caretPosition == GraphicalPosition.UNDETECTED)
    {
      return;
    }

    e.gc.setBackground(new Color(null, 220, 15, 15));

    Node node = caretPosition.getNode();
    if (node instanceof Element)
    {
      paintCaretForElement(e, caretPosition);
    }
    else if (node instanceof Text)
    {
      paintCaretForText(e, caretPosition);
    }
  }

  private void paintCaretForElement(PaintEvent e, GraphicalPosition caretPosition)
  {
    Rectangle bound = BoundingRectangleUtil
        .getBoundingClientRect((JSObject) (caretPosition.getNode()));
    if (bound != null)
    {
      int top = bound.y;
      int left = bound.x;

      int height = bound.height;
      int width = bound.width;

      Rectangle clipping = e.gc.getClipping();
      GraphicalPosition.RelativePosition relativePosition = caretPosition.getRelativePosition();
      // Left puts the bar just before the element, clamped so x never goes below 0; for example,
      // left 1 gives x 0.
      if (relativePosition.equals(GraphicalPosition.RelativePosition.Left))
      {
        e.gc.fillRectangle(Math.max(0, left - CARET_WIDTH), top, CARET_WIDTH,
            height);
      }
      else if (relativePosition.equals(GraphicalPosition.RelativePosition.Right))
      {
        // Right puts the bar just past the element's right edge, clamped to stay inside the clip
        // width; for example, a clip width of 800 and an element at 700 with width 150 give x 798.
        e.gc.fillRectangle(Math.min(clipping.width - CARET_WIDTH, left + width),
            top, CARET_WIDTH, height);
      }
      else
      {
        // Any other relative position outlines the element and draws the bar 3 px in from its left
        // and top edges, shortened by 3 px at both top and bottom.
        PaintHelper.decorateElementBorder(e.gc, bound, HOVERING_BORDER_COLOR,
            1);
        e.gc.fillRectangle(left + CARET_PADDING_LEFT, top + CARET_PADDING_TOP,
            CARET_WIDTH, height - 2 * CARET_PADDING_TOP);
      }
    }
  }

  private void paintCaretForText(PaintEvent e, GraphicalPosition caretPosition)
  {
    // Only carets inside a text node are drawn.
    if (caretPosition.getRelativePosition() != GraphicalPosition.RelativePosition.Inside)
    {
      return;
    }

    JSObject range = createTextRange((Text) caretPosition.getNode(),
        caretPosition.getOffset());
    Rectangle bound = BoundingRectangleUtil
        .getBoundingClientRect(range);
    if (bound != null)
    {
      int top = bound.y;
      int left = bound.x;
      int height = bound.height;
      int width = bound.width;
      // An end range puts the bar on the right edge of the character before the offset; otherwise
      // the bar goes on the left edge of the character at the offset.
      if (isEndRange)
      {
        e.gc.fillRectangle(left + width, top, CARET_WIDTH, height);
      }
      else
      {
        e.gc.fillRectangle(left, top, CARET_WIDTH, height);
      }
    }
  }

  /**
   * Returns null for a null node or when ConversionHelper.getTagId gives the string "undefined".
   */
  private JSObject createTextRange(Text node, int geOffset)
  {
    if (node == null || "undefined".equals(ConversionHelper.getTagId(node)))
    {
      return null;
    }

    JSObject createdRange = null;
    String nodeValue = node.getNodeValue();
    // When only blank text precedes the offset and a character follows it, the range covers that
    // character and the caret sits on its left; otherwise the range covers the preceding character
    // and the caret sits on its right. For example, "ab" at offset 0 gives [0,1) with the left
    // edge, and at offset 1 gives [0,1) with the right edge.
    if (textBeforeOffsetIsBlank(nodeValue, geOffset)
        && isOffsetNotEndText(nodeValue, geOffset))
    {
      int realOffset = getRealOffset(nodeValue, geOffset);
      createdRange = JSObjectOperator.createRange(node, realOffset,
          realOffset + 1);
      isEndRange = false;
    }
    else
    {
      createdRange = JSObjectOperator.createRange(node, geOffset - 1, geOffset);
      isEndRange = true;
    }
    return createdRange;
  }

  /**
   * Shifts the offset through SelectionHelper only for non-blank text and a non-zero offset;
   * otherwise the offset is returned unchanged.
   */
  private int getRealOffset(String text, int geOffset)
  {
    if (StringUtils.isNotBlank(text) && geOffset != 0)
    {
      return SelectionHelper.getRightOffsetIsNotBetweenWhitespace(text, geOffset);
    }
    return geOffset;
  }

  /**
   * substring throws for an offset outside 0..length, so the offset must lie in that range.
   */
  private boolean textBeforeOffsetIsBlank(String nodeValue, int geOffset)
  {
    return StringUtils.isBlank(nodeValue.substring(0, geOffset));
  }

  /**
   * True while at least one character follows the offset.
   */
  private boolean isOffsetNotEndText(String nodeValue, int geOffset)
  {
    if (geOffset < nodeValue.length())
    {
      return true;
    }
    return false;
  }
}
