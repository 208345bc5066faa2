// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** DOM helpers: deep copies across documents and ancestry. */
public final class DOMUtil
{
  private DOMUtil()
  {
  }

  /** a deep copy of the node that belongs to the given document */
  public static Node cloneNodeDeep(Document destDocument, Node sourceNode)
  {
    if (sourceNode.getOwnerDocument() == destDocument)
    {
      return sourceNode.cloneNode(true);
    }
    return destDocument.importNode(sourceNode, true);
  }

  /** whether the ancestor holds the node (a node counts as its own ancestor) */
  public static boolean isAncester(Node ancester, Node node)
  {
    for (Node current = node; current != null; current = parentOf(current))
    {
      if (current == ancester)
      {
        return true;
      }
    }
    return false;
  }

  /** the nearest node that holds both nodes (either one itself), or null */
  public static Node findCommonAncester(Node node1, Node node2)
  {
    for (Node current = node1; current != null; current = parentOf(current))
    {
      if (isAncester(current, node2))
      {
        return current;
      }
    }
    return null;
  }

  private static Node parentOf(Node node)
  {
    return node instanceof Attr attr ? attr.getOwnerElement() : node.getParentNode();
  }
}
