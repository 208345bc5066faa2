/*
 * Selection spanning two different text nodes, stored as a start caret and an end caret. The
 * constructor first decides the direction from the two nodes, and both caret builders read that
 * flag, so it must be set before they run. Offset, length, emptiness and containers are all read
 * back from the carets.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.caret.Caret;

import org.w3c.dom.Node;

public class MultiTextSelection implements ICommonSelection
{

  private Caret fStartCaret;

  private Caret fEndCaret;

  private boolean fIsLeftToRightSelection;

  public MultiTextSelection(Node sourceStartNode, Node sourceEndNode, int startOffset, int endOffset)
  {
    this.fIsLeftToRightSelection = SelectionHelper.isLeftToRight(sourceStartNode, sourceEndNode);
    createStartCaret(sourceStartNode, startOffset);
    createEndCaret(sourceEndNode, endOffset);
  }

  private void createStartCaret(Node sourceStartNode, int startOffset)
  {
    // For a left-to-right selection the start caret shifts backward and the end caret forward;
    // right-to-left the two are swapped.
    Caret.ShiftDirection direction = fIsLeftToRightSelection ? Caret.ShiftDirection.Backward
            : Caret.ShiftDirection.Forward;
    if (isOffsetAtBeginOrEndOfNode(sourceStartNode, startOffset))
    {
      direction = Caret.ShiftDirection.None;
    }
    fStartCaret = new Caret(sourceStartNode, startOffset, direction);
  }

  private void createEndCaret(Node sourceEndNode, int endOffset)
  {
    Caret.ShiftDirection direction = fIsLeftToRightSelection ? Caret.ShiftDirection.Forward
            : Caret.ShiftDirection.Backward;
    if (isOffsetAtBeginOrEndOfNode(sourceEndNode, endOffset))
    {
      direction = Caret.ShiftDirection.None;
    }
    fEndCaret = new Caret(sourceEndNode, endOffset, direction);
  }

  /**
   * Boundaries are offset 0 and the node value's length, such as 0 and 5 for 'hello'; a caret
   * there gets no shift. The node must have a non-null value, as text nodes do.
   */
  private boolean isOffsetAtBeginOrEndOfNode(Node node, int offset)
  {
    if (offset == 0 || offset == node.getNodeValue().length())
    {
      return true;
    }
    return false;
  }
  
  public boolean isEmpty()
  {
    return fStartCaret.isSamePosition(fEndCaret);  
  }

  public int getEndLine()
  {
    return 0;
  }

  /**
   * Difference of the caret offsets; an end of 7 and a start of 3 give 4.
   */
  public int getLength()
  {
    return fEndCaret.getOffset() - fStartCaret.getOffset();
  }

  public int getOffset()
  {
    return fStartCaret.getOffset();
  }

  public int getStartLine()
  {
    return 0;
  }

  public String getText()
  {
    return "";
  }

  public Node getStartContainer()
  {
    return fStartCaret.getNode();
  }

  public Node getEndContainer()
  {
    return fEndCaret.getNode();
  }

  public int getIndexOffset()
  {
    return fStartCaret.getIndexOffset();
  }
  
  public boolean isLeftToRight()
  {
    return fIsLeftToRightSelection; 
  }

}
