/*
 * Caret-only selection inside a node without children: it is always empty, has length 0 and no
 * containers, and its offset comes from a caret placed at offset 0 of the source node with no
 * shift.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection;

import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.caret.Caret;

import org.w3c.dom.Node;

@SuppressWarnings({"restriction", "nls"})
public class EmptyElementSelection implements ICommonSelection
{

  private Caret fCaretPosition;
    
  public EmptyElementSelection(Node sourceNode)
  {
    this.fCaretPosition = new Caret(sourceNode, 0, Caret.ShiftDirection.None);
  }
  
  public boolean isEmpty()
  {
    return true;
  }

  public int getEndLine()
  {
    return 0;
  }

  public int getLength()
  {
    return 0;
  }

  public int getOffset()
  {
    return fCaretPosition.getOffset();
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
    // Returns null, unlike the text selections, so callers must not assume a container here.
    return null;
  }

  public Node getEndContainer()
  {
    return null;
  }

  public int getIndexOffset()
  {
    return 0;
  }
  
}
