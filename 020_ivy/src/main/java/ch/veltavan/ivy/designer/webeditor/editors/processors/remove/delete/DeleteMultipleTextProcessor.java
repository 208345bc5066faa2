package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingMultipleTextProcessor;

import org.eclipse.jst.pagedesigner.dom.DOMUtil;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The processor process multiple text selection
 * <ul>
 * <li>Remove/Merge Text node content between the begin and end position.</li>
 * <li>Remove the node with display property = block if it is the start node</li>
 * </ul>
 */
public class DeleteMultipleTextProcessor extends RemovingMultipleTextProcessor
{

  public DeleteMultipleTextProcessor(GEController geController, MultiTextSelection selection)
  {
    super(geController, selection);
  }

  /**
   * Removes the content of the multiple text selection.
   */
  @Override
  public void process()
  {
    removeContentInMultipleTextSelection();
  }
  
  /**
   * Removes the selected content of the start and end text nodes and merges
   * the neighbouring text children of their common ancestor.
   */
  @Override
  protected void removeAtEgdes(Position startPosition, Position endPosition)
  {
    Text startText = (Text) startPosition.getContainer();
    int startOffset = startPosition.getOffset();
    Text endText = (Text) endPosition.getContainer();
    int endOffset = endPosition.getOffset();
    
    // Looked up before either edge is trimmed, so the merge below works on the ancestor of the
    // original start and end texts.
    Node commonAncester = DOMUtil.findCommonAncester(startText, endText);
    // The start text loses everything from startOffset to its end; with "Hello" and offset 2,
    // "llo" goes. The end text loses everything before endOffset.
    removeStartTextNodeContent(startText, startOffset, startText.getNodeValue().length());
    removeEndTextNodeContent(endText, 0, endOffset);
    
    // Because it is delete so merge them
    if (commonAncester != null)
    {
      // Merging only after both edges are trimmed joins the remaining pieces into one text.
      // Without a common ancestor nothing is merged.
      mergeTwoNeighborTextChildren(commonAncester);
    }
  }

  /**
   * The start node is block display: its parent is removed directly.
   * @param focusNode
   */
  @Override
  protected void removeStartNodeWithBlockDisplay(Node focusNode)
  {
    // The parent of the focus node is removed, not the focus node itself.
    getController().removeNodeIncludeGEAndSE(focusNode.getParentNode());
  }
}
