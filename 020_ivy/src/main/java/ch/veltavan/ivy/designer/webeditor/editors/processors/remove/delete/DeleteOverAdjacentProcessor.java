/*
 * Handles a forward delete when the caret sits at the end of a text node, so the removal reaches
 * into the following related text node. It overrides hooks of RemovingOverAdjacentProcessor. The
 * target node is the next related node, and only its first character is removed. The caret goes to
 * the start of the next non-blank related node. removeFinalCharacter picks a space-handling case
 * by reading the source (JSF) nodes that the model manager maps from the HTML nodes, then encodes
 * or cleans spaces before delegating to the inherited removal.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.AdjacentValidator;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingOverAdjacentProcessor;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
  * Processes a delete at the end of a text node, where the removal reaches
  * over into the next related text node.
  */
public class DeleteOverAdjacentProcessor extends RemovingOverAdjacentProcessor
{

  public DeleteOverAdjacentProcessor(GEController geController, Text focusNode)
  {
    super(geController, focusNode);
  }
  
  /**
   * Set the caret to the next no blank related node. It do not need further process 
   * @param relatedText
   */
  @Override
  protected void setCaret(final Node relatedText)
  {
    // Steps back from the related text to its previous related node, then searches forward for the
    // first non-blank node; if none exists the caret is left where it is.
    Node focusText = TextProcessorHelper.findPreviousRelatedNode(relatedText);
    Node noBlankRelatedNode = TextProcessorHelper.findNextNoBlankRelatedNode(focusText);
    if (noBlankRelatedNode != null)
    {
      setCaretPosition(noBlankRelatedNode, 0);
    }
  }
  
  /**
   * Removes the first character of the related text
   */
  @Override
  protected void removeOneCharacterOnFocusTextNode(Text relatedText)
  {
    // Offset 0 with length 1 removes exactly the first character of the related text.
    removeOneCharacterOnFocusTextNode(relatedText, 0, 1);
  }
  
  @Override
  protected void removeFinalCharacter(Text focusNode)
  {
    Node relatedNode = TextProcessorHelper.findNextRelatedNode(focusNode);
    AdjacentValidator validator = new AdjacentValidator(relatedNode, focusNode);
    // With no next related node, or one on another line, no space handling is needed and the
    // inherited removal is used as is.
    if (relatedNode == null || !validator.isSameLine())
    {
      super.removeFinalCharacter(focusNode);
      return;
    }
    
    // The space checks below read source-model values, not the HTML node values.
    Node seFocusNode = getModelManager().getJSFNodeByHtmlNode(focusNode);
    Node seNextRelatedNode = getModelManager().getJSFNodeByHtmlNode(relatedNode);
    // A blank focus text at the end of its line is only cleaned of forwarding before the inherited
    // removal.
    if (GEModelQuery.isBlankText(seFocusNode) && TextProcessorHelper.isLastTextInLine(focusNode))
    {
      // Blank Text position will be kept unchanged      
      cleanForwarding(focusNode, relatedNode);
      super.removeFinalCharacter(focusNode);
    }
    else if (StringHelper.isEndedWithSpace(seFocusNode.getNodeValue()))
    {
      // The focus source ends with a space, so the hidden space between both nodes is cleaned and
      // the trailing spaces are encoded so they stay displayed.
      cleanHiddenSpace(focusNode, relatedNode);
      encodeLastSpaces(focusNode);
      removeTextNodeContent(focusNode, 0, focusNode.getLength() - 1);
    }  
    else if (StringHelper.isStartedWithSpace(seNextRelatedNode.getNodeValue()))
    {
      // The next text starts with a space, so the hidden space after it is cleaned first.
      cleanHiddenSpace(relatedNode, TextProcessorHelper.findNextRelatedNode(relatedNode));
      removeNodeWithEncodingDisplayedSpaces(focusNode);
    }
    else
    {
      super.removeFinalCharacter(focusNode);
    }
  }
  
  private void removeNodeWithEncodingDisplayedSpaces(Text focusNode)
  {
    Node previousText = TextProcessorHelper.findPreviousRelatedNode(focusNode);
    Node sePreviousText = getModelManager().getJSFNodeByHtmlNode(previousText);
    // Trailing spaces of a non-blank previous text are encoded so they stay displayed once the
    // focus node's final character is gone.
    if (previousText != null)
    {
      String previousTextSourceValue = sePreviousText.getNodeValue();
      if (!GEModelQuery.isBlankText(previousText) && StringHelper.isEndedWithSpace(previousTextSourceValue))
      {
        encodeLastSpaces(previousText);
      }
    }
    super.removeFinalCharacter(focusNode);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Node findRelatedText(Node focusNode)
  {
   // Makes the following related text the target of this delete.
   return TextProcessorHelper.findNextRelatedNode(focusNode);
  }
}
