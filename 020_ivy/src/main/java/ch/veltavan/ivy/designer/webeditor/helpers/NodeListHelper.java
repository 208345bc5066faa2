/*
 * Small NodeList utilities: removing nodes from their parents, testing for emptiness and
 * collecting elements by namespace and local name into plain lists.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Helper class for common used {@link NodeList} functions
 *
 */
public final class NodeListHelper {

  private NodeListHelper() {
    
  }

  public static void removeAllNode(List<Node> nodelist) {
    for (Node node : nodelist) {
      Node parentNode = node.getParentNode();
      // Every node must still have a parent; otherwise getParentNode returns null and this call
      // throws.
      parentNode.removeChild(node);
    }
  }
  
  public static boolean isEmpty(NodeList insertChildrenList) {

    if (insertChildrenList.getLength() <= 0) {
      return true;
    }
    return false;

  }

  public static List<Node> findElement(Element root, String[] namespaceURIs, String localName) {

    List<Node> result = new ArrayList<>();
    for (String uri : namespaceURIs) {
      // Results are concatenated per URI, so an element that matches several of the given URIs
      // appears once for each.
      result.addAll(findElement(root, uri, localName));
    }

    return result;
  }

  public static List<Node> findElement(Element root, String uriNS, String localName) {

    return toList(root.getElementsByTagNameNS(uriNS, localName));
  }
  
  private static List<Node> toList(NodeList nodelist) {
    
    List<Node> resultList = new ArrayList<>();
    for (int i = 0; i < nodelist.getLength(); i++) {
      // Copying the live NodeList into a snapshot lets callers remove or replace the found nodes
      // while iterating.
      resultList.add(nodelist.item(i));
    }
    
    return resultList;
  }
}
