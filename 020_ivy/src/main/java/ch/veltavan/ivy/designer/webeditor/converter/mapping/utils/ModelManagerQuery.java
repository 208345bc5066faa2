package ch.veltavan.ivy.designer.webeditor.converter.mapping.utils;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The {@link ModelManagerQuery} class offers query helpers for {@link XHTMLNode} mappings.
 */
public final class ModelManagerQuery {

  private ModelManagerQuery() {
  }

  /**
   * <p>
   * Gets whether a specific {@link XHTMLNode} is mapped against an {@link Node}.
   * </p>
   *
   * @return {@code true} if the given {@link XHTMLNode} is mapped against an {@link Node}, {@code false} otherwise.
   * @param xNode the {@link XHTMLNode}
   */
  public static boolean isMapped(XHTMLNode xNode) {
    // A null node counts as unmapped, the same as a node whose HTML node is null.
    return xNode != null && xNode.getHTMLNode() != null;
  }

  /**
   * Gets the attribute by its name of a {@link XHTMLNode}.
   * 
   * @param xhtmlNode the mapped {@link XHTMLNode}
   * @param attribute the name of the searched attribute
   * @return the value of the attribute, or {@code null} if the node has no JSF element
   */
  public static String getAttribute(XHTMLNode xhtmlNode, String attribute) {
    if (xhtmlNode != null) {
      org.w3c.dom.Node jsfNode = xhtmlNode.getJSFNode();
      // Only an Element JSF node carries attributes; a null node, a missing JSF node or any other
      // node type gives null.
      if (jsfNode instanceof org.w3c.dom.Element xmlElement) {
        return xmlElement.getAttribute(attribute);
      }
    }
    return null;
  }
  
  /**
   * Gets all {@link Node} of the given {@link XHTMLNode} node.
   *
   * @param xhtmlNode the {@link XHTMLNode} containing the information about the subject HTML node
   */
  public static List<Node> getHTMLNodes(XHTMLNode xhtmlNode) {
    List<Node> htmlNodes = new ArrayList<Node>();
    // A composite contributes all its HTML nodes. A plain node adds its single HTML node, which
    // may itself be null. A null argument gives an empty list, never null.
    if (xhtmlNode instanceof XHTMLCompositeNode) {
      XHTMLCompositeNode cNode = (XHTMLCompositeNode) xhtmlNode;
      htmlNodes.addAll(cNode.getAllHTMLNodes());
    } else if (xhtmlNode != null) {
      htmlNodes.add(xhtmlNode.getHTMLNode());
    }
    return htmlNodes;
  }
  
}
