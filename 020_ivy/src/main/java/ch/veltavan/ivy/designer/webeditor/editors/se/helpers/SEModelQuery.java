package ch.veltavan.ivy.designer.webeditor.editors.se.helpers;

import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Predicate;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class contains util-methods to query the composition containers, flexible container
 * like <ui:composition>, <h:panelGrid>
 * if the operation applies for these containers (e.g. for inserting before, after, or as child).</br>
 */
public final class SEModelQuery {

  /**
   * Matched against getLocalName(), so the tag prefix is ignored and any namespace with these
   * local names qualifies.
   */
  private static final List<String> FLEXIBLE_CONTAINER_TAGS = Arrays.asList("panelGrid", "panel",
          "layout", "selectOneMenu", "layoutUnit", "outputPanel", "selectManyCheckbox",
          "selectOneRadio", "form", "panelGroup", "dataTable", "column", "tabView", "fieldset");

  private static final List<String> COMPOSITION_CONTAINER_TAGS = Arrays.asList("define", "composition",
          "decorate");

  private SEModelQuery() {
    // Single instance
  }

  /**
   * Check if the source Node is a HTML tag (it contains no {taglib prefix}:
   * @param node
   * @return true or false
   */
  public static boolean isPureHTMLElement(Node node) {
    // A colon means the tag has a taglib prefix. Non-Element nodes such as text or comments always
    // give false.
    if (node instanceof Element && !((Element) node).getTagName().contains(":")) {
      return true;
    }
    return false;
  }

  /**
   * Check if the currently source Node is in the list of {@link #FLEXIBLE_CONTAINER_TAGS flexible containers}:
   * 
   * @param node
   * @return true/false
   */
  public static boolean isFlexibleContainer(Node node) {
    if (node != null) {
      // A full-page layout and its layoutUnits count as composition containers instead, so they
      // are excluded here even though "layout" and "layoutUnit" are in the list.
      if (isFullPageLayout(node) || isLayoutUnitInsideFullPageLayout(node)) {
        return false;
      }
      return FLEXIBLE_CONTAINER_TAGS.contains(node.getLocalName());
    }
    return false;
  }

  // Check if the layoutUnit inside the layout with attribute fullPage="true"
  public static boolean isLayoutUnitInsideFullPageLayout(Node node) {
    if ("layoutUnit".equals(node.getLocalName())) {
      Node layoutNode = node.getParentNode();
      if (layoutNode != null) {
        return isFullPageLayout(layoutNode);
      }
    }
    return false;
  }

  // Check if the layout with attribute fullPage="true"
  private static boolean isFullPageLayout(Node layoutNode) {
    if ("layout".equals(layoutNode.getLocalName())) {
      // The cast assumes every node with local name "layout" is an Element. Only the exact value
      // "true" counts.
      if ("true".equals(((Element) layoutNode).getAttribute("fullPage"))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if the given Node is a composition-container (the list of {@link #COMPOSITION_CONTAINER_TAGS
   * composition containers}) or a full page layout
   * @param node the node to check
   * @return true/false
   */

  public static boolean isCompositionContainer(Node node) {
    if (node != null) {
      if (isFullPageLayout(node) || COMPOSITION_CONTAINER_TAGS.contains(node.getLocalName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Return the next none comment sibling
   * @param addedNodes
   * @return
   */
  public static Node getNextSibling(List<Node> addedNodes) {
    // Returns the sibling after the first node, in list order, whose next sibling is outside the
    // list. Gives null for an empty list, or when that node is the last child.
    for (Node node : addedNodes) {
      if (!addedNodes.contains(node.getNextSibling())) {
        return getNextNoneCommentNode(node.getNextSibling());
      }
    }
    return null;
  }

  /**
   * Return the previous none comment sibling
   * @param addedNodes
   * @return
   */
  public static Node getPreviousSibling(List<Node> addedNodes) {
    // Mirrors getNextSibling, using the first node whose previous sibling lies outside the list.
    for (Node node : addedNodes) {
      if (!addedNodes.contains(node.getPreviousSibling())) {
        return getPreviousNoneCommentNode(node.getPreviousSibling());
      }
    }
    return null;
  }

  /**
   * Return the parent of given child Node list.
   * Please be aware: the parent of all the child Nodes from this list should be the same
   * @param addedNodes
   * @return
   */
  public static Node getParentNode(List<Node> addedNodes) {
    //In JSF-Document, all the nodes in the selection should have same parents
    if (addedNodes.isEmpty()) {
      return null;
    }
    //Only need get the parent of first node in the selection
    return addedNodes.get(0).getParentNode();
  }

  /**
   * Skips at most one comment. The sibling after it may itself be another comment or whitespace
   * text.
   */
  private static Node getNextNoneCommentNode(Node target) {
    if (target instanceof Comment) {
      return target.getNextSibling();
    }
    return target;
  }

  /**
   * Like getNextNoneCommentNode: only one comment is skipped.
   */
  private static Node getPreviousNoneCommentNode(Node target) {
    if (target instanceof Comment) {
      return target.getPreviousSibling();
    }
    return target;
  }
  
  /**
   * When the Style-attribute of a node changes -> for some Nodes: instead of this Node, 
   * use an ancestor Node to update. Ex: facet, column or layoutUnit: need update their parent 
   * @param changedNode - The node that have changed.
   * @return the estimate lowest Node to be refreshed.
   */
  public static Node getLowestAffectedAncestor(Node changedNode) {
    if (changedNode == null) {
      return null;
    }
    //a facet inside a column: refresh the container of the column
    if (isFacetInsideColumnOfdataTable(changedNode)) {
      // Goes two levels up, from facet to column to the column's parent. Both levels were checked
      // for null in isFacetInsideColumnOfdataTable.
      return changedNode.getParentNode().getParentNode();
    }
    // This runs after the facet-in-column check, because a facet matching that case would
    // otherwise only be raised one level.
    if (isJSFFacet(changedNode) || isLayoutUnitInsideLayout(changedNode) || isColumn(changedNode)) {
      return changedNode.getParentNode();
    }
    return changedNode;
  }

  private static boolean isLayoutUnitInsideLayout(Node changedNode) {
    //check if a Node is layoutUnit inside layout
    if ("layoutUnit".equalsIgnoreCase(changedNode.getLocalName())) {
      if (changedNode.getParentNode() != null
              && "layout".equalsIgnoreCase(changedNode.getParentNode().getLocalName())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isColumn(Node jsfNode) {
    if (XMLNamespaceURI.isPrimefaces(jsfNode)) {
      if ("column".equals(jsfNode.getLocalName())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isFacetInsideColumnOfdataTable(Node changedNode) {
    if (!isJSFFacet(changedNode)) {
      return false;
    }
    //get the Column containing this facet
    Node columnNode = changedNode.getParentNode();
    if (columnNode != null && "column".equals(columnNode.getLocalName())) {
      //get the node containing this column
      Node dataTableNode = columnNode.getParentNode();
      if (dataTableNode != null && "dataTable".equals(dataTableNode.getLocalName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check if a Node contains a Primefaces layout or layoutUnit
   * @param node
   * @return true if the node or one of its descendants is a layout or layoutUnit.
   */
  public static boolean containingLayouts(Node node) {
    // The node itself is tested as well, not only its descendants.
    return isContaining(node, checkingNode -> {
      if (XMLNamespaceURI.isPrimefaces(checkingNode)) {
        if ("layout".equals(checkingNode.getLocalName()) || "layoutUnit".equals(checkingNode.getLocalName())) {
          return true;
        }
      }
      return false;
    });
  }

  /**
   * Check if a Node contains Facelets nodes
   * @param jsfNode
   * @return true if the node contains Facelets nodes.
   */
  public static boolean containingFacelets(Node jsfNode) {
    return isContaining(jsfNode, XMLNamespaceURI::isFacelets);
  }

  private static boolean isContaining(Node jsfNode, Predicate<Node> tagChecker) {
    // Breadth-first walk over the node and every descendant, including text and comment nodes. It
    // stops at the first match.
    Queue<Node> queueNode = new LinkedList<>();
    queueNode.add(jsfNode);
    while (!queueNode.isEmpty()) {
      Node checkingNode = queueNode.poll();
      if (tagChecker.test(checkingNode)) {
        return true;
      }
      for (Node child = checkingNode.getFirstChild(); child != null; child = child.getNextSibling()) {
        queueNode.add(child);
      }
    }
    return false;
  }
  
  /**
   * @param jsfNode the node need to check.
   */
  public static boolean isJSFFacet(Node jsfNode) {
    // The namespace is checked first, so a "facet" element from another taglib is not a facet.
    if (XMLNamespaceURI.isJSFCore(jsfNode)) {
      if ("facet".equals(jsfNode.getLocalName())) {
        return true;
      }
    }
    return false;
  }
}
