// Stand-in for the Eclipse HTML tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.html.core.internal.format;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.wst.html.core.internal.provisional.HTMLFormatContraints;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Formats an element: its children each start on a line of their own, indented one step deeper
 * than the element; white space between them is replaced. Text with other content is left as it is.
 */
public class HTMLElementFormatter
{
  private static final String INDENT = "\t";

  /** formats the node and what it holds */
  public void format(Node node)
  {
    if (node instanceof IDOMNode domNode)
    {
      HTMLFormatContraints contraints = new HTMLFormatContraints();
      contraints.setCurrentIndent(indentOf(domNode));
      formatNode(domNode, contraints);
    }
  }

  protected void formatNode(IDOMNode node, HTMLFormatContraints contraints)
  {
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      formatChildNodes(node, contraints);
    }
  }

  protected void formatChildNodes(IDOMNode node, HTMLFormatContraints contraints)
  {
    if (!node.hasChildNodes())
    {
      return;
    }
    String outer = contraints.getCurrentIndent();
    String inner = outer + INDENT;
    Document document = node.getOwnerDocument();
    List<Node> children = new ArrayList<>();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      children.add(child);
    }
    for (Node child : children)
    {
      if (isBlank(child))
      {
        node.removeChild(child);
      }
    }
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.COMMENT_NODE)
      {
        node.insertBefore(document.createTextNode("\n" + inner), child);
        if (child instanceof IDOMNode domChild)
        {
          contraints.setCurrentIndent(inner);
          formatNode(domChild, contraints);
          contraints.setCurrentIndent(outer);
        }
      }
    }
    if (node.getLastChild() != null && node.getLastChild().getNodeType() != Node.TEXT_NODE)
    {
      node.appendChild(document.createTextNode("\n" + outer));
    }
  }

  private static boolean isBlank(Node node)
  {
    return node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().isBlank();
  }

  private static String indentOf(Node node)
  {
    StringBuilder indent = new StringBuilder();
    for (Node parent = node.getParentNode(); parent != null && parent.getNodeType() == Node.ELEMENT_NODE; parent = parent.getParentNode())
    {
      indent.append(INDENT);
    }
    return indent.toString();
  }
}
