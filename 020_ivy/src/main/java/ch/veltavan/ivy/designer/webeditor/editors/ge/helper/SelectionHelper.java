package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import java.util.Arrays;
import java.util.List;

import javafx.scene.web.WebEngine;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.dom.EditValidateUtil;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.jst.pagedesigner.utils.HTMLUtil;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The util class to get the selection and position conversion between the GE document and the SE's document
 */
@SuppressWarnings("restriction")
public final class SelectionHelper {

  private static final String CLASS_WIDGET_CONTENT = "ui-widget-content";
  /**
   * Entries are lower case because isSelectableElement lowercases the tag name before the lookup.
   */
  private static final List<String> SELECTABLE_ELEMENT = Arrays.asList(new String[] {"input", "select",
          "img", "textarea", "button", "hr", "video", "audio","figure","progress", "meter"});

  private SelectionHelper() {
  }

  /**
   * @param text
   * @param currentOffset
   * @return the nearest position on the left of the current position, which is not between two
   *         whitespaces
   */
  public static int getLeftOffsetIsNotBetweenWhitespace(String text, int currentOffset) {
    if (StringUtils.isEmpty(text)) {
      return 0;
    }

    char[] characters = text.toCharArray();
    int start = currentOffset;
    // At or past the end, the end itself is returned unless the text ends in whitespace. In that
    // case the scan starts on the last character.
    if (currentOffset >= text.length()) {
      if (!HTMLUtil.isHTMLWhitespace(characters[text.length() - 1])) {
        return text.length();
      }
      else {
        start = text.length() - 1;
      }
    }
    // Walks left while the caret sits between two whitespace characters. For "a   b" at offset 3
    // it returns 1. A negative offset skips the loop and returns 0.
    for (int caret = start; caret > 0; caret--) {
      if (!isInBetweenTwoSpace(characters, caret)) {
        return caret;
      }
    }
    return 0;
  }

  /**
   * @param text
   * @param currentOffset
   * @return the nearest position on the right of the current position, which is not between two
   *         whitespaces
   */
  public static int getRightOffsetIsNotBetweenWhitespace(String text, int currentOffset) {
    if (StringUtils.isEmpty(text)) {
      return 0;
    }

    char[] characters = text.toCharArray();
    int start = currentOffset;

    // Offset 0 is kept unless the text starts with whitespace. In that case the scan starts at 1,
    // since isInBetweenTwoSpace reads index i - 1.
    if (currentOffset <= 0) {
      if (!HTMLUtil.isHTMLWhitespace(characters[0])) {
        return 0;
      }
      else {
        start = 1;
      }
    }

    // For "a   b" at offset 2 this returns 4. If only a whitespace run remains, the text length is
    // returned.
    for (int carret = start; carret < characters.length; carret++) {
      if (!isInBetweenTwoSpace(characters, carret)) {
        return carret;
      }
    }
    return text.length();
  }

  public static int getValidOffset(String data, int offset) {
    if (StringUtils.isEmpty(data)) {
      return 0;
    }

    // Clamps the offset to [0, length]. For example, -3 gives 0, and 9 on "hello" gives 5.
    return offset < 0 ? 0 : (offset > data.length() ? data.length() : offset);
  }

  public static boolean isLeftToRight(Node startNode, Node endNode) {
    int start = EditModelQuery.getNodeStartIndex(startNode);
    int end = EditModelQuery.getNodeStartIndex(endNode);

    // Equal start indexes count as not left to right.
    if (start < end) {
      return true;
    }
    return false;
  }

  /**
   * Requires 1 <= i < characters.length because the previous character is read.
   */
  private static boolean isInBetweenTwoSpace(char[] characters, int i) {
    if (HTMLUtil.isHTMLWhitespace(characters[i]) && HTMLUtil.isHTMLWhitespace(characters[i - 1])) {
      return true;
    }

    return false;
  }

  public static Element getChildrenContainer(Element convertedElement) {
    NodeList divNodes = convertedElement.getElementsByTagName("div");
    // Picks the first descendant div, in document order, whose class attribute contains the
    // widget-content text as a substring. Falls back to the element itself.
    for (int i = 0; i < divNodes.getLength(); i++) {
      Element div = (Element) divNodes.item(i);
      String attrClass = div.getAttribute("class");
      if (attrClass != null && attrClass.contains(CLASS_WIDGET_CONTENT)) {
        return div;
      }
    }

    return convertedElement;
  }

  public static int getIndexPosition(IDOMPosition position) {
    // An invalid position maps to source offset 0.
    if (!EditValidateUtil.validPosition(position)) {
      return 0;
    }

    if (position.isText()) {
      return getIndexPositionOfText(position);
    }
    else {
      // For a position between nodes, preference goes to the end of the previous sibling, then the
      // start of the next sibling, then the start of the container's start tag region, and last
      // the container end.
      IDOMNode previous = (IDOMNode) position.getPreviousSiblingNode();
      if (previous != null) {
        return previous.getEndOffset();
      }

      IDOMNode next = (IDOMNode) position.getNextSiblingNode();
      if (next != null) {
        return next.getStartOffset();
      }

      IDOMNode container = (IDOMNode) position.getContainerNode();
      IStructuredDocumentRegion region = container.getStartStructuredDocumentRegion();
      if (region != null) {
        return region.getStart();
      }
      return container.getEndOffset();
    }
  }

  /**
   * Check where the selection is on the same text region.<br>
   * Multiple text regions, which are divided by the image tag, will be verified as not
   * on the same region.
   * 
   * @param model
   * @param selection
   */
  public static boolean isSelectOnSameTextRegion(IStructuredModel model, ITextSelection selection) {
    // The selection counts as text only when it is also a structured selection whose first element
    // is a TextImpl. Otherwise the result is always false.
    boolean isSelectionText = false;
    if (selection instanceof IStructuredSelection) {
      isSelectionText = ((IStructuredSelection) selection).getFirstElement() instanceof TextImpl;
    }

    int offset = selection.getOffset();
    int length = selection.getLength();
    if (length == 0) {
      return isSelectionText;
    }

    IndexedRegion startRegion = model.getIndexedRegion(offset);
    // offset + length - 1 is the last selected character, so a selection ending right at a region
    // boundary stays in one region.
    IndexedRegion endRegion = model.getIndexedRegion(offset + length - 1);
    if (startRegion != null) {
      if ((startRegion).equals(endRegion)) {
        return isSelectionText;
      }
    }
    return false;
  }

  /**
   * Converts a selection on the SE document's source code to a selection on the text of the node
   * at the given offset
   * 
   * @param model
   * @param offset
   * @param length
   * @return TextSelection
   */
  public static TextSelection convertToGETextSelection(IStructuredModel model, int offset, int length) {
    int lengthOnGE = length;
    // Both ends are converted against the node at the start offset, which must be a character data
    // node. For source "a&amp;b" with offset 1 and length 5, the result is TextSelection(1, 1).
    IndexedRegion region = model.getIndexedRegion(offset);
    IDOMNode node = (IDOMNode) region;
    IDOMPosition firstPosition = PositionHelper.toDOMPosition(node, offset);
    IDOMPosition secondPosition = PositionHelper.toDOMPosition(node, offset + length);
    lengthOnGE = secondPosition.getOffset() - firstPosition.getOffset();

    return new TextSelection(firstPosition.getOffset(), lengthOnGE);
  }

  /**
   * Select the text of the given node on the GE.
   * 
   * @param webEngine - engine of the GE
   * @param selection - selection on the node's text
   * @param targetNode - node on GE to select the text in
   */
  public static void selectTextOnGE(WebEngine webEngine, TextSelection selection, Node targetNode) {
    if (targetNode != null) {
      int startOffset = selection.getOffset();
      int endOffset = startOffset + selection.getLength();

      VisibilityHelper.view(targetNode);
      JSObjectOperator.setRangeSelection(webEngine, targetNode, startOffset, endOffset);
    }
  }

  private static int getIndexPositionOfText(IDOMPosition position) {
    IDOMNode container = (IDOMNode) position.getContainerNode();
    String text = ((CharacterData) container).getData();
    String source = container.getSource();
    boolean noEntityReference = text.length() == source.length();
    if (noEntityReference) {
      return container.getStartOffset() + position.getOffset();
    }
    else {
      IStructuredDocumentRegion region = container.getFirstStructuredDocumentRegion();
      // The offset is made relative to the start of the node's first region.
      int offset = position.getOffset() + container.getStartOffset() - region.getStartOffset();

      int counted = 0;
      for (; region != null && counted < offset; region = region.getNext()) {
        if ("XML_CHAR_REFERENCE".equals(region.getType())
                || "XML_ENTITY_REFERENCE".equals(region.getType())) {
          // A reference consumes one text character and maps to the end of its source. For
          // "a&amp;b", text position 2 gives source offset 6.
          if (++counted >= offset) {
            return region.getEndOffset();
          }
        }
        else {
          int length = region.getLength();
          if (counted + length >= offset) {
            return region.getStartOffset() + offset - counted;
          }
          counted += length;
        }
      }
      // Reached only when the regions run out before the offset. The plain shift is then used.
      return container.getStartOffset() + position.getOffset();
    }
  }

  /**
   * @param tagName
   * @return true if the tag is one of the selectable elements.
   */
  public static boolean isSelectableElement(String tagName) {
    return SELECTABLE_ELEMENT.contains(StringUtils.lowerCase(tagName));
  }
}
