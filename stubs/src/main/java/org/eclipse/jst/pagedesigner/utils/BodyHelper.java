// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

import org.eclipse.jst.pagedesigner.dom.DOMPosition;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Helpers for the body of a page. */
public final class BodyHelper
{
  private BodyHelper()
  {
  }

  /**
   * The position to insert at so that the content lands inside the body: the position itself when
   * it is in the body already or the page has none, else the end of the body.
   */
  public static IDOMPosition findBodyInsertLocation(IDOMPosition position)
  {
    if (position == null || position.getContainerNode() == null)
    {
      return position;
    }
    Node container = position.getContainerNode();
    for (Node node = container; node != null; node = node.getParentNode())
    {
      if (node instanceof Element element && "body".equalsIgnoreCase(localName(element)))
      {
        return position;
      }
    }
    Document document = container instanceof Document doc ? doc : container.getOwnerDocument();
    Element body = document == null ? null : findBody(document.getDocumentElement());
    if (body == null)
    {
      return position;
    }
    return new DOMPosition(body, body.getChildNodes().getLength());
  }

  private static Element findBody(Element element)
  {
    if (element == null)
    {
      return null;
    }
    if ("body".equalsIgnoreCase(localName(element)))
    {
      return element;
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element childElement)
      {
        Element body = findBody(childElement);
        if (body != null)
        {
          return body;
        }
      }
    }
    return null;
  }

  private static String localName(Element element)
  {
    return element.getLocalName() != null ? element.getLocalName() : element.getTagName();
  }
}
