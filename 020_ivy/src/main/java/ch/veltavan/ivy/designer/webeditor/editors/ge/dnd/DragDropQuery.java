/*
 * Static checks for drag-and-drop in the graphical editor: whether a dragged model node may be
 * moved, and which object is currently being dragged. A node is movable when it is composite, or
 * when its HTML element and every descendant element pass the block list.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.dnd;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.JSFElementTransfer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jst.pagedesigner.editors.palette.TagToolCreationAdapter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DragDropQuery {

  /**
   * jsf-local-name values that make an element, and any ancestor containing it, unmovable.
   */
  private static final List<String> DISALLOW_MOVE_LIST = Arrays.asList(new String[] {
          "layoutUnit", "layout" });

  private DragDropQuery() {
  }

  /**
   * Check the move dragged-node is allowed or not
   *
   * @param targetNode - Dragged Node
   * @return true if move allowed else false
   */
  public static boolean canMove(XHTMLNode targetNode) {
    if (targetNode == null) {
      return false;
    }
    if (targetNode instanceof XHTMLCompositeNode) {
      return true;
    }
    Node htmlNode = targetNode.getHTMLNode();
    if (htmlNode instanceof Element) {
      Element dragElement = (Element) htmlNode;
      return !inBlockList(dragElement);
    }
    // A node with no HTML node, or whose HTML node is not an element, cannot be moved.
    return false;
  }

  private static boolean inBlockList(Element dragElement) {
    String prohibitedAttr = dragElement.getAttribute("prohibited");
    // currently we do not support move of layout-unit/layouts
    if (DISALLOW_MOVE_LIST.contains(dragElement.getAttribute("jsf-local-name"))
            || Boolean.parseBoolean(prohibitedAttr)) {
      return true;
    }

    Node child = dragElement.getFirstChild();
    while (child != null) {
      // Depth-first walk over child elements; one blocked descendant blocks the whole dragged
      // element.
      if (child instanceof Element && inBlockList((Element) child)) {
        return true;
      }
      child = child.getNextSibling();
    }
    return false;
  }

  public static Object getDragData() {
    // A palette item being dragged takes precedence over an existing node being moved; the result
    // is null when neither transfer holds a matching object.
    Object dragData = getDragPaletteItem();
    if (dragData != null) {
      return dragData;
    }
    return getMovingData();
  }

  private static TagToolCreationAdapter getDragPaletteItem() {
    Object dragData = TemplateTransfer.getInstance().getObject();
    if (dragData instanceof TagToolCreationAdapter) {
      return (TagToolCreationAdapter) dragData;
    }
    return null;
  }

  public static XHTMLNode getMovingData() {
    Object dragData = JSFElementTransfer.getInstance().getData();
    if (dragData instanceof XHTMLNode) {
      return (XHTMLNode) dragData;
    }
    return null;
  }
}
