package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;

import com.sun.webkit.dom.ElementImpl;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import netscape.javascript.JSObject;

import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;

/**
 * This class responsible for decorating empty elements
 */
public class EmptyElementDecorator
{

  private BiFunction<JSObject, String, JSObject> fValidatingElementFinder;
  private Function<ElementImpl, Rectangle> fViewPortCalculator;
  private BiConsumer<XHTMLModelManager, Element> fEmptyMessageGenerator;

  /**
   * Creates a new instance
   * 
   * @param selectorQuery - the method, returns the list of elements by the
   *        query in the first param
   * @param clientRectCalculator - the method, returns the bounding rectangle
   *        for the current html element
   * @param drawer - the method draws appropriate warning icons
   */
  public EmptyElementDecorator(BiFunction<JSObject, String, JSObject> selectorQuery,
      Function<ElementImpl, Rectangle> clientRectCalculator,
      BiConsumer<XHTMLModelManager, Element> drawer)
  {
    fValidatingElementFinder = selectorQuery;
    fViewPortCalculator = clientRectCalculator;
    fEmptyMessageGenerator = drawer;
  }

  /**
   * decorated the empty element of those with specified name on the root level
   * 
   * @param model - the current xml model
   * @param root - the body of HTML document
   * @param elementName - the element to be decorated.
   */
  public void decorateElementIfEmpty(XHTMLModelManager model, JSObject root, String elementName)
  {
    JSObject foundElements = fValidatingElementFinder.apply(root, elementName);
    // The JavaScript length comes back as an Integer here; the loop runs zero times when nothing
    // matched.
    int length = (Integer) foundElements.getMember("length");

    for (int i = 0; i < length; i++)
    {
      Element currentElement = (Element) foundElements.call("item", i);
      // Only WebKit elements can be measured by the viewport calculator; any other node is
      // skipped.
      if (!(currentElement instanceof ElementImpl))
      {
        continue;
      }

      Rectangle clientRect = fViewPortCalculator.apply((ElementImpl) currentElement);

      // Both conditions are required: no child nodes at all and a zero-area bounding rectangle. An
      // element with only whitespace text still has a child and is left alone.
      if (currentElement.getChildNodes().getLength() == 0 && clientRect.isEmpty())
      {
        // The drawer may replace the element in the DOM while the loop still reads later items
        // from the same result.
        fEmptyMessageGenerator.accept(model, currentElement);
      }

    }
  }

}
