/*
 * Base for removing a text selection that spans several nodes.
 * removeContentInMultipleTextSelection reads anchor and focus from the browser selection and
 * orders them into start and end by the selection's direction. It removes the mapped nodes
 * strictly between them, then passes the two edge positions to removeAtEgdes, which a subclass
 * implements. The start-side and end-side helpers mirror each other. A partial deletion removes
 * characters, a complete one removes the node or climbs to its container, and a whitespace-only
 * remainder is judged by its neighbour. Before a node is removed, a neighbouring text's boundary
 * spaces are encoded in the JSF text and copied to the HTML text. create returns the delete
 * variant for left-to-right selections and the backspace variant otherwise.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.helper.TextProcessorHelper;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.backspace.BackspaceMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.delete.DeleteMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ListHelper;

import java.util.ArrayList;
import java.util.List;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class RemovingMultipleTextProcessor extends RemovingSingleTextProcessor {
  /**
   * Supplies the direction used to tell which end of the browser selection comes first.
   */
  private MultiTextSelection fSelection;

  public RemovingMultipleTextProcessor(GEController geController, MultiTextSelection selection) {
    super(geController);
    fSelection = selection;
  }

  protected void removeContentInMultipleTextSelection() {
    JSObject textRangeSelection = getController().getTextRangeSelection();
    Node focusNode = JSObjectOperator.getFocusNode(textRangeSelection);
    int focusOffset = JSObjectOperator.getFocusOffset(textRangeSelection);
    Node anchorNode = JSObjectOperator.getAnchorNode(textRangeSelection);
    int anchorOffset = JSObjectOperator.getAnchorOffset(textRangeSelection);

    // A left-to-right selection starts at the anchor. Otherwise the focus comes first in the
    // document and becomes the start, with its offset.
    Node nodeStart = fSelection.isLeftToRight() ? anchorNode : focusNode;
    int nodeStartOffset = fSelection.isLeftToRight() ? anchorOffset : focusOffset;
    Node nodeEnd = fSelection.isLeftToRight() ? focusNode : anchorNode;
    int nodeEndOffset = fSelection.isLeftToRight() ? focusOffset : anchorOffset;

    // The inner nodes go first. nodeStart and nodeEnd are left out of that removal, so the two
    // positions built next still point into existing nodes.
    removeMappedNodesBetween(nodeStart, nodeEnd);
    Position startPosition = new Position(nodeStart, nodeStartOffset);
    Position endPosition = new Position(nodeEnd, nodeEndOffset);
    removeAtEgdes(startPosition, endPosition);
  }

  protected abstract void removeAtEgdes(Position startPosition, Position endPosition);

  /**
   * Three outcomes. If nothing would remain, the whole node goes through removeAllTextInStartNode.
   * If only whitespace remains, its neighbours decide. Otherwise just the characters are removed.
   */
  protected void removeStartTextNodeContent(Text textNode, int startOffset, int endOffset) {
    String beforeRemove = textNode.getNodeValue();
    String afterRemove = StringHelper.deleteChars(beforeRemove, startOffset, endOffset);
    boolean isRemovingAllContents = GEModelQuery.isRemovingAllTextInNode(textNode, afterRemove);
    if (isRemovingAllContents) {
      removeAllTextInStartNode(textNode);
    } else if (StringUtils.isBlank(afterRemove)) {
      handleRemovingStartTextNodeHaveBlankLeft(textNode, startOffset, endOffset, afterRemove);
    } else {
      removeCharsIncludeGEAndSE(textNode, startOffset, endOffset);
    }
  }

  /**
   * Same decision as on the start side, but the removal helpers inspect the following sibling
   * instead of the preceding one.
   */
  protected void removeEndTextNodeContent(Text textNode, int startOffset, int endOffset) {
    String beforeRemove = textNode.getNodeValue();
    String afterRemove = StringHelper.deleteChars(beforeRemove, startOffset, endOffset);
    boolean isRemovingAllContents = GEModelQuery.isRemovingAllTextInNode(textNode, afterRemove);
    if (isRemovingAllContents) {
      removeAllTextInEndNode(textNode);
    } else if (StringUtils.isBlank(afterRemove)) {
      handleRemovingEndTextNodeHaveBlankLeft(textNode, startOffset, endOffset, afterRemove);
    } else {
      removeCharsIncludeGEAndSE(textNode, startOffset, endOffset);
    }
  }

  /**
   * An HTML node with no JSF mapping is ignored. Inside a flexible container the JSF node is
   * removed as a unit; otherwise the container's display style decides.
   */
  protected void removeAllTextInStartNode(Node focusNode) {
    XHTMLModelManager modelManager = getModelManager();
    Node jsfNode = modelManager.getJSFNodeByHtmlNode(focusNode);
    if (jsfNode == null) {
      return;
    }

    if (SEModelQuery.isFlexibleContainer(jsfNode.getParentNode())) {
      removeInFlexibleContainer(jsfNode);
    }
    else {
      removeInStartNormalContainer(focusNode);
    }
  }

  protected void removeAllTextInEndNode(Node focusNode) {
    XHTMLModelManager modelManager = getModelManager();
    Node jsfNode = modelManager.getJSFNodeByHtmlNode(focusNode);
    if (jsfNode == null) {
      return;
    }

    if (SEModelQuery.isFlexibleContainer(jsfNode.getParentNode())) {
      removeInFlexibleContainer(jsfNode);
    }
    else {
      removeInEndNormalContainer(focusNode);
    }
  }

  /**
   * A block-displayed parent gets the node replaced by a br. For an inline parent with no other
   * real sibling, the method recurses with that parent as if it were fully emptied. This climbs
   * through nested inline wrappers until it reaches a block parent or a parent that has siblings,
   * which is then removed.
   */
  protected void removeInStartNormalContainer(Node focusNode) {
    Node parentNode = focusNode.getParentNode();
    String displayStyle = JSObjectOperator.getCSSDisplayValue(focusNode.getParentNode());
    if (isBlockDisplay(displayStyle)) {
      removeStartNodeWithBlockDisplay(focusNode);
    } else {
      if (GEModelQuery.hasNoRealSameLevelNode(parentNode)) {
        removeAllTextInStartNode(parentNode);
      } else {
        removeStartNodeIncludeGEAndSE(parentNode);
      }
    }
  }

  /**
   * End-side mirror of removeInStartNormalContainer, recursing through removeAllTextInEndNode.
   */
  protected void removeInEndNormalContainer(Node focusNode) {
    Node parentNode = focusNode.getParentNode();
    String displayStyle = JSObjectOperator.getCSSDisplayValue(focusNode.getParentNode());
    if (isBlockDisplay(displayStyle)) {
      removeEndNodeWithBlockDisplay(focusNode);
    } else {
      if (GEModelQuery.hasNoRealSameLevelNode(parentNode)) {
        removeAllTextInEndNode(parentNode);
      } else {
        removeEndNodeIncludeGEAndSE(parentNode);
      }
    }
  }

  /**
   * Separate start and end hooks so subclasses can treat the two edges differently; both default
   * to removeNodeAndAddBr.
   */
  protected void removeStartNodeWithBlockDisplay(Node focusNode) {
    removeNodeAndAddBr(focusNode);
  }

  protected void removeEndNodeWithBlockDisplay(Node focusNode) {
    removeNodeAndAddBr(focusNode);
  }

  /**
   * Only the first adjacent pair of Text children is merged, and only when their JSF counterparts
   * are also adjacent siblings. mergeWithCaret keeps the caret across the merge.
   */
  protected void mergeTwoNeighborTextChildren(Node parentNode) {
    if (parentNode != null) {
      List<Text> neighborTexts = getTwoNeighborTextChildren(parentNode);
      if (areNeighborTextsInSE(neighborTexts)) {
        TextProcessorHelper.mergeWithCaret(neighborTexts.get(0), neighborTexts.get(1), getController());
      }
    }
  }

  /**
   * Fewer or more than two texts, or either text without a JSF mapping, means no merge.
   */
  private boolean areNeighborTextsInSE(List<Text> textNodes) {
    if (textNodes == null || textNodes.size() != 2) {
      return false;
    } else {
      Node firstJsfText = getModelManager().getJSFNodeByHtmlNode(textNodes.get(0));
      Node secondJsfText = getModelManager().getJSFNodeByHtmlNode(textNodes.get(1));

      if (firstJsfText == null || secondJsfText == null) {
        return false;
      } else {
        if (firstJsfText.getNextSibling() == secondJsfText) {
          return true;
        } else {
          return false;
        }
      }
    }
  }

  /**
   * The caret position comes from the previous non-empty sibling and is computed before the
   * removal. A preceding text with visible content always has its trailing spaces encoded. A
   * whitespace-only preceding text is encoded only when the node before it is on the same line as
   * the removed node. The preceding text must have an XHTML mapping.
   */
  protected void removeStartNodeIncludeGEAndSE(Node focusNode) {
    Node prevNode = DOMHelper.getPreviousSiblingNotEmpty(focusNode);
    Node parentNode = focusNode.getParentNode();
    int position = DOMHelper.getNodePosition(prevNode, parentNode);
    Node prevSibling = focusNode.getPreviousSibling();
    if (prevSibling instanceof Text) {
      XHTMLNode xhtmlNode = getController().getModelManager().getXHTMLNodeByHtmlNode(prevSibling);
      String textValue = TextProcessorHelper.getTextValue((Text) xhtmlNode.getJSFNode());
      boolean endedWithSpace = StringHelper.isEndedWithSpace(textValue);
      if (endedWithSpace) {
        if (StringUtils.isNotBlank(textValue)) {
          encodeLastSpaces(xhtmlNode);
        } else {
          if (prevSibling.getPreviousSibling() != null) {
            AdjacentValidator validator = new AdjacentValidator(focusNode, prevSibling.getPreviousSibling());
            if (validator.isSameLine()) {
              encodeLastSpaces(xhtmlNode);
            }
          }
        }
      }
    }
    getController().removeNodeIncludeGEAndSE(focusNode);
    setCaretPosition(parentNode, position);
  }

  /**
   * Mirrors removeStartNodeIncludeGEAndSE for the following text's leading spaces. The caret
   * position still comes from the previous non-empty sibling.
   */
  protected void removeEndNodeIncludeGEAndSE(Node focusNode) {
    Node prevNode = DOMHelper.getPreviousSiblingNotEmpty(focusNode);
    Node parentNode = focusNode.getParentNode();
    int position = DOMHelper.getNodePosition(prevNode, parentNode);
    Node nextSibling = focusNode.getNextSibling();
    if (nextSibling instanceof Text) {
      XHTMLNode xhtmlNode = getController().getModelManager().getXHTMLNodeByHtmlNode(nextSibling);
      String textValue = TextProcessorHelper.getTextValue((Text) xhtmlNode.getJSFNode());
      boolean startedWithSpace = StringHelper.isStartedWithSpace(textValue);
      if (startedWithSpace) {
        if (StringUtils.isNotBlank(textValue)) {
          encodeFirstSpaces(xhtmlNode);
        } else {
          if (nextSibling.getNextSibling() != null) {
            AdjacentValidator validator = new AdjacentValidator(focusNode, nextSibling.getNextSibling());
            if (validator.isSameLine()) {
              encodeFirstSpaces(xhtmlNode);
            }
          }
        }
      }
    }
    getController().removeNodeIncludeGEAndSE(focusNode);
    setCaretPosition(parentNode, position);
  }

  /**
   * The encoding is applied to the JSF text, and the HTML text is then overwritten with it so both
   * models show the same value.
   */
  private void encodeLastSpaces(XHTMLNode xhtmlNode) {
    TextProcessorHelper.encodeLastSpaces((Text) xhtmlNode.getJSFNode());
    // refresh dom node
    xhtmlNode.getHTMLNode().setNodeValue(xhtmlNode.getJSFNode().getNodeValue());
  }

  private void encodeFirstSpaces(XHTMLNode xhtmlNode) {
    TextProcessorHelper.encodeFirstSpaces((Text) xhtmlNode.getJSFNode());
    // refresh dom node
    xhtmlNode.getHTMLNode().setNodeValue(xhtmlNode.getJSFNode().getNodeValue());
  }

  /**
   * The length is endOffset minus startOffset. For example, start 2 and end 5 removes 3 characters
   * and leaves the caret at 2. A length of zero or less removes nothing but still places the caret
   * at startOffset.
   */
  private void removeCharsIncludeGEAndSE(Text textNode, int startOffset, int endOffset) {
    int adjustOffset = 0;
    int length = endOffset - startOffset;
    if (length > 0) {
      getController().removeCharsIncludeGEAndSE(textNode, startOffset, length);
    }
    int position = startOffset + adjustOffset;
    setCaretPosition(textNode, position);
  }

  /**
   * An empty remainder removes the whole node. A whitespace-only remainder also removes the node
   * when the previous non-blank related node is on another line or its JSF text already ends in a
   * space. Otherwise only the characters go, and the leftover whitespace keeps the words apart.
   * That JSF lookup must succeed whenever a previous node is found.
   */
  private void handleRemovingStartTextNodeHaveBlankLeft(Text textNode, int startOffset, int endOffset, String afterRemove) {
    if (StringUtils.isEmpty(afterRemove)) {
      removeStartNodeIncludeGEAndSE(textNode);
    } else {
      Node prevNode = TextProcessorHelper.findPreviousNoBlankRelatedNode(textNode);
      if (prevNode != null) {
        AdjacentValidator validator = new AdjacentValidator(prevNode, textNode);
        Node sePrev = getController().getModelManager().getJSFNodeByHtmlNode(prevNode);
        if (!validator.isSameLine() || StringHelper.isEndedWithSpace(sePrev.getNodeValue())) {
          removeStartNodeIncludeGEAndSE(textNode);
          return;
        }
      }
      removeCharsIncludeGEAndSE(textNode, startOffset, endOffset);
    }
  }

  /**
   * Mirror of the start case, using the next non-blank related node and whether its JSF text
   * starts with a space.
   */
  private void handleRemovingEndTextNodeHaveBlankLeft(Text textNode, int startOffset, int endOffset, String afterRemove) {
    if (StringUtils.isEmpty(afterRemove)) {
      removeEndNodeIncludeGEAndSE(textNode);
    } else {
      Node nextNode = TextProcessorHelper.findNextNoBlankRelatedNode(textNode);
      if (nextNode != null) {
        AdjacentValidator validator = new AdjacentValidator(textNode, nextNode);
        Node seNext = getController().getModelManager().getJSFNodeByHtmlNode(nextNode);
        if (!validator.isSameLine() || StringHelper.isStartedWithSpace(seNext.getNodeValue())) {
          removeEndNodeIncludeGEAndSE(textNode);
          return;
        }
      }
      removeCharsIncludeGEAndSE(textNode, startOffset, endOffset);
    }
  }

  /**
   * Returns the first pair of adjacent Text children, or an empty list when there are fewer than
   * two children or no such pair.
   */
  private List<Text> getTwoNeighborTextChildren(Node parentNode) {
    List<Text> result = new ArrayList<>(2);
    NodeList children = parentNode.getChildNodes();
    if (children == null || children.getLength() <= 1) {
      return result;
    }

    for (int index = 1; index < children.getLength(); index++) {
      Node prevNode = children.item(index - 1);
      Node currentNode = children.item(index);
      if (prevNode instanceof Text && currentNode instanceof Text) {
        result.add((Text) prevNode);
        result.add((Text) currentNode);
        return result;
      }
    }
    return result;
  }

  /**
   * Unmapped nodes and prohibited nodes are left in place.
   */
  private void removeMappedNodesBetween(Node nodeStart, Node nodeEnd) {
    List<Node> nodesToBeRemoved = getNodesToBeRemovedBetween(nodeStart, nodeEnd);
    for (Node node : nodesToBeRemoved) {
      if (DOMHelper.isNodeMapped(node) && !GEModelQuery.isProhibited(node)) {
        getController().removeNodeIncludeGEAndSE(node);
      }
    }
  }

  /**
   * Starts from all descendants of the common ancestor. It drops everything before nodeStart and
   * nodeStart itself, and everything after nodeEnd. It also drops nodeEnd's ancestors, since
   * removing one would take nodeEnd and its surviving text with it, and finally drops nodeEnd.
   */
  private List<Node> getNodesToBeRemovedBetween(Node nodeStart, Node nodeEnd) {
    Node commonAncestor = EditModelQuery.getInstance().getCommonAncestor(nodeStart, nodeEnd);
    List<Node> descendantNodes = DOMHelper.getDescendant(commonAncestor);
    descendantNodes.removeAll(ListHelper.getElementsBefore(descendantNodes, nodeStart));
    descendantNodes.remove(nodeStart);
    descendantNodes.removeAll(ListHelper.getElementsAfter(descendantNodes, nodeEnd));
    descendantNodes.removeAll(DOMHelper.getAncestors(nodeEnd));
    descendantNodes.remove(nodeEnd);
    return descendantNodes;
  }

  /**
   * Factory to create processor to remove multi component at edges
   */
  public static RemovingMultipleTextProcessor create(GEController controller, MultiTextSelection selection) {
    // The selection direction alone picks the subclass.
    if (selection.isLeftToRight()) {
      return new DeleteMultipleTextProcessor(controller, selection);
    } else {
      return new BackspaceMultipleTextProcessor(controller, selection);
    }
  }

  /**
   * Holds a container and an offset; both are fixed once constructed.
   */
  protected class Position {
    private Node fContainer;
    private int fOffset;

    public Position(Node container, int offset) {
      fContainer = container;
      fOffset = offset;
    }

    public Node getContainer() {
      return fContainer;
    }

    public int getOffset() {
      return fOffset;
    }
  }

}
