package ch.veltavan.ivy.designer.webeditor.editors.ge.state;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * 
 * Internal state to store GE (Graphical Editor) text selection.
 * 
 */
public final class GETextSelectionState
{
  private TextSelectionState fTextSelection;

  private GETextSelectionState(TextSelectionState textSelection)
  {
    fTextSelection = textSelection;
  }

  /**
   * 
   * @return a brand new instance of GETextSelectionState based on the
   *         current text selection in the view; or null if nothing is selected.
   */
  public static GETextSelectionState createFrom(GEController geController)
  {
    if (geController.isLoading())
    {
      return null;
    }
    
    // The anchor is where the selection began and the focus where it ended. Both are mapped to JSF
    // nodes, while the offsets are kept as read.
    JSObject selection = geController.getTextRangeSelection();
    Node anchorNode = JSObjectOperator.getAnchorNode(selection);
    Node seStartNode = geController.getModelManager().getJSFNodeByHtmlNode(anchorNode);
    int anchorOffset = JSObjectOperator.getAnchorOffset(selection);
    Node focusNode = JSObjectOperator.getFocusNode(selection);
    Node seEndNode = geController.getModelManager().getJSFNodeByHtmlNode(focusNode);
    int focusOffset = JSObjectOperator.getFocusOffset(selection);
    
    // only text nodes are accepted, other nodes (e.g. div elements) can't deliver
    // valid offset values
    if (seStartNode instanceof Text && seEndNode instanceof Text)
    {
      // The anchor is passed as start and the focus as end. TextSelectionState reorders them into
      // document order.
      return new GETextSelectionState(new TextSelectionState(seStartNode, seEndNode, anchorOffset, focusOffset));
    }

    // Also reached when either end has no JSF counterpart, since null fails the instanceof checks.
    return null;
  }

  public void restore(GEController geController)
  {
    if (geController.isLoading())
    {
      return;
    }
    if (fTextSelection != null)
    {
      // The document-ordered JSF nodes are mapped back to the current HTML nodes. If either has
      // none, the selection is not restored.
      Node geStartNode = geController.getModelManager().getHtmlNodeByJSFNode(fTextSelection.getStartNode());
      Node geEndNode = geController.getModelManager().getHtmlNodeByJSFNode(fTextSelection.getEndNode());
      if (geStartNode != null && geEndNode != null)
      {
        int startOffset = fTextSelection.getStartOffset();
        int endOffset = fTextSelection.getEndOffset();
        // The restored range always runs from the earlier node to the later one, so the original
        // drag direction is not kept.
        JSObjectOperator.setRangeSelection(geController.getWebEngine(), geStartNode, geEndNode, startOffset, endOffset);
      }
    }
  }



}
