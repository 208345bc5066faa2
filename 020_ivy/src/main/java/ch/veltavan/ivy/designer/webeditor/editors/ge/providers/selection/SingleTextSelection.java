/*
 * Holds a selection within one node as two carets, whose shift directions depend on which offset
 * is smaller.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.caret.Caret;

import org.w3c.dom.Node;

/**
 * Selection inside a single node; equal start and end offsets give a caret position.
 */
public class SingleTextSelection implements ICommonSelection
{
  private Caret fStartCaret;
  private Caret fEndCaret;
  
  
  public SingleTextSelection(Node sourceNode, int start, int end)
  {
    if (start == end)
    {
      // One caret serves as both ends, which is what isEmpty tests by identity.
      fStartCaret = new Caret(sourceNode, start, Caret.ShiftDirection.Forward);
      fEndCaret = fStartCaret;
    }
    else
    {
      boolean selectFromLeftToRight = start < end;
      // A start of 2 and an end of 5 put a backward caret at 2 and a forward one at 5; a start of
      // 5 and an end of 2 put a forward caret at 5 and a backward one at 2.
      fStartCaret = new Caret(sourceNode, start,
              selectFromLeftToRight ? Caret.ShiftDirection.Backward : Caret.ShiftDirection.Forward);
      fEndCaret = new Caret(sourceNode, end,
              selectFromLeftToRight ? Caret.ShiftDirection.Forward : Caret.ShiftDirection.Backward);
    }
  }

  public boolean isEmpty()
  {
    if (fStartCaret == fEndCaret)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public int getEndLine()
  {
    return 0;
  }

  public int getLength()
  {
    // Computed from the carets' offsets, not from the constructor arguments.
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
  
}
