/*
 * Handles backspace when the selection spans several text nodes. process hands off to the
 * inherited multi-text removal, and the overrides here decide how the two edge text nodes are
 * trimmed and how a block-displayed end node is removed.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingMultipleTextProcessor;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class process command for backspace click on multiple text selection in the graphical editor.
 */
public class BackspaceMultipleTextProcessor extends RemovingMultipleTextProcessor
{
  /**
   * @param geController
   * @param selection
   */
  public BackspaceMultipleTextProcessor(GEController geController, MultiTextSelection selection)
  {
    super(geController, selection);
  }

  @Override
  public void process()
  {
    removeContentInMultipleTextSelection();
  }

  @Override
  protected void removeAtEgdes(Position startPosition, Position endPosition)
  {
    Text startText = (Text) startPosition.getContainer();
    int startOffset = startPosition.getOffset();

    Text endText = (Text) endPosition.getContainer();
    int endOffset = endPosition.getOffset();
    // The start text loses everything from startOffset to its end; for "Hello" with offset 2 the
    // range 2..5 goes, leaving "He".
    int length = startText.getLength();

    // Taken before either edge is trimmed; the neighbouring text children under this ancestor are
    // merged only after both trims are done.
    Node commonAncester = DOMUtil.findCommonAncester(startText, endText);
    removeEndTextNodeContent(endText, 0, endOffset);
    removeStartTextNodeContent(startText, startOffset, length);

    if (commonAncester != null)
    {
      mergeTwoNeighborTextChildren(commonAncester);
    }
  }

  @Override
  protected void removeEndNodeWithBlockDisplay(Node focusNode)
  {
    // The parent of the focus node is removed, not the node itself.
    getController().removeNodeIncludeGEAndSE(focusNode.getParentNode());
  }
}
