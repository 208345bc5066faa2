/*
 * Draws small indicator icons at the top-left corner of each element in the loaded document that
 * has a has-attribute-indicator, has-cms-indicator or has-logic-indicator attribute.
 * onPaintControl finds those elements with one CSS selector. For each visible element it clips to
 * the document area or to its enlarged viewport, then draws one icon per attribute, side by side.
 * Icons are fetched per element and disposed right after drawing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.helpers.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class IndicationPainter extends AbstractGEPainter
{
  /**
   * Gap in pixels between neighbouring icons.
   */
  private static final int INDICATION_DISTANCE = 3;

  private static final int INDICATION_SIZE = 10;

  /**
   * Integer division gives -5, which centres the first icon on the element's corner.
   * TOP_LEFT_EXPANSION is then 5, so the viewport clip leaves room for that overhang.
   */
  private static final int INDICATION_MARGIN_TOP = -INDICATION_SIZE / 2;

  private static final int INDICATION_MARGIN_LEFT = -INDICATION_SIZE / 2;

  private static final int TOP_LEFT_EXPANSION = Math.max(-INDICATION_MARGIN_TOP,
      -INDICATION_MARGIN_LEFT);

  private GEController fGEController;

  private Rectangle fDocumentClientRect;

  public IndicationPainter(GEController controller)
  {
    super(controller);
    fGEController = controller;
  }

  @Override
  public void onPaintControl(PaintEvent event)
  {
    fDocumentClientRect = JSObjectOperator
        .getDocumentClientRect(fGEController.getWebEngine());
    JSObject indicatorNodeList = JSObjectOperator.querySelectorAll(
        (JSObject) fGEController.getWebEngine().getDocument(),
        generateCssSelectorForIndicator());
    // The NodeList length is returned from JavaScript and cast to Integer.
    int length = (Integer) indicatorNodeList.getMember("length");
    event.gc.setClipping(fDocumentClientRect);
    for (int i = 0; i < length; ++i)
    {
      Element indicatorElement = (Element) indicatorNodeList
          .call("item", i);
      paintIndicationsFor(event.gc, indicatorElement);
    }
  }

  private void paintIndicationsFor(GC gc, Element indicatorElement)
  {
    Rectangle elementRect = BoundingRectangleUtil
        .getBoundingClientRect((JSObject) (indicatorElement));

    if (elementRect != null)
    {
      Rectangle viewport = BoundingRectangleUtil
          .getViewportFor(indicatorElement);
      // Elements that GEModelQuery reports as invisible get no icons.
      if (!GEModelQuery.isInvisible(indicatorElement))
      {
        if (viewport == null)
        {
          gc.setClipping(fDocumentClientRect);
          showIndications(gc, elementRect, indicatorElement);
        }
        else
        {
          if (viewport.intersects(elementRect))
          {
            // The viewport clip is widened 5 px up and left so icons hanging over the element's
            // corner are not cut off.
            viewport = PaintHelper.updateViewPort(gc, viewport,
                TOP_LEFT_EXPANSION, fDocumentClientRect);
            showIndications(gc, elementRect, indicatorElement);
          }
        }
      }
    }
  }

  private void showIndications(GC gc, Rectangle elementRect,
      Element indicatorElement)
  {
    List<Image> images = getImagesToShow(indicatorElement);
    Point portViewSize = fGEController.getViewer().getSize();
    // Icons are drawn only when the element's top-left corner lies within the viewer size; the
    // images are disposed either way.
    boolean inThePortView = elementRect.y >= 0 && elementRect.x >= 0
        && elementRect.x <= portViewSize.x && elementRect.y <= portViewSize.y;
    if (inThePortView)
    {
      // Each icon steps 13 px to the right. For example, an element at x 100, y 50 with two icons
      // draws them at x 95 and x 108, both at y 45.
      int next = INDICATION_SIZE + INDICATION_DISTANCE;
      for (int j = 0; j < images.size(); ++j)
      {
        int x = 0;
        // When the coordinate is under 5, x or y falls back to 0 for every icon.
        if (elementRect.x >= Math.abs(INDICATION_MARGIN_LEFT))
        {
          x = elementRect.x + next * j + INDICATION_MARGIN_LEFT;
        }
        int y = 0;
        if (elementRect.y >= Math.abs(INDICATION_MARGIN_TOP))
        {
          y = elementRect.y + INDICATION_MARGIN_TOP;
        }
        // A legend's icons move down by half the legend's own height.
        if ("legend".equalsIgnoreCase(indicatorElement.getNodeName()))
        {
          y += adjustForLegend(indicatorElement);
        }
        Image image = images.get(j);
        gc.drawImage(image, x, y);
      }
    }
    // Every image received from getImagesToShow is disposed here, whether drawn or not.
    for (Image img : images)
    {
      img.dispose();
    }
  }

  private int adjustForLegend(Element legend)
  {
    Rectangle legendRect = BoundingRectangleUtil
        .getBoundingClientRect((JSObject) (legend));
    if (legendRect != null)
    {
      return legendRect.height / 2;
    }
    return 0;
  }

  private String generateCssSelectorForIndicator()
  {
    StringBuilder cssSelector = new StringBuilder();
    // Matches any element that has any of the three indicator attributes.
    cssSelector.append("[").append("has-cms-indicator")
        .append("],[")
        .append("has-attribute-indicator").append("],[")
        .append("has-logic-indicator").append("]");
    return cssSelector.toString();
  }

  private List<Image> getImagesToShow(Element indicatorElement)
  {
    Display display = fGEController.getViewer().getDisplay();
    List<Image> images = new ArrayList<>();
    // The order here (attribute, CMS, logic) fixes the icons' left-to-right order.
    if (indicatorElement.hasAttribute("has-attribute-indicator"))
    {
      images.add(ImageHelper.getAttributeIcon(display));
    }
    if (indicatorElement.hasAttribute("has-cms-indicator"))
    {
      images.add(ImageHelper.getCMSIcon(display));
    }
    if (indicatorElement.hasAttribute("has-logic-indicator"))
    {
      images.add(ImageHelper.getDialogIcon(display));
    }
    return images;
  }
}
