package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.SingleTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextRemovingQuery;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.AdjacentValidator;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingSingleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
  * Processes a delete on a single text selection.
  */
public class DeleteSingleTextProcessor extends RemovingSingleTextProcessor
{
  
  /**
   * The selection is fixed at construction and decides between the two modes of process().
   */
  private SingleTextSelection fSelection;
  
  public DeleteSingleTextProcessor(GEController geController, SingleTextSelection selection)
  {
    super(geController);
    fSelection = selection;
  }
  
  /**
   * There are two possibilities
   * <ul>
   * <li><b>Selection is empty</b> : delete the character after the caret</li>
   * <li><b>Selection is not empty</b> : remove the selected content</li>
   * </ul>
   */
  @Override
  public void process()
  {   
    if (fSelection.isEmpty())
    {
      deleteCharacter();
    }
    else
    {
      removeContentInSingleTextSelection();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected void setCaretPosition(Node parentNode, int position)
  {
    NodeList childNodes = parentNode.getChildNodes();
    // position is treated as a child index. When it is in range, the caret moves to the start of
    // that child; otherwise it stays at position in the parent.
    if (childNodes.getLength() > 0 && position < childNodes.getLength()) 
    {
      Node nextNode = childNodes.item(position);
      if (nextNode == null)
      {
        super.setCaretPosition(parentNode, position + 1);
      }
      super.setCaretPosition(nextNode, 0);
    }
    else
    {
      super.setCaretPosition(parentNode, position);
    }
  }
  
  /**
   * Single remove character when caret in the node
   * <ul>
   * <li>If the focus node contains only a br, it is removed and the caret is placed at the next non-blank related node</li>
   * <li>If the focus node is a text, the character after the caret is removed</li>
   * </ul>
   */
  private void deleteCharacter()
  {
     JSObject selection = getController().getTextRangeSelection();
     Node focusNode = JSObjectOperator.getFocusNode(selection);
     int focusOffset = JSObjectOperator.getFocusOffset(selection);
     
     if (DOMHelper.containBrOnly(focusNode))
     {
       // Looked up before the removal, because the focus node is gone from the tree afterwards.
       Node nextAvaiableText = TextProcessorHelper.findNextNoBlankRelatedNode(focusNode);
       removeEmptyElementAndBrInside(focusNode);
       // Only if the next text is still part of the document
       if (nextAvaiableText != null && nextAvaiableText.getParentNode() != null)
       {
         setCaretPosition(nextAvaiableText, 0);
       }
     }
     else if (focusNode instanceof Text)
     {
       deleteInText((Text) focusNode, focusOffset);
     }
   }
  
  
  private void deleteInText(Text focusNode, int focusOffset)
  {
    // Length taken before cleaning, so the decision below compares the original caret with the
    // original text.
    String currentText = focusNode.getNodeValue();
    Node nextSibling = TextProcessorHelper.findNextRelatedNode(focusNode);
    if (nextSibling != null)
    {
      cleanHiddenSpace(focusNode, nextSibling);
    }
    // The caret is read again because cleaning the hidden space may change the text. The character
    // is then removed at the new offset.
    JSObject caretAfterClean = getController().getTextRangeSelection();
    int offset = JSObjectOperator.getFocusOffset(caretAfterClean);
    Node textNode = JSObjectOperator.getFocusNode(caretAfterClean);
    // Caret inside the text: remove the next character
    if (focusOffset < currentText.length())
    {
      removeOneCharacterOnFocusTextNode((Text) textNode, offset, 1);
    }
    else
    {
      // A caret at or past the end of the text means the delete reaches into the next related
      // text.
      DeleteOverAdjacentProcessor overAdjacentProcessor = new DeleteOverAdjacentProcessor(getController(), focusNode);
      overAdjacentProcessor.process();
    }
  }
  
  /**
   * {@inheritDoc}
   * <p>
   * Spaces that would otherwise be hidden after the removal are encoded.
   * </p>
   */
  @Override
  protected void removeFinalCharacter(Text focusNode)
  {
    Node relatedNode = TextProcessorHelper.findNextRelatedNode(focusNode);
    AdjacentValidator validator = new AdjacentValidator(focusNode, relatedNode);
    // Without a next node on the same line, no spaces need encoding and the default removal
    // applies.
    if (relatedNode == null || !validator.isSameLine())
    {
      super.removeFinalCharacter(focusNode);
      return;
    }
    
    Node seFocusNode = getModelManager().getJSFNodeByHtmlNode(focusNode);
    Node seRelatedNode = getModelManager().getJSFNodeByHtmlNode(relatedNode);
    // A source value ending with a space is encoded first so the space stays displayed after the
    // removal.
    if (StringHelper.isEndedWithSpace(seFocusNode.getNodeValue()))
    {
      encodeLastSpaces(focusNode);
      removeTextNodeContent(focusNode, 0, focusNode.getLength() - 1);
    }
    else
    {
      // A blank related text gets its hidden space to the following node cleaned first.
      if (GEModelQuery.isBlankText(seRelatedNode))
      {
        cleanHiddenSpace(relatedNode, TextProcessorHelper.findNextRelatedNode(relatedNode));
      }
      removeNodeWithEncodingDisplayedSpaces(focusNode, relatedNode);
    }
  }
  
  /**
   * Encodes the leading spaces of the related node, then removes the final character of the focus node.
   */
  private void removeNodeWithEncodingDisplayedSpaces(Text focusNode, Node relatedNode)
  {
    Node seRelatedNode = getModelManager().getJSFNodeByHtmlNode(relatedNode);
    String sourceValue = seRelatedNode.getNodeValue();
    boolean isEndingLineBlankText = TextRemovingQuery.isEndingLineBlank(relatedNode, seRelatedNode);
    // Leading spaces of the related text are encoded so they stay displayed, except for blank text
    // ending a line.
    if (!isEndingLineBlankText && StringHelper.isStartedWithSpace(sourceValue))
    {
      encodeFirstSpaces(relatedNode);
    }
    super.removeFinalCharacter(focusNode);
  }
}
