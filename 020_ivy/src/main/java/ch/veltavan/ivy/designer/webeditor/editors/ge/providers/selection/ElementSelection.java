/*
 * Selection made of whole model nodes, kept in the order given. Offset and length come from the
 * first node only, while getText spans every node and the end container is the last node.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import java.util.List;

import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public class ElementSelection implements ICommonSelection
{

  private List<Node> fSelectedNodes;

  private int fLength;

  private int fOffset;

  public ElementSelection(List<Node> selectedNodes)
  {
    fSelectedNodes = selectedNodes;
    // With an empty list, offset and length stay 0.
    if (!fSelectedNodes.isEmpty())
    {
      Node firstSelection = fSelectedNodes.get(0);
      fOffset = EditModelQuery.getNodeStartIndex(firstSelection);
      fLength = EditModelQuery.getNodeLenth(firstSelection);
    }
  }

  public boolean isEmpty()
  {
    return fSelectedNodes.isEmpty();
  }

  /**
   * No line information is kept; -1 is returned for both lines.
   */
  public int getEndLine()
  {
    return -1;
  }

  public int getLength()
  {
    return fLength;
  }

  public int getOffset()
  {
    return fOffset;
  }

  public int getStartLine()
  {
    return -1;
  }

  public String getText()
  {
    String text = "";
    if (!isEmpty())
    {
      // Concatenates the text content of all nodes in list order; nodes holding 'ab' and 'c' give
      // 'abc'.
      for (Node selection : fSelectedNodes)
      {
        text += selection.getTextContent();
      }
    }
    return text;
  }

  public Node getStartContainer()
  {
    if (fSelectedNodes != null && !fSelectedNodes.isEmpty())
    {
      return fSelectedNodes.get(0);
    }
    return null;
  }

  public Node getEndContainer()
  {
    if (fSelectedNodes != null && !fSelectedNodes.isEmpty())
    {
      return fSelectedNodes.get(fSelectedNodes.size() - 1);
    }
    return null;
  }

  public int getIndexOffset()
  {
    return 0;
  }
  
}
