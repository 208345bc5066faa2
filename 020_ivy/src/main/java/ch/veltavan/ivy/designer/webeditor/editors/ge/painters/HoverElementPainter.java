/*
 * Outlines the element the user is about to select and labels it with a <tag> caption. For a
 * composite node, every mapped HTML node must belong to the currently loaded document. Its first
 * element gets the JSF tag name as caption and the other elements get only outlines. For a plain
 * node, the controller's hover element is outlined unless its jsf-tag-name attribute is html. Each
 * border is clipped to the document client area, or to the element's viewport when it has one and
 * overlaps it.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.painters;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

import java.util.List;
import java.util.stream.Collectors;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HoverElementPainter extends AbstractGEPainter
{

  private static final Color HOVERING_BORDER_COLOR = new Color(null, 50, 150,
      220);

  private GEController fGEController;

  /**
   * Fetched on each paint before any border is drawn, because paintHoverBoderFor and
   * decorateTagName reset the clip to it.
   */
  private Rectangle fDocumentClientRect;

  public HoverElementPainter(GEController controller)
  {
    super(controller);
    fGEController = controller;
  }

  @Override
  public void onPaintControl(PaintEvent event)
  {
    // A null node falls through to paintComponent, which returns without drawing.
    XHTMLNode aboutToSelect = fGEController.getAboutToSelect();
    if (aboutToSelect instanceof XHTMLCompositeNode)
    {
      paintCompositeComponent(event.gc, aboutToSelect);
    }
    else
    {
      paintComponent(event.gc, aboutToSelect);
    }
  }

  private void paintComponent(GC gc, XHTMLNode aboutToSelect)
  {
    Element hoverElement = fGEController.getHoverElement();
    if (hoverElement == null || aboutToSelect == null
        || aboutToSelect.getHTMLNode() == null)
    {
      return;
    }
    fDocumentClientRect = JSObjectOperator
        .getDocumentClientRect(fGEController.getWebEngine());
    gc.setClipping(fDocumentClientRect);

    // The caption comes from the jsf-tag-name attribute; an element whose attribute is html is
    // never outlined.
    String tagName = hoverElement.getAttribute("jsf-tag-name");
    if ("html".equalsIgnoreCase(tagName))
    {
      return;
    }

    if (hoverElement instanceof JSObject)
    {
      paintHoverBoderFor(gc, hoverElement, tagName);
    }
  }

  private void paintCompositeComponent(GC gc, XHTMLNode aboutToSelect)
  {
    XHTMLCompositeNode xhtmlCompositeNode = (XHTMLCompositeNode) aboutToSelect;
    List<Node> allHTMLNodes = xhtmlCompositeNode.getAllHTMLNodes();
    if (allHTMLNodes.isEmpty())
    {
      return;
    }
    // only paint when every node belongs to the currently shown document
    for (Node node : allHTMLNodes)
    {
      if (!belongsCurrentDocument((JSObject) node))
      {
        return;
      }
    }

    // Keeps only elements, dropping non-elements and whitespace-only TEXT elements, so those get
    // no border.
    List<Node> allElements = allHTMLNodes.stream()
        .filter(node -> isElement((JSObject) node)).collect(Collectors.toList());
    if (allElements.isEmpty())
    {
      return;
    }

    fDocumentClientRect = JSObjectOperator
        .getDocumentClientRect(fGEController.getWebEngine());
    gc.setClipping(fDocumentClientRect);

    // Only the first element is captioned, with the JSF node's tag name; after it is removed, the
    // remaining elements get outlines without a caption.
    Element jsfNode = (Element) aboutToSelect.getJSFNode();
    paintHoverBoderFor(gc, (Element) allElements.get(0), jsfNode.getTagName());
    allElements.remove(0);
    for (Node node : allElements)
    {
      paintHoverBoderFor(gc, (Element) node);
    }
  }

  private void paintHoverBoderFor(GC gc, Element hoverElement,
      String tagName)
  {
    Rectangle elementRect = BoundingRectangleUtil
        .getBoundingClientRect((JSObject) (hoverElement));
    // Elements with no bounding box or an empty one are skipped.
    if (elementRect == null || elementRect.isEmpty())
    {
      return;
    }
    Rectangle viewport = BoundingRectangleUtil.getViewportFor(hoverElement);
    // Without a viewport the clip is the document area. Otherwise the element is painted only when
    // it overlaps the viewport, clipped to the viewport intersected with the document area, with
    // no expansion.
    if (viewport == null)
    {
      gc.setClipping(fDocumentClientRect);
      decorateHoverBorder(gc, elementRect, tagName);
    }
    else
    {
      if (viewport.intersects(elementRect))
      {
        viewport = PaintHelper.updateViewPort(gc, viewport, 0,
            fDocumentClientRect);
        decorateHoverBorderInsideClipping(gc, elementRect, tagName, viewport);
      }

    }
  }

  private void paintHoverBoderFor(GC gc, Element hoverElement)
  {
    paintHoverBoderFor(gc, hoverElement, null);
  }

  private void decorateHoverBorder(GC gc, Rectangle elementRect,
      String tagName)
  {
    PaintHelper.decorateElementBorder(gc, elementRect, HOVERING_BORDER_COLOR,
        1);
    if (StringUtils.isNotEmpty(tagName))
    {
      decorateTagName(gc, elementRect, tagName);
    }
  }

  private void decorateHoverBorderInsideClipping(GC gc, Rectangle elementRect,
      String tagName, Rectangle clipping)
  {
    PaintHelper.decorateElementBorder(gc, elementRect, HOVERING_BORDER_COLOR,
        1);
    if (StringUtils.isNotEmpty(tagName))
    {
      // The caption is anchored at the visible part of the element, so a partly scrolled element
      // keeps its label inside the viewport.
      decorateTagName(gc, clipping.intersection(elementRect), tagName);
    }
  }

  private void decorateTagName(GC gc, Rectangle elementRect, String tagName)
  {
    if (elementRect != null)
    {
      // The caption is skipped when the element lies wholly left of or above the origin. For
      // example, x -50 with width 40 gives 10 > 0, so it is skipped, while x -30 with width 40 is
      // kept.
      boolean isElementOutX = elementRect.x < 0 && Math.abs(elementRect.x)
          - elementRect.width > 0;
      boolean isElementOutY = elementRect.y < 0 && Math.abs(elementRect.y)
          - elementRect.height > 0;
      if (isElementOutX || isElementOutY)
      {
        return;
      }

      int fontHeight = 15;
      // The caption sits 15 px above the element, pinned to 0 at the top and left edges; for
      // example, y 10 gives 0 and y 40 gives 25.
      int y = elementRect.y - fontHeight < 0 ? 0 : elementRect.y - fontHeight;
      int x = elementRect.x < 0 ? 0 : elementRect.x;

      // The clip is widened back to the document area so the caption may extend beyond a viewport
      // clip.
      gc.setClipping(fDocumentClientRect);
      if (StringUtils.isNotEmpty(tagName))
      {
        gc.drawString(new StringBuilder("<").append(tagName).append(">")
            .toString(), x, y);
      }
    }
  }
}
