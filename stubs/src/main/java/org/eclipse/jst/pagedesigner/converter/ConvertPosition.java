// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.converter;

import org.w3c.dom.Node;

/** Where a child of a converted element goes in the result: under a parent, at an index. */
public class ConvertPosition
{
  private final Node parentNode;
  private final int index;

  public ConvertPosition(Node parentNode, int index)
  {
    this.parentNode = parentNode;
    this.index = index;
  }

  public Node getParentNode()
  {
    return parentNode;
  }

  public int getIndex()
  {
    return index;
  }
}
