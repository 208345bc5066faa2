/*
 * Moves children from one DOM document into an element of another and then replaces that element
 * with its children, as the template converters do. It checks that order, the text tag id and node
 * ownership all survive.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Unwrapping a facelets element after its children came from another document (as the template converters do). */
class DOMHelperTest
{
  @Test
  void childrenFromOtherDocumentKeepTagIdsAndOrderWhenUnwrapped()
  {
    // The template define holds a tagged text "a", then b, then "c".
    Document template = DOMHelper.createDocument();
    Element define = template.createElement("define");
    Text text = template.createTextNode("a");
    ConversionHelper.setTagId(text, "7");
    define.appendChild(text);
    define.appendChild(template.createElement("b"));
    define.appendChild(template.createTextNode("c"));

    // The host div holds insert, which wraps "old", followed by "d".
    Document host = DOMHelper.createDocument();
    Element div = host.createElement("div");
    host.appendChild(div);
    Element insert = (Element) div.appendChild(host.createElement("insert"));
    insert.appendChild(host.createTextNode("old"));
    div.appendChild(host.createTextNode("d"));

    // insert now holds a, b and c from the template, and "old" is gone.
    DOMHelper.replaceNodeChildren(define, insert);
    // Unwraps insert, which puts its children where it stood and returns the former parent.
    Node parent = DOMHelper.replaceElementWithItsChildren(insert);

    assertSame(div, parent);
    StringBuffer html = new StringBuffer();
    DOMUtil.nodeToString(div, html);
    // The moved nodes come before "d", in their first order.
    assertEquals("<div>a<b/>cd</div>", html.toString());
    // the text's tag id is user data, which a plain DOM import drops
    assertEquals("7", ConversionHelper.getTagId(div.getFirstChild()));
    // The moved text now belongs to the host document.
    assertSame(host, div.getFirstChild().getOwnerDocument());
  }
}
