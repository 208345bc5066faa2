package ch.veltavan.ivy.designer.webeditor.editors.processors.helper;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Help to get correct text node to query condition whether it can be removed.
 */
public final class TextRemovingQuery
{
  private TextRemovingQuery()
  {
  }

  /**
   * Detect whether it is the last child node of its parent element
   * excluding blank text node.
   *
   * @param removingNode
   * @return itself is the last one excluding blank siblings
   */
  public static boolean isRemovingLastChildNodeExcludingBlanks(Node removingNode)
  {
    if (removingNode == null)
    {
      return false;
    }

    // A node without a parent counts as the last child.
    Node parent = removingNode.getParentNode();
    if (parent != null)
    {
      NodeList neighbors = parent.getChildNodes();
      Node neighbor;
      // Siblings on both sides are checked, so true means every other child is blank text.
      for (int i = 0; i < neighbors.getLength(); i++)
      {
        neighbor = neighbors.item(i);
        if (!neighbor.equals(removingNode) && !GEModelQuery.isBlankText(neighbor))
        {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  /**
   * Detect if current line ending location is a SE blank node.
   *
   * @param geNode in GE document
   * @param seNode in SE document
   * @return check if current line ending location is SE blank node
   */
  public static boolean isEndingLineBlank(Node geNode, Node seNode)
  {
    // Requires both: the SE node is blank and no later non-blank text shares the GE node's line.
    if (GEModelQuery.isBlankText(seNode)
            && TextProcessorHelper.isLastTextInLine(geNode))
    {
      return true;
    }
    return false;
  }
}
