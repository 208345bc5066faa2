/*
 * Handles the Enter key in the graphical editor by inserting line breaks through the controller
 * instead of letting the browser do it. A multi-text selection is removed first, and the browser
 * selection is read only afterwards. The focus node then picks the path: a text node goes through
 * the anchor/focus checks and may have a range cut out or be split, an empty element gets two br
 * elements, and an element with children gets a br before the child at the caret offset. Each path
 * moves the caret with JSObjectOperator.setCaretPosition, and super.handle() then prevents the
 * default action.
 */
package ch.veltavan.ivy.designer.webeditor.editors.handler;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.GEModelQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.providers.selection.MultiTextSelection;
import ch.veltavan.ivy.designer.webeditor.editors.processors.remove.RemovingMultipleTextProcessor;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLTableCellElement;

public class EnterActionHandler extends FullPreventHandler {

  private GEController fGEController;

  public EnterActionHandler(GEController geController, Event eventObject) {
    super(eventObject);
    fGEController = geController;
  }

  @Override
  public void handle() {
    ISelection selection = fGEController.getSelectionProvider().getSelection();
    if (selection instanceof MultiTextSelection) {
      RemovingMultipleTextProcessor.create(fGEController, (MultiTextSelection) selection).process();
    }

    JSObject selectionObject = fGEController.getTextRangeSelection();
    Node focusNode = JSObjectOperator.getFocusNode(selectionObject);

    // Returning here skips super.handle(), so inside a table cell the default Enter behaviour is
    // not prevented.
    if (focusNode instanceof HTMLTableCellElement) {
      return;
    }

    if (focusNode instanceof Text) {
      Element mappedParent = DOMHelper.getMappedAncestorElement(focusNode);
      String localName = mappedParent.getAttribute("jsf-local-name");
      // Text whose mapped ancestor has jsf-local-name panel or panelGrid (any case) gets no break,
      // but the default action is still prevented below.
      if (!"panel".equalsIgnoreCase(localName) && !"panelGrid".equalsIgnoreCase(localName)) {
        enterNewLineInGEText();
      }
    } else if (focusNode instanceof Element) {
      boolean hasNoChildElement = focusNode instanceof Element && focusNode.getFirstChild() == null;
      if (hasNoChildElement) {
        Node newFocusCNode = fGEController.appendTwoBrElementIncludeGEAndSE(focusNode);
        JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), newFocusCNode, 0);
      } else {
        // On an element, the focus offset counts child nodes. When it equals the child count,
        // item() returns null, and nothing is inserted for a null or text child.
        int focusOffset = JSObjectOperator.getFocusOffset(selectionObject);
        Node selectedNode = focusNode.getChildNodes().item(focusOffset);
        if (selectedNode instanceof Element) {
          enterNewLineInGEElement((Element) selectedNode);
        }
      }
    }
    super.handle();
  }

  /**
   * Chooses where the break goes from the caret offset. For "abc" at offset 0 a br goes before the
   * node. At offset 3 with no following node, two brs follow it. At offset 3 with a following
   * node, the middle-of-text path puts a br before that node.
   */
  private void enterNewLineInGEText(Text geNode, int focusOffset) {
    String text = geNode.getTextContent();
    Node nextNode = getNextNotEmptyNode(geNode);
    Node focusNode = null;
    if (focusOffset <= 0) {
      fGEController.insertBrBeforeIncludeGEAndSE(geNode);
      focusNode = geNode;
    } else if (focusOffset >= text.length()) {
      if (nextNode == null) {
        focusNode = enterAtTheEndOfTextNode(geNode);
      } else {
        focusNode = enterNewLineInGeInMiddleOfText(geNode, focusOffset);
      }
    } else {
      focusNode = enterNewLineInGeInMiddleOfText(geNode, focusOffset);
    }

    if (focusNode != null) {
      JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), focusNode, 0);
    }
  }

  /**
   * Inserts one br after the text, or after its enclosing anchor so the break falls outside the
   * link, then a second br after the first. Returns the second br as the caret target.
   */
  private Node enterAtTheEndOfTextNode(Text geNode) {
    Node focusNode = null;
    Node parentNode = geNode.getParentNode();
    if ((parentNode instanceof HTMLAnchorElement)) {
      focusNode = fGEController.insertBrAfterIncludeGEAndSE(parentNode);
    } else {
      focusNode = fGEController.insertBrAfterIncludeGEAndSE(geNode);
    }
    focusNode = fGEController.insertBrAfterIncludeGEAndSE(focusNode);
    return focusNode;
  }

  /**
   * For "hello world" at offset 5 neither half is whitespace, so the node is split after "hello".
   * A whitespace-only prefix puts the br before the node. A whitespace-only or empty suffix
   * (isWhitespace("") is true) breaks after the node or before its next non-empty node. Returns
   * null when the split yields no node.
   */
  private Node enterNewLineInGeInMiddleOfText(Text geNode, int baseOffset) {
    String geText = geNode.getTextContent();
    String subText1 = geText.substring(0, baseOffset);
    String subText2 = geText.substring(baseOffset);
    Node nextNode = getNextNotEmptyNode(geNode);

    if (StringUtils.isWhitespace(subText1)) {
      fGEController.insertBrBeforeIncludeGEAndSE(geNode);
      return geNode;
    } else if(StringUtils.isWhitespace(subText2)) {
      if(nextNode == null) {
        return enterAtTheEndOfTextNode(geNode);
      } else {
        fGEController.insertBrBeforeIncludeGEAndSE(nextNode);
        return nextNode;
      }
    } else {
      Node editNode = fGEController.addBrAtMiddleOfText(geNode, subText1);
      if(editNode == null) {
        return null;
      }
      return geNode;
    }
  }

  private void enterNewLineInGEElement(Element geNode) {
    fGEController.insertBrBeforeIncludeGEAndSE(geNode);
    JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), geNode, 0);
  }

  /**
   * Acts only when both anchor and focus are text nodes. A collapsed caret is split. A range
   * within one node is cut and then split. Across nodes, when the anchor sits at the end of its
   * text, the focus node is cut from 0 to the focus offset. Any other selection inserts nothing.
   */
  private void enterNewLineInGEText() {
    JSObject jsObject = fGEController.getTextRangeSelection();
    Node anchorNode = JSObjectOperator.getAnchorNode(jsObject);
    int anchorOffset = JSObjectOperator.getAnchorOffset(jsObject);
    Node focusNode = JSObjectOperator.getFocusNode(jsObject);
    int focusOffset = JSObjectOperator.getFocusOffset(jsObject);

    // checking results
    int anchorTextLength = anchorNode.getTextContent().length();
    int focusTextLength = focusNode.getTextContent().length();

    boolean anchorNodeIsTextNode = anchorNode instanceof Text;
    boolean focusNodeIsTextNode = focusNode instanceof Text;
    boolean anchorNodeAndFocusNodeAreTheSame = anchorNode.equals(focusNode);
    boolean anchorOffsetIsEndOfAnchorNodeText = (anchorOffset == anchorTextLength);
    boolean focusNodeAndAnchorNodeAreTextNodes = focusNodeIsTextNode
        & anchorNodeIsTextNode;
    boolean anchorOffsetWithinFocusNodeLength = anchorOffset >= 0 && anchorOffset <= focusTextLength;
    if (!focusNodeAndAnchorNodeAreTextNodes) {
    } else if (anchorNodeAndFocusNodeAreTheSame
        && anchorOffset == focusOffset) {
      enterNewLineInGEText((Text) focusNode, focusOffset);
    } else if (anchorNodeAndFocusNodeAreTheSame
        && anchorOffsetWithinFocusNodeLength) {
      selectTextAndEnterInGE((Text) focusNode, focusOffset, anchorOffset);
    } else if (!anchorNodeAndFocusNodeAreTheSame
        && anchorOffsetIsEndOfAnchorNodeText) {
      selectTextAndEnterInGE((Text) focusNode, 0, focusOffset);
    }
  }

  /**
   * Looks for the next non-empty sibling. Failing that, when the text sits directly in an anchor,
   * it uses the anchor's next non-empty sibling, so a link's end counts as the text's end.
   */
  private Node getNextNotEmptyNode(Text geNode) {
    if (geNode == null)
      return null;

    Node nextNode = null;
    nextNode = DOMHelper.getNextSiblingNotEmpty(geNode);
    if (nextNode != null) {
      return nextNode;
    }
    Node parentNode = geNode.getParentNode();
    if ((parentNode instanceof HTMLAnchorElement)) {
      nextNode = DOMHelper.getNextSiblingNotEmpty(parentNode);
    }
    return nextNode;
  }

  /**
   * Simulates the deletion first. For "abcdef" with offsets 4 and 1 the remainder is "aef", which
   * keeps text, so the partial path runs. A remainder the model query reports as removing
   * everything goes to the full-text path. A whitespace-only remainder removes the node instead.
   */
  private void selectTextAndEnterInGE(Text focusNode, int focusOffset, int anchorOffset) {
    int startIndex = Math.min(anchorOffset, focusOffset);
    int endIndex = Math.max(anchorOffset, focusOffset);
    String textOnNode = focusNode.getTextContent();
    StringBuilder stringBuilder = new StringBuilder(textOnNode);
    String textOnNodeAfterEnter = stringBuilder.replace(startIndex, endIndex, "").toString();
    boolean isRemovingAllContents = GEModelQuery.isRemovingAllTextInNode(focusNode, textOnNodeAfterEnter);
    if (isRemovingAllContents) {
      selectFullTextAndEnterInGE(focusNode);
    } else if (StringUtils.isWhitespace(textOnNodeAfterEnter)) {
      removeNodeWhenEnteringIncludeGEAndSE(focusNode);
    } else {
      selectPartOfTextAndEnterInGE(focusNode, focusOffset, anchorOffset);
    }
  }

  /**
   * Deletes the range through the controller, then places the caret at the range start. Unlike
   * getNextNotEmptyNode, the sibling check here does not look past an enclosing anchor.
   */
  private void selectPartOfTextAndEnterInGE(Text geNode, int focusOffset,
                                            int anchorOffset) {
    int startIndex = Math.min(anchorOffset, focusOffset);
    int endIndex = Math.max(anchorOffset, focusOffset);
    String text = geNode.getTextContent();
    String beginText = text.substring(0, startIndex);
    String endText = text.substring(endIndex, text.length());

    fGEController.replaceCharsIncludeGEAndSE(geNode, anchorOffset, focusOffset - anchorOffset, "");
    JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), geNode, startIndex);

    Node nextNode = DOMHelper.getNextSiblingNotEmpty(geNode);
    if (StringUtils.isWhitespace(endText) && nextNode == null) {
      Node focusNode = enterAtTheEndOfTextNode(geNode);
      if (focusNode != null) {
        JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), focusNode, 0);
      }
    } else {
      // beginText.length() equals startIndex, so the split happens where the deleted range began.
      enterNewLineInGEText(geNode, beginText.length());
    }
  }

  /**
   * Walks up the tree. A parent whose CSS display is in the keep-when-empty set keeps its place,
   * and the node is replaced by two brs. A parent with no real same-level node is handled the same
   * way one level higher. Otherwise the parent itself is removed.
   */
  public void selectFullTextAndEnterInGE(Node geNode) {
    Node parentNode = geNode.getParentNode();

    String display = JSObjectOperator.getCSSDisplayValue(geNode.getParentNode());
    if (HTMLConstants.CSS_DISPLAY_VALUES_KEEP_WHEN_EMPTY.contains(display)) {
      Node newFocusNode = fGEController.removeNodeAndAddTwoBrIncludeGEAndSE(geNode);
      JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), newFocusNode, 0);
    } else {
      if (GEModelQuery.hasNoRealSameLevelNode(parentNode)) {
        this.selectFullTextAndEnterInGE(parentNode);
      } else {
        removeNodeWhenEnteringIncludeGEAndSE(parentNode);
      }
    }
  }

  /**
   * Neighbours and parent are captured before removal so the caret can be placed relative to them
   * afterwards.
   */
  private void removeNodeWhenEnteringIncludeGEAndSE(Node node) {
    Node nextNode = DOMHelper.getNextSiblingNotEmpty(node);
    Node prevNode = DOMHelper.getPreviousSiblingNotEmpty(node);
    Node parentNode = node.getParentNode();

    fGEController.removeNodeIncludeGEAndSE(node);
    Node newFocusNode = null;
    // A neighbour counts as empty when it is absent or is text that is blank after tabs and line
    // terminators are cleaned and the result is trimmed.
    boolean nextNodeIsEmptyOrNull = ((nextNode instanceof Text) &&
            StringHelper.cleanTabAndLineTerminator(nextNode.getNodeValue()).trim().isEmpty()) ||
            nextNode == null;

    boolean prevNodeIsEmptyOrNull = ((prevNode instanceof Text) &&
            StringHelper.cleanTabAndLineTerminator(prevNode.getNodeValue()).trim().isEmpty()) ||
            prevNode == null;

    // A real next node gets a br before it and takes the caret. Otherwise a previous text node
    // gets two trailing brs, and any other previous node gets two brs after it. With no real
    // neighbours the caret falls back to the parent.
    if (!nextNodeIsEmptyOrNull) {
      fGEController.insertBrBeforeIncludeGEAndSE(nextNode);
      newFocusNode = nextNode;
    } else if (!prevNodeIsEmptyOrNull && prevNode instanceof Text) {
      newFocusNode = enterAtTheEndOfTextNode((Text) prevNode);
    } else if (!prevNodeIsEmptyOrNull) {
      Node firstBr = fGEController.insertBrAfterIncludeGEAndSE(prevNode);
      newFocusNode = fGEController.insertBrAfterIncludeGEAndSE(firstBr);
    } else {
      newFocusNode = parentNode;
    }
    if (newFocusNode != null) {
      JSObjectOperator.setCaretPosition(fGEController.getWebEngine(), newFocusNode, 0);
    }
  }
}
