/*
 * Tests how TextForwardTracing finds the next mapped text after a text node. A text is mapped once
 * it has a tag id. Each test appends nodes to a shared div and traces forward from the first
 * mapped text.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import static org.junit.jupiter.api.Assertions.assertSame;

import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/** The next mapped text of a text node, as the editing processors trace it. */
class TextTracingTest
{
  /**
   * JUnit makes a new instance per test, so each test gets a fresh document and div; the div is
   * never attached to the document.
   */
  private final Document document = DOMHelper.createDocument();
  private final Element div = document.createElement("div");

  @Test
  void siblingWithoutTextIsPassedOver()
  {
    Text current = mappedText("a", "1");
    // An element with no text sits between the two mapped texts and must be stepped over.
    div.appendChild(document.createElement("b"));
    Text next = mappedText("c", "2");

    assertSame(next, new TextForwardTracing(current).getSiblingText());
  }

  @Test
  void mappedTextInsideUnmappedContainerIsFound()
  {
    Text current = mappedText("a", "1");
    // The span has no tag id, but the text inside it has one, so tracing must look inside the
    // span.
    Element span = (Element) div.appendChild(document.createElement("span"));
    Text inner = document.createTextNode("b");
    ConversionHelper.setTagId(inner, "2");
    span.appendChild(inner);

    assertSame(inner, new TextForwardTracing(current).getSiblingText());
  }

  /**
   * Appends a text to the div and gives it a tag id, which makes it a mapped text.
   */
  private Text mappedText(String value, String tagId)
  {
    Text text = (Text) div.appendChild(document.createTextNode(value));
    ConversionHelper.setTagId(text, tagId);
    return text;
  }
}
