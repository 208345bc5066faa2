// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dom;

import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** Questions about where nodes of a structured DOM stand in its source text. */
public final class EditModelQuery
{
  private static final EditModelQuery INSTANCE = new EditModelQuery();

  private EditModelQuery()
  {
  }

  public static EditModelQuery getInstance()
  {
    return INSTANCE;
  }

  /** the offset where the node's text starts; 0 when the node has no place in the text */
  public static int getNodeStartIndex(Node node)
  {
    return node instanceof IndexedRegion region ? region.getStartOffset() : 0;
  }

  /** the offset where the node's text ends */
  public static int getNodeEndIndex(Node node)
  {
    return node instanceof IndexedRegion region ? region.getEndOffset() : 0;
  }

  /** the length of the node's text (the misspelt name is the callers') */
  public static int getNodeLenth(Node node)
  {
    return getNodeEndIndex(node) - getNodeStartIndex(node);
  }

  /** the offset where the start tag ends (after its '>'); the node's start for other nodes */
  public static int getNodeStartNameEndIndex(Node node)
  {
    if (node instanceof IDOMNode domNode && domNode.getStartStructuredDocumentRegion() != null)
    {
      return domNode.getStartStructuredDocumentRegion().getEndOffset();
    }
    return getNodeStartIndex(node);
  }

  /** the offset where the end tag starts; the node's end when it has none */
  public static int getNodeEndNameStartIndex(Node node)
  {
    if (node instanceof IDOMNode domNode)
    {
      IStructuredDocumentRegion start = domNode.getStartStructuredDocumentRegion();
      IStructuredDocumentRegion last = domNode.getLastStructuredDocumentRegion();
      if (last != null && last != start)
      {
        return last.getStartOffset();
      }
    }
    return getNodeEndIndex(node);
  }

  /** the text offset of a DOM position: within a text, or before the child at the offset */
  public static int getIndexedRegionLocation(IDOMPosition position)
  {
    if (position == null || position.getContainerNode() == null)
    {
      return 0;
    }
    Node container = position.getContainerNode();
    if (position.isText())
    {
      return getNodeStartIndex(container) + position.getOffset();
    }
    Node next = position.getNextSiblingNode();
    if (next != null)
    {
      return getNodeStartIndex(next);
    }
    Node previous = position.getPreviousSiblingNode();
    if (previous != null)
    {
      return getNodeEndIndex(previous);
    }
    return getNodeStartNameEndIndex(container);
  }

  /** the document node */
  public static Document getDocumentNode(Node node)
  {
    if (node == null)
    {
      return null;
    }
    return node instanceof Document document ? document : node.getOwnerDocument();
  }

  /** the nearest node that holds both nodes (either one itself), or null */
  public Node getCommonAncestor(Node node1, Node node2)
  {
    return DOMUtil.findCommonAncester(node1, node2);
  }
}
