package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Node;

/**
 * 
 * {@link JSObject} contains the JSObject-query methods of/for HTML-element
 *
 */
public final class JSObjectElementQuery {
  /**
   * All queries read computed CSS or DOM geometry through JSObject members, and every helper falls
   * back to 0 (or null) rather than throwing when a value is missing.
   */
  private static final String COMMA = ",";
  private static final String CLOSE_BRACKET = ")";
  private static final String OPEN_BRACKET = "(";
  private static final String COLOR_RGBA = "rgba";

  /**
   * Constructor.
   */
  private JSObjectElementQuery() {
  }

  /**
   * get ClientTop of the element.
   * 
   * @param element
   * @return int
   */
  public static int getClientTop(JSObject element) {
    Object clientValue = element.getMember("clientTop");
    // Any member value that is not a number, such as the "undefined" the bridge reports, yields 0.
    return clientValue instanceof Number ? (Integer) clientValue : 0;
  }

  /**
   * get ClientLeft of the element.
   * 
   * @param element
   * @return int
   */
  public static int getClientLeft(JSObject element) {
    Object clientValue = element.getMember("clientLeft");
    return clientValue instanceof Number ? (Integer) clientValue : 0;
  }

  /**
   * Client width of the element.
   * 
   * @param element
   * @return int
   */
  public static int getClientWidth(JSObject element) {
    Object clientValue = element.getMember("clientWidth");
    return clientValue instanceof Number ? (Integer) clientValue : 0;
  }

  /**
   * Client height of the element.
   * 
   * @param element
   * @return int
   */
  public static int getClientHeight(JSObject element) {
    Object clientValue = element.getMember("clientHeight");
    return clientValue instanceof Number ? (Integer) clientValue : 0;
  }

  /**
   * get Client rectangle of the element without border.
   * 
   * @param element
   * @return Rectangle
   */
  public static Rectangle getClientRectWithoutBorder(JSObject element) {
    // Computed style can only be fetched for DOM nodes, so other JSObjects give null.
    if (element instanceof Node) {
      JSObject computedStyle = JSObjectOperator.getComputedStyle((Node) element);
      Rectangle bound = BoundingRectangleUtil.getBoundingClientRect(element);

      if (bound != null) {
        int borderTop = getStyleInPixels(computedStyle, "borderTopWidth");
        int borderLeft = getStyleInPixels(computedStyle, "borderLeftWidth");
        int borderRight = getStyleInPixels(computedStyle, "borderRightWidth");
        int borderBottom = getStyleInPixels(computedStyle, "borderBottomWidth");

        // Borders are stripped from each side: bound (10,20,100,50) with borders top 1, left 2,
        // right 3, bottom 4 gives (12,21,95,45).
        return new Rectangle(bound.x + borderLeft, bound.y + borderTop, bound.width - (borderLeft + borderRight),
                bound.height - (borderTop + borderBottom));
      }
    }
    return null;
  }

  /**
   * Has non-visible border.
   * 
   * @param element
   * @return boolean
   */
  public static boolean hasNonVisibleBorder(JSObject element) {
    if (element instanceof Node) {
      JSObject computedStyle = JSObjectOperator.getComputedStyle((Node) element);

      int borderTopWidth = getStyleInPixels(computedStyle, "borderTopWidth");
      int borderRightWidth = getStyleInPixels(computedStyle, "borderRightWidth");
      int borderBottomWidth = getStyleInPixels(computedStyle, "borderBottomWidth");
      int borderLeftWidth = getStyleInPixels(computedStyle, "borderLeftWidth");

      // Zero width on all four sides hides the border whatever its colour. A missing computed
      // style also ends here, because every width reads as 0.
      if ((borderTopWidth == 0) && (borderRightWidth == 0) && (borderBottomWidth == 0) && (borderLeftWidth == 0)) {
        return true;
      }

      float borderTopAlpha = getColorAlphaOfStyle(computedStyle, "borderTopColor");
      float borderRightAlpha = getColorAlphaOfStyle(computedStyle, "borderRightColor");
      float borderBottomAlpha = getColorAlphaOfStyle(computedStyle, "borderBottomColor");
      float borderLeftAlpha = getColorAlphaOfStyle(computedStyle, "borderLeftColor");

      // A border counts as invisible only if all four sides are fully transparent. One visible
      // side makes the result false.
      if ((borderTopAlpha == 0) && (borderRightAlpha == 0) && (borderBottomAlpha == 0) && (borderLeftAlpha == 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * get style in pixels.
   * 
   * @param computedStyle
   * @param propertyName
   * @return int
   */
  private static int getStyleInPixels(JSObject computedStyle, String propertyName) {
    if (computedStyle == null) {
      return 0;
    }

    Object valueObj = computedStyle.getMember(propertyName);

    // "12px" becomes 12. Fractional values such as "1.5px" fail parseInt and are treated as 0.
    String valueString = StringUtils.replace(valueObj.toString(), "px", "");
    try {
      return Integer.parseInt(valueString);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * get Color opacity/transparency alpha value of any style.
   * 
   * @param computedStyle
   * @param propertyName
   * @return float
   */
  private static float getColorAlphaOfStyle(JSObject computedStyle, String propertyName) {
    if (computedStyle == null) {
      return 0;
    }

    Object valueObj = computedStyle.getMember(propertyName);

    // "rgba(255, 0, 0, 0.5)" splits into four parts and the fourth, " 0.5", parses to 0.5
    // (parseFloat ignores the leading space).
    if (valueObj.toString().contains(COLOR_RGBA)) {
      String[] rgbaColorArray = StringUtils.substringBetween(valueObj.toString(), OPEN_BRACKET, CLOSE_BRACKET)
              .split(COMMA);

      try {
        return Float.parseFloat(rgbaColorArray[3]);
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    // if non rgba-color-style is in use , existing color style can only use as visible border
    return 1;
  }
}
