// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.dom;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Checks on places in the DOM that editing works with. */
public final class EditValidateUtil
{
  private EditValidateUtil()
  {
  }

  /** whether the position has a container and its offset lies within it */
  public static boolean validPosition(IDOMPosition position)
  {
    if (position == null || position.getContainerNode() == null || position.getOffset() < 0)
    {
      return false;
    }
    Node container = position.getContainerNode();
    if (container instanceof Text text)
    {
      return position.getOffset() <= text.getLength();
    }
    return position.getOffset() <= container.getChildNodes().getLength();
  }
}
