package ch.veltavan.ivy.designer.webeditor.editors.ge.state;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;

import org.w3c.dom.Node;

/**
 * 
 * Holds a text selection
 *
 */
public class TextSelectionState
{
  private Node fStartNode;
  private Node fEndNode;
  private int fStartOffset;
  private int fEndOffset;
  /**
   * Computed once in the constructor. The getters use it to present start and end in document
   * order whatever the selection direction was.
   */
  private boolean isLeftToRight;

  public TextSelectionState(Node startNode, Node endNode, int startOffset, int endOffset)
  {
    fStartNode = startNode;
    fEndNode = endNode;
    fStartOffset = startOffset;
    fEndOffset = endOffset;
    // Must follow all four assignments, since the check reads them. The field shares its name with
    // the method it is filled from.
    isLeftToRight = isLeftToRight();
  }

  /**
   * if selection is left to right
   * then return <code>fEndOffset</code>, otherwise <code>fStartOffset</code>
   * 
   * @return offset position for destination node
   */
  public int getEndOffset()
  {
    return isLeftToRight ? fEndOffset : fStartOffset;
  }

  /**
   * if selection is left to right
   * then return <code>fStartOffset</code>, otherwise <code>fEndOffset</code>
   * 
   * @return offset position for source node
   */
  public int getStartOffset()
  {
    return isLeftToRight ? fStartOffset : fEndOffset;
  }

  /**
   * if selection is left to right
   * then return <code>fEndNode</code>, otherwise <code>fStartNode</code>
   * 
   * @return destination node
   */
  public Node getEndNode()
  {
    return isLeftToRight ? fEndNode : fStartNode;
  }

  /**
   * if selection is left to right
   * then return <code>fStartNode</code>, otherwise <code>fEndNode</code>
   * 
   * @return source node
   */
  public Node getStartNode()
  {
    return isLeftToRight ? fStartNode : fEndNode;
  }

  /**
   * Does anchorNode precede focusNode in the document?
   * 
   * 
   * @return true if selection is left to right, otherwise false
   */
  private boolean isLeftToRight()
  {
    // Same node: forward only when the anchor offset is smaller. Example: anchor 7, focus 3 gives
    // getStartOffset 3 and getEndOffset 7.
    if ((fStartNode.equals(fEndNode) && fStartOffset < fEndOffset))
    {
      return true;
    }
    // Also reached for the same node when the anchor offset is not smaller; the helper's answer
    // for identical nodes then decides.
    if (SelectionHelper.isLeftToRight(fStartNode, fEndNode))
    {
      return true;
    }
    return false;
  }

}
