/*
 * Keyboard navigation for an icon grid shown in a JavaFX WebView. Event filters on the browser
 * catch Home, End and the arrow keys, consume them, and move the canvas selection. Left and right
 * step to the nearest non-hidden sibling element in DOM order. Up and down walk the siblings until
 * one lines up horizontally with the selected icon. init must run first because getBrowser
 * dereferences the canvas, and after release the key handlers do nothing.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;

import java.util.function.Function;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IconBrowserNavigator
{
  private IconBrowserCanvas fIconCanvas;

  public void init(IconBrowserCanvas iconCanvas)
  {
    fIconCanvas = iconCanvas;
    handleKeyPressed();
    preventArrowKeyReleased();
  }

  private void preventArrowKeyReleased()
  {
    // Arrow key releases are consumed as well, so the WebView sees neither half of an arrow
    // keystroke.
    getBrowser().addEventFilter(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>()
    {
      @Override
      public void handle(KeyEvent event)
      {
        switch (event.getCode())
        {
          case LEFT:
          case UP:
          case RIGHT:
          case DOWN:
            event.consume();
            break;
          default:
            break;
        }
      }
    });
  }

  private void handleKeyPressed()
  {
    // A filter rather than a handler, so it runs before the WebView handles the key itself.
    getBrowser().addEventFilter(KeyEvent.KEY_PRESSED, new EventKeyHandler());
  }

  private final class EventKeyHandler implements EventHandler<KeyEvent>
  {
    @Override
    public void handle(KeyEvent event)
    {
      switch (event.getCode())
      {
        case END:
          event.consume();
          if (fIconCanvas != null)
          {
            fIconCanvas.selectLastIconElement();
          }
          break;

        case HOME:
          event.consume();
          if (fIconCanvas != null)
          {
            fIconCanvas.selectFirstIconElement();
          }
          break;

        case LEFT:
          event.consume();
          navigateLeft();
          break;

        case UP:
          event.consume();
          navigateUp();
          break;

        case RIGHT:
          event.consume();
          navigateRight();
          break;

        case DOWN:
          event.consume();
          navigateDown();
          break;

        default:
          break;
      }
    }
  }

  private void navigateRight()
  {
    if (getSelectedElement() != null)
    {
      Function<Node, Node> nextSiblingGetter = node -> node.getNextSibling();
      Element nextElement = getVisibleSiblingElement(getSelectedElement(), nextSiblingGetter);
      // When the selected icon is the last visible one, nextElement is null and is passed to
      // select unchanged.
      fIconCanvas.select(nextElement);
    }
  }

  private void navigateLeft()
  {
    if (getSelectedElement() != null)
    {
      Function<Node, Node> previousSiblingGetter = node -> node.getPreviousSibling();
      Element previousElement = getVisibleSiblingElement(getSelectedElement(), previousSiblingGetter);
      fIconCanvas.select(previousElement);
    }
  }

  private void navigateUp()
  {
    if (getSelectedElement() != null)
    {
      fIconCanvas.select(getIntersectedXElement(getSelectedElement(), node -> node.getPreviousSibling()));
    }
  }

  private void navigateDown()
  {
    if (getSelectedElement() != null)
    {
      fIconCanvas.select(getIntersectedXElement(getSelectedElement(), node -> node.getNextSibling()));
    }
  }

  /**
   * Recurses one sibling at a time but always compares against the selected element's rectangle,
   * not the current one. It returns null once it reaches the end or a sibling that is not an
   * Element, such as a text node.
   */
  private Element getIntersectedXElement(Element element, Function<Node, Node> siblingGetter)
  {
    Node siblingNode = siblingGetter.apply(element);
    if (siblingNode instanceof Element)
    {
      Rectangle selectedRect = BoundingRectangleUtil.getBoundingClientRect((JSObject) getSelectedElement());
      Rectangle siblingRect = BoundingRectangleUtil.getBoundingClientRect((JSObject) siblingNode);
      if (intersectsX(selectedRect, siblingRect) && !isHidden((Element) siblingNode))
      {
        return (Element) siblingNode;
      }
      return getIntersectedXElement((Element) siblingNode, siblingGetter);
    }
    return null;
  }

  private boolean intersectsX(Rectangle firstRect, Rectangle secondRect)
  {
    int firstX1 = firstRect.x;
    int firstX2 = firstX1 + firstRect.width;
    int secondX1 = secondRect.x;
    int secondX2 = secondX1 + secondRect.width;
    // True only when one horizontal span contains the other, so partial overlap does not count.
    // For example, selected 10..50 against sibling 0..60 gives true, but against 30..70 it gives
    // false.
    if (firstX1 >= secondX1 && firstX2 <= secondX2)
    {
      return true;
    }
    if (firstX1 <= secondX1 && firstX2 >= secondX2)
    {
      return true;
    }
    return false;
  }

  /**
   * Hidden siblings are skipped by recursing past them, and the first non-Element sibling ends the
   * search with null.
   */
  private Element getVisibleSiblingElement(Element element, Function<Node, Node> siblingGetter)
  {
    Node siblingNode = siblingGetter.apply(element);
    if (siblingNode instanceof Element)
    {
      if (isHidden((Element) siblingNode))
      {
        return getVisibleSiblingElement((Element) siblingNode, siblingGetter);
      }
      return (Element) siblingNode;
    }
    return null;
  }

  private WebView getBrowser()
  {
    return fIconCanvas.getBrowser();
  }

  private Element getSelectedElement()
  {
    if (fIconCanvas == null)
    {
      return null;
    }
    return fIconCanvas.getSelectedElement();
  }

  private boolean isHidden(Element element)
  {
    // Only the exact value "true" counts as hidden. A missing attribute or any other value leaves
    // the icon visible.
    return StringUtils.equals(element.getAttribute("hidden"), String.valueOf(true));
  }

  public void release()
  {
    // The HOME, END and arrow paths all check for a null canvas, so key events after this call are
    // ignored.
    fIconCanvas = null;
  }
}
