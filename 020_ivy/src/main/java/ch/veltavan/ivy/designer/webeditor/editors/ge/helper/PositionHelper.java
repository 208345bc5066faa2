package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;

import netscape.javascript.JSObject;

import org.eclipse.jst.pagedesigner.dom.DOMPosition;
import org.eclipse.jst.pagedesigner.dom.EditModelQuery;
import org.eclipse.jst.pagedesigner.dom.IDOMPosition;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The utility class to get the position conversion between the GE document and the SE's document
 */
public final class PositionHelper {

  private PositionHelper() {
  }

  /**
   * Convert a position on a <b>Text</b> node to the nearest position on its right which is not
   * between two whitespaces
   * 
   * @param node - Text node, must not be null
   * @param offset - position on the text node
   */
  public static IDOMPosition toForwardDOMPosition(Node node, int offset) {
    // Any node that is not Text ignores the offset and always yields offset 0 on that node.
    if (node instanceof Text) {
      return getRightPositionIsNotBetweenWhitespace(node, offset);
    }
    return new DOMPosition(node, 0);
  }

  /**
   * Convert a position on a <b>Text</b> node to the nearest position on its left which is not
   * between two whitespaces
   * 
   * @param node - Text node, must not be null
   * @param offset - position on the text node
   */
  public static IDOMPosition toBackwardDOMPosition(Node node, int offset) {
    if (node instanceof Text) {
      return getLeftPositionIsNotBetweenWhitespace(node, offset);
    }
    return new DOMPosition(node, 0);
  }

  /**
   * Convert a position on the source code of SE document for the corresponding position
   * on the node's text
   * 
   * @param node - node on the SE document
   * @param offset - position on the node source code
   */
  public static IDOMPosition toDOMPosition(IDOMNode node, int offset) {
    // When the source text and the character data are identical, there is no entity or character
    // reference in the node. The position is then a plain shift. For example, a node starting at
    // 100 with offset 104 gives text position 4.
    int start = node.getStartOffset();
    String data = ((CharacterData) node).getData();
    String source = node.getSource();
    if (data.equals(source)) {
      return new DOMPosition(node, offset - start);
    }
    else {
      return toDOMPositionWithDiffSourceAndData(node, offset);
    }
  }

  /**
   * Walks the node's source regions, counting each entity or character reference as a single data
   * character whatever its source length. For source "a&amp;b" starting at 0, offset 6 gives
   * position 2, which is before "b". Any offset inside "&amp;" snaps to position 2, after the
   * reference.
   */
  private static IDOMPosition toDOMPositionWithDiffSourceAndData(IDOMNode node, int offset) {
    IStructuredDocumentRegion currentRegion = node.getFirstStructuredDocumentRegion();
    int countedData = 0;
    for (; currentRegion != null; currentRegion = currentRegion.getNext()) {
      boolean isEntityOrCharReference = "XML_CHAR_REFERENCE".equals(currentRegion.getType())
              || "XML_ENTITY_REFERENCE".equals(currentRegion.getType());
      if (isEntityOrCharReference) {
        // A reference counts only once the offset lies past its start. An offset exactly at its
        // start therefore stays before it.
        if (currentRegion.getStart() < offset) {
          countedData++;
        }
        if (currentRegion.getEnd() >= offset) {
          return new DOMPosition(node, countedData);
        }
      }
      else {
        if (currentRegion.getEnd() >= offset) {
          return new DOMPosition(node, countedData + offset - currentRegion.getStart());
        }
        countedData += currentRegion.getLength();
      }
    }
    // An offset past the last region maps to the end of the counted data.
    return new DOMPosition(node, countedData);
  }

  private static IDOMPosition getLeftPositionIsNotBetweenWhitespace(Node node, int offset) {
    String textData = node.getNodeValue();
    int index = SelectionHelper.getLeftOffsetIsNotBetweenWhitespace(textData, offset);
    return new DOMPosition(node, index);
  }

  private static IDOMPosition getRightPositionIsNotBetweenWhitespace(Node node, int offset) {
    String textData = node.getNodeValue();
    int index = SelectionHelper.getRightOffsetIsNotBetweenWhitespace(textData, offset);
    return new DOMPosition(node, index);
  }

  public static boolean atTheStartOfNode(int offset, Node nodeAtCaret) {
    if (offset == EditModelQuery.getNodeStartIndex(nodeAtCaret)) {
      return true;
    }
    return false;
  }

  /**
   * Both the start of the end tag name and the node end index count as the end of the node.
   */
  public static boolean atTheEndOfNode(int offset, Node target) {
    if (offset == EditModelQuery.getNodeEndNameStartIndex(target)
            || offset == EditModelQuery.getNodeEndIndex(target)) {
      return true;
    }
    return false;
  }

  /**
   * Convert the position on the GE to the position understood on SE document.<br>
   * The container on the GE has different layout from the SE document, thus its Child Node
   * structure is different from its pair on the SE document.<br>
   * This method adapts the difference and gives you the suitable position.
   */
  public static IDOMPosition getSEDropTargetPosition(XHTMLModelManager manager, JSObject container, int offset) {
    // Stays null when the container is not a DOM node or has no SE counterpart.
    IDOMPosition result = null;
    if (container instanceof Node) {
      Node geNode = (Node) container;

      if (geNode.getNodeType() == Node.ELEMENT_NODE) {
        NodeList childNodes = geNode.getChildNodes();

        int childNodeLength = childNodes.getLength();
        // The offset is read as 1-based: offset n picks child n-1. With no children, or an offset
        // beyond the child count, the position falls back to the container's own SE counterpart.
        if (childNodeLength > 0 && childNodeLength >= offset) {
          Node geChild = childNodes.item(offset - 1);
          result = getSEChildDOMPosition(manager, geChild);
        }
        else {
          result = getSENodeDOMPosition(manager, geNode);
        }
      }
      else {
        // For a non-element container, the offset is a character offset and is snapped forward
        // past whitespace runs.
        result = getSETextDOMPosition(manager, geNode, offset);
      }
    }
    return result;
  }

  private static IDOMPosition getSETextDOMPosition(XHTMLModelManager manager, Node geNode, int offset) {
    Node seNode = manager.getJSFNodeByHtmlNode(geNode);
    if (seNode != null) {
      return PositionHelper.toForwardDOMPosition(seNode, offset);
    }
    return null;
  }

  private static IDOMPosition getSENodeDOMPosition(XHTMLModelManager manager, Node geNode) {
    Node seNode = manager.getJSFNodeByHtmlNode(geNode);
    if (seNode != null) {
      // Uses the child count plus one as the offset. A node with 3 children yields offset 4.
      return new DOMPosition(seNode, seNode.getChildNodes().getLength() + 1);
    }
    return null;
  }

  /**
   * Retrieve the DOM position on the SE representing for the given node on the GE
   */
  private static IDOMPosition getSEChildDOMPosition(XHTMLModelManager manager, Node geChild) {
    Node seChild = manager.getJSFNodeByHtmlNode(geChild);
    if (seChild != null) {
      Node seParent = seChild.getParentNode();
      if (seParent != null) {
        NodeList seChildNodes = seParent.getChildNodes();
        for (int i = 0; i < seChildNodes.getLength(); i++) {
          if (seChildNodes.item(i).equals(seChild)) {
            // Offset i + 1 places the position right after the matched SE child.
            return new DOMPosition(seParent, i + 1);
          }
        }
        return null;
      }
    }
    return null;
  }
}
