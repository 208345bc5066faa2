// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.utils;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** DOM helpers of the page designer: child elements and the markup of a node. */
public final class DOMUtil
{
  private DOMUtil()
  {
  }

  /** the child elements of the element, in order */
  public static List<Element> getElementChildren(Element element)
  {
    List<Element> children = new ArrayList<>();
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element childElement)
      {
        children.add(childElement);
      }
    }
    return children;
  }

  /** appends the markup of the node (with its children) to the buffer */
  public static void nodeToString(Node node, StringBuffer buffer)
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        buffer.append('<').append(node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
          Node attribute = attributes.item(i);
          buffer.append(' ').append(attribute.getNodeName()).append("=\"")
                  .append(escape(attribute.getNodeValue(), true)).append('"');
        }
        if (!node.hasChildNodes())
        {
          buffer.append("/>");
          return;
        }
        buffer.append('>');
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
          nodeToString(child, buffer);
        }
        buffer.append("</").append(node.getNodeName()).append('>');
        return;
      case Node.TEXT_NODE:
        buffer.append(escape(node.getNodeValue(), false));
        return;
      case Node.CDATA_SECTION_NODE:
        buffer.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
        return;
      case Node.COMMENT_NODE:
        buffer.append("<!--").append(node.getNodeValue()).append("-->");
        return;
      case Node.DOCUMENT_NODE:
      case Node.DOCUMENT_FRAGMENT_NODE:
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
          nodeToString(child, buffer);
        }
        return;
      default:
        return;
    }
  }

  private static String escape(String text, boolean attribute)
  {
    if (text == null)
    {
      return "";
    }
    String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return attribute ? escaped.replace("\"", "&quot;") : escaped;
  }
}
