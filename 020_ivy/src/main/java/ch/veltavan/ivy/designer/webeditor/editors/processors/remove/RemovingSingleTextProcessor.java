package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextRemovingQuery;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import java.util.Arrays;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLBodyElement;

/**
 * This class provide the method to remove content in text selection.
 */
public abstract class RemovingSingleTextProcessor extends RemovingElementProcessor
{
  /**
   * @param geController
   */
  public RemovingSingleTextProcessor(GEController geController)
  {
    super(geController);
  }

  /**
   * Forward cleaning runs first and only when endNode is non-null. Backward cleaning then walks
   * from startNode to the nodes before it.
   */
  protected void cleanHiddenSpace(Node startNode, Node endNode)
  {
    if (endNode != null)
    {
      cleanForwarding(startNode, endNode);
    }

    Node previousNode = TextProcessorHelper.findPreviousRelatedNode(startNode);
    if (previousNode != null)
    {
      cleanBackwarding(previousNode, startNode);
    }
  }

  /**
   * @param startNode
   * @param endNode
   */
  private void cleanBackwarding(Node startNode, Node endNode)
  {
    // Recursive: acts only while startNode is blank text on the same line as endNode. Earlier
    // blank nodes are handled before the nearer ones, and the walk stops at the first non-blank
    // node or at a line change.
    AdjacentValidator validator = new AdjacentValidator(getModelManager(), startNode, endNode);
    if (validator.isSameLine() && GEModelQuery.isBlankText(startNode))
    {
      Node previousNode = TextProcessorHelper.findPreviousRelatedNode(startNode);
      if (previousNode != null)
      {
        cleanBackwarding(previousNode, startNode);
      }
      if (validator.hasHiddenSpaces())
      {
        // If the end node is not blank, only its leading spaces are trimmed. The blank start node
        // is then removed with any wrappers left empty.
        cleanSpacesOfEndNode(endNode);
        cleanSpacesOfStartNode(startNode);
      }
    }
  }

  private void cleanSpacesOfStartNode(Node startNode)
  {
    if (GEModelQuery.isBlankText(startNode))
    {
      removeBlankText(startNode);
    }
  }

  private void cleanSpacesOfEndNode(Node endNode)
  {
    if (GEModelQuery.isBlankText(endNode))
    {
      removeBlankText(endNode);
    }
    else
    {
      removeFirstSpaces(endNode);
    }
  }

  private void removeBlankText(Node nodeToRemove)
  {
    Node removingElement = nodeToRemove;
    // Climbs through parents that are blank elements, so wrappers left empty are removed together
    // with the text rather than left behind.
    while (GEModelQuery.isBlankElement(removingElement.getParentNode()))
    {
      removingElement = removingElement.getParentNode();
    }
    getController().removeNodeIncludeGEAndSE(removingElement);
  }

  private void removeNode(Node focusNode)
  {
    if (focusNode.getNodeType() == Node.TEXT_NODE)
    {
      removeTextNodeInGEAndSE((Text) focusNode);
    }
    else
    {
      getController().removeNodeIncludeGEAndSE(focusNode);
    }
  }

  private void removeFacet(Node focusNode, Node jsfNode)
  {
    Node parentNode = jsfNode.getParentNode();

    Node effectedNode = parentNode;
    // For a tab, the tab's parent is reconverted on the GE. The selection still goes to the
    // facet's direct parent.
    if (PrimefacesHelper.isTab(parentNode))
    {
      effectedNode = parentNode.getParentNode();
    }

    removeNodeIncludeGEAndSE(focusNode);

    reconvertMappedNodeOnGE(effectedNode);

    GEController controller = getController();
    controller.clearSelection();
    controller.selectAndRevealElements(Arrays.asList(new Node[]
    { parentNode }));
  }

  /**
   * Remove one character in text node and display this new change to UI.
   * 
   * @param focusNode
   * @param offset
   * @param length
   */
  private void removeNormalCharacter(Text focusNode, int offset, int length)
  {
    int adjustOffset = getController().removeCharsIncludeGEAndSE(focusNode, offset, length);
    // A negative result falls back to the raw offset, e.g. offset 3 with adjustment -5 gives -2,
    // so the caret stays at 3.
    int position = offset + adjustOffset;
    if (position < 0)
    {
      position = offset;
    }

    super.setCaretPosition(focusNode, position);
  }

  /**
   * @return The {@link XHTMLModelManager} of the controller.
   */
  protected XHTMLModelManager getModelManager()
  {
    return getController().getModelManager();
  }

  /**
   * Clean hidden spaces between {@code startNode} and {@code endNode}
   * 
   * @param startNode The left node of caret
   * @param endNode The right node of caret
   */
  protected void cleanForwarding(Node startNode, Node endNode)
  {
    // Does nothing unless the validator reports hidden spaces. A blank end node is removed with
    // its blank ancestors, and the check repeats against the next related node, so a run of blank
    // nodes is removed one by one.
    AdjacentValidator validator = new AdjacentValidator(getModelManager(), startNode, endNode);
    if (validator.hasHiddenSpaces())
    {
      if (GEModelQuery.isBlankText(endNode))
      {
        Node removingNode = endNode;
        while (GEModelQuery.isBlankElement(removingNode.getParentNode()))
        {
          removingNode = removingNode.getParentNode();
        }
        getController().removeNodeIncludeGEAndSE(removingNode);
        Node nextRelatedNode = TextProcessorHelper.findNextRelatedNode(startNode);
        if (nextRelatedNode != null)
        {
          // Going through cleanHiddenSpace also runs the backward pass from startNode.
          cleanHiddenSpace(startNode, nextRelatedNode);
        }
      }
      else if (StringHelper.isStartedWithSpace(endNode.getNodeValue()))
      {
        // A non-blank end node only loses its leading spaces and is never removed here.
        removeFirstSpaces(endNode);
      }
    }
  }

  /**
   * @param focusNode
   */
  protected void removeAllTextInNode(Node focusNode)
  {
    XHTMLModelManager modelManager = getModelManager();
    Node jsfNode = modelManager.getJSFNodeByHtmlNode(focusNode);
    // HTML nodes without a mapped JSF node are left untouched.
    if (jsfNode == null)
    {
      return;
    }
    if (PrimefacesTagConverterHelper.isJSFFacet(jsfNode))
    {
      removeFacet(focusNode, jsfNode);
    }
    else if (SEModelQuery.isFlexibleContainer(jsfNode.getParentNode()))
    {
      removeInFlexibleContainer(jsfNode);
    }
    else
    {
      removeInNormalContainer(focusNode);
    }
  }

  /**
   * @param jsfNode
   */
  protected void removeInFlexibleContainer(Node jsfNode)
  {
    Node parentNode = jsfNode.getParentNode();
    // The child is removed from the JSF model only, and the GE is brought in line by reconverting
    // the parent.
    parentNode.removeChild(jsfNode);
    reconvertMappedNodeOnGE(parentNode);
  }

  /**
   * Remove empty nodes contain {@code focusNode}.
   * 
   * @param focusNode
   */
  protected void removeInNormalContainer(Node focusNode)
  {
    Node parentNode = focusNode.getParentNode();
    String displayStyle = JSObjectOperator.getCSSDisplayValue(focusNode.getParentNode());
    // Elements whose display keeps them visible when empty get a br instead of being removed, so
    // the line stays and can hold the caret.
    if (isBlockDisplay(displayStyle))
    {
      removeNodeAndAddBr(focusNode);
    }
    else if (GEModelQuery.hasNoRealSameLevelNode(parentNode))
    {
      // Recursive: climbs while the parent has no real siblings, until a facet, a flexible
      // container, a block element or a parent with other content stops it.
      removeAllTextInNode(parentNode);
    }
    else
    {
      removeNodeIncludeGEAndSE(parentNode);
    }
  }

  /**
   * Remove {@code focusNode} and add a {@code <br/>} tag to parent of {@code focusNode}
   * 
   * @param focusNode
   */
  protected void removeNodeAndAddBr(Node focusNode)
  {
    Node parentNode = focusNode.getParentNode();
    removeNode(focusNode);
    Node newFocusNode = getController().replaceAllChildrenByBR(parentNode);
    super.setCaretPosition(newFocusNode, 0);
  }

  /**
   * This method will remove the last character of {@code focusNode}. <br/>
   * In case the resulted text value of {@code focusNode} is empty and at least one of its siblings is non empty, remove
   * the {@code focusNode}. <br/>
   * Otherwise, remove all content of parent element of {@code focusNode}.
   * 
   * @param focusNode The end node of removing process.
   */
  protected void removeFinalCharacter(Text focusNode)
  {
    // The text node alone is removed while other non-blank content remains in the parent.
    // Otherwise the empty container is removed.
    if (!TextRemovingQuery.isRemovingLastChildNodeExcludingBlanks(focusNode))
    {
      removeTextNodeInGEAndSE(focusNode);
    }
    else
    {
      removeAllTextInNode(focusNode);
    }
  }

  protected void removeContentInSingleTextSelection()
  {
    JSObject selection = getController().getTextRangeSelection();
    Node focusNode = JSObjectOperator.getFocusNode(selection);
    int anchorOffset = JSObjectOperator.getAnchorOffset(selection);
    int focusOffset = JSObjectOperator.getFocusOffset(selection);

    // A selection made backwards has anchor after focus, so min and max normalise the range.
    int startOffset = Math.min(anchorOffset, focusOffset);
    int endOffset = Math.max(anchorOffset, focusOffset);

    removeTextNodeContent((Text) focusNode, startOffset, endOffset);
  }

  /**
   * @param textNode
   * @param startOffset, include offset
   * @param endOffset, exclude offset
   */
  protected void removeTextNodeContent(Text textNode, int startOffset, int endOffset)
  {
    String beforeRemove = textNode.getNodeValue();
    String afterRemove = StringHelper.deleteChars(beforeRemove, startOffset, endOffset);
    // Three outcomes: the whole node goes, a blank remainder removes only the text node, or only
    // the range is deleted and the caret is moved.
    boolean isRemovingAllContents = GEModelQuery.isRemovingAllTextInNode(textNode, afterRemove);
    if (isRemovingAllContents)
    {
      removeAllTextInNode(textNode);
    }
    else if (StringUtils.isBlank(afterRemove))
    {
      super.removeNodeIncludeGEAndSE(textNode);
    }
    else
    {
      int adjustOffset = getController().removeCharsIncludeGEAndSE(textNode, startOffset,
              endOffset - startOffset);
      int position = startOffset + adjustOffset;
      setCaretPosition(textNode, position);
    }
  }

  /**
   * Process the request for backspace on the focusNode
   * 
   * @param focusNode
   * @param offset
   * @param length
   */
  protected void removeOneCharacterOnFocusTextNode(Text focusNode, int offset, int length)
  {
    if (focusNode != null)
    {
      // Length may be negative: offset 5 with length -1 covers the range 4 to 5.
      int startOffset = Math.min(offset, offset + length);
      int endOffset = Math.max(offset, offset + length);

      String beforeRemove = focusNode.getNodeValue();
      String afterRemove = StringHelper.deleteChars(beforeRemove, startOffset, endOffset);

      // A blank remainder goes through removeFinalCharacter so the emptied node and its containers
      // are handled too.
      if (StringUtils.isBlank(afterRemove))
      {
        removeFinalCharacter(focusNode);
      }
      else
      {
        removeNormalCharacter(focusNode, offset, length);
      }
    }
  }

  /**
   * Process the request for backspace on the focusNode
   * 
   * @param focusNode
   */
  protected void removeEmptyElementAndBrInside(Node focusNode)
  {
    if (!(focusNode instanceof HTMLBodyElement))
    {
      // check to remove parent element
      if (!(focusNode.getParentNode() instanceof HTMLBodyElement)
              && GEModelQuery.hasNoRealSameLevelNode(focusNode))
      {
        removeAllTextInNode(focusNode);
      }
      else
      {
        removeNodeIncludeGEAndSE(focusNode);
      }
    }
  }

  protected void removeTextNodeInGEAndSE(Text focusNode)
  {
    removeNodeIncludeGEAndSE(focusNode);
  }

  /**
   * This method is used for removing first spaces of node
   * 
   * @param node The node
   */
  protected void removeFirstSpaces(Node node)
  {
    // The caret is read before trimming because the node value is rewritten. It is restored
    // shifted by the change in length, e.g. "  abc" with caret 4 becomes "abc" with caret 2.
    JSObject oldSelection = getController().getTextRangeSelection();
    int oldOffset = JSObjectOperator.getFocusOffset(oldSelection);
    Node oldNode = JSObjectOperator.getFocusNode(oldSelection);

    XHTMLModelManager modelManager = getModelManager();
    XHTMLNode mappedNode = modelManager.getXHTMLNodeByHtmlNode(node);
    if (mappedNode != null)
    {
      Text seText = (Text) mappedNode.getJSFNode();
      int oldLength = seText.getLength();
      TextProcessorHelper.removeFirstSpaces(seText);
      // The JSF text is edited first and its value copied to the HTML node so both hold the same
      // text.
      mappedNode.getHTMLNode().setNodeValue(seText.getNodeValue());

      if (oldNode.equals(mappedNode.getHTMLNode()))
      {
        int adjustOffset = seText.getLength() - oldLength;
        JSObjectOperator.setCaretPosition(getController().getWebEngine(), oldNode, oldOffset
                + adjustOffset);
      }
    }
  }

  /**
   * This method is used for encode first spaces of node. In other word, replace all first spaces by &nbsp;
   * 
   * @param node
   */
  protected void encodeFirstSpaces(Node node)
  {
    XHTMLModelManager modelManager = getController().getModelManager();
    XHTMLNode mappedNode = modelManager.getXHTMLNodeByHtmlNode(node);
    if (mappedNode != null)
    {
      Text seText = (Text) mappedNode.getJSFNode();
      TextProcessorHelper.encodeFirstSpaces(seText);
      mappedNode.getHTMLNode().setNodeValue(seText.getNodeValue());
    }
  }

  /**
   * This method is used for encode last spaces of node. In other word, replace all last spaces by &nbsp;
   * 
   * @param node
   */
  protected void encodeLastSpaces(Node node)
  {
    XHTMLModelManager modelManager = getController().getModelManager();
    XHTMLNode mappedNode = modelManager.getXHTMLNodeByHtmlNode(node);
    if (mappedNode != null)
    {
      Text seText = (Text) mappedNode.getJSFNode();
      TextProcessorHelper.encodeLastSpaces(seText);
      mappedNode.getHTMLNode().setNodeValue(seText.getNodeValue());
    }
  }

  protected boolean isBlockDisplay(String displayStyle)
  {
    // True for display values listed as kept when empty.
    return HTMLConstants.CSS_DISPLAY_VALUES_KEEP_WHEN_EMPTY.contains(displayStyle);
  }
}
