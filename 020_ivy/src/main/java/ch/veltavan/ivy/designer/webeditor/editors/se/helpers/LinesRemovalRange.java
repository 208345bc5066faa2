package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;

/**
 * Contains offset range and 2 border-lines from the first and last Node to be removed.
 */
public class LinesRemovalRange {

  private IDOMText fStartLineText;

  private IDOMText fEndLineText;

  /**
   * Counted from the start of fStartLineText, not from the document start, so it can be applied to
   * that text node's own data.
   */
  private int fStartTextRemovalOffset;

  /**
   * Counted from the start of fEndLineText; it is the end of the node's last line minus the offset
   * where that text node begins.
   */
  private int fEndTextRemovalOffset;

  /**
   * Create the object
   * 
   * @param startLineText the text node containing the start of the first line
   * @param endLineText the text node containing the end of the last line
   * @param offsetStartNode offset of start removal location in startLineText
   * @param offsetEndNode offset of end removal location in endLineText
   */
  public LinesRemovalRange(IDOMText startLineText, IDOMText endLineText, int offsetStartNode,
          int offsetEndNode) {
    fStartLineText = startLineText;
    fEndLineText = endLineText;
    fStartTextRemovalOffset = offsetStartNode;
    fEndTextRemovalOffset = offsetEndNode;
  }

  public int getStartTextRemovalOffset() {
    return fStartTextRemovalOffset;
  }

  public int getEndTextRemovalOffset() {
    return  fEndTextRemovalOffset;
  }

  public IDOMText getStartLineText() {
    return fStartLineText;
  }

  public IDOMText getEndLineText() {
    return  fEndLineText;
  }
}
