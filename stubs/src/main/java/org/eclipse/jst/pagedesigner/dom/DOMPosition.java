// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** A place in a DOM, given by its container node and offset. */
public class DOMPosition implements IDOMPosition
{
  private final Node containerNode;
  private final int offset;

  public DOMPosition(Node containerNode, int offset)
  {
    this.containerNode = containerNode;
    this.offset = offset;
  }

  @Override
  public Node getContainerNode()
  {
    return containerNode;
  }

  @Override
  public int getOffset()
  {
    return offset;
  }

  @Override
  public boolean isText()
  {
    return containerNode instanceof Text;
  }

  @Override
  public Node getPreviousSiblingNode()
  {
    if (isText() || containerNode == null || offset <= 0)
    {
      return null;
    }
    return containerNode.getChildNodes().item(offset - 1);
  }

  @Override
  public Node getNextSiblingNode()
  {
    if (isText() || containerNode == null)
    {
      return null;
    }
    return containerNode.getChildNodes().item(offset);
  }
}
