package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEModel;
import ch.veltavan.ivy.designer.webeditor.editors.se.SEModel;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class to manage the model and provide the convert methods
 */
public class XHTMLModelManager {
  /**
   * maximum number of recently queried nodes kept in the cache
   */
  private static final int CACHE_SIZE = 5;
  private final XHTMLModel fModel;

  /**
   * recently queried nodes, most recent first
   */
  private List<WeakReference<XHTMLNode>> fLastQueryNodes = new LinkedList<>();

  /**
   * constructor
   * @param seModel
   * @param geModel
   */
  public XHTMLModelManager(SEModel seModel, GEModel geModel) {
    fModel = new XHTMLModel(seModel, geModel);
  }

  /**
   * synchronize the model
   */
  public void synchronize() {
    // The cache is emptied before synchronizing, so no entry from before the synchronization is
    // returned.
    fLastQueryNodes = new LinkedList<>();
    fModel.synchronize();
  }

  /**
   * Get the related JSF node by its html node in source editor
   * @param htmlNode
   * @return node
   */
  public Node getJSFNodeByHtmlNode(Node htmlNode) {
    XHTMLNode foundXHTMLNode = getXHTMLNodeByHtmlNode(htmlNode);
    if (foundXHTMLNode != null) {
      return foundXHTMLNode.getJSFNode();
    }
    return null;
  }

  /**
   * Get the related XHTML node based on htmlNode
   * @param htmlNode
   * @return XHTML node
   */
  public XHTMLNode getXHTMLNodeByHtmlNode(Node htmlNode) {
    String tagId = getTagId(htmlNode);
    return getXHTMLNodeByTagId(tagId);
  }

  /**
   * Get the related html node by its jsf node in the browser
   * @param jsfNode
   * @return node
   */
  public Node getHtmlNodeByJSFNode(Node jsfNode) {
    XHTMLNode node = getXHTMLNodeByJSFNode(jsfNode);
    if (node != null) {
      return node.getHTMLNode();
    }
    return null;
  }

  /**
   * Gets the previous html node based on selected JSF node
   * @param jsfNode
   * @return html node
   */
  public Node getPreviousHtmlNodeByJSFNode(Node jsfNode) {
    Node previousSiblingOnSE = jsfNode.getPreviousSibling();
    if (previousSiblingOnSE != null) {
      XHTMLNode xhtmlNode = getXHTMLNodeByJSFNode(previousSiblingOnSE);
      return xhtmlNode != null ? xhtmlNode.getHTMLNode() : null;
    }
    return null;
  }

  /**
   * get the next html node based on selected JSF node
   * @param jsfNode
   * @return html node
   */
  public Node getNextHtmlNodeByJSFNode(Node jsfNode) {
    Node nextSiblingOnSE = jsfNode.getNextSibling();
    if (nextSiblingOnSE != null) {
      XHTMLNode xhtmlNode = getXHTMLNodeByJSFNode(nextSiblingOnSE);
      return xhtmlNode != null ? xhtmlNode.getHTMLNode() : null;
    }
    return null;
  }

  /**
   * gets the related XHTML node with a JSF node
   * @param jsfNode
   * @return XHTML node
   */
  public XHTMLNode getXHTMLNodeByJSFNode(Node jsfNode) {
    WeakReference<XHTMLNode> foundNodeRef = null;
    for (WeakReference<XHTMLNode> cachedNode : fLastQueryNodes) {
      // A cached entry is served only when it is still alive, still maps this exact JSF node, and
      // the JSF node is still attached. A detached node falls through to the path lookup, which
      // then finds no root and gives null.
      if (cachedNode.get() != null && cachedNode.get().getJSFNode() == jsfNode && jsfNode.getParentNode() != null) {
        foundNodeRef = cachedNode;
        break;
      }
    }

    if (foundNodeRef == null) {
      List<Node> linkPath = getLinkPath(jsfNode);
      XHTMLNode foundNode = getNodeWithPath(linkPath);
      foundNodeRef = new WeakReference<>(foundNode);
    }

    // A null result is never cached, so a miss is searched again on every call.
    if (foundNodeRef.get() != null) {
      pushToCache(foundNodeRef);
    }
    return foundNodeRef.get();
  }

  /**
   * add a node in the cache
   * It's important to add it to the list start, so that it becomes most
   * important
   * @param nodeRef
   */
  private void pushToCache(WeakReference<XHTMLNode> nodeRef) {
    // This removes the same reference object if present, so a cache hit moves to the front instead
    // of appearing twice.
    fLastQueryNodes.remove(nodeRef);
    fLastQueryNodes.add(0, nodeRef);
    // After the push, at most one entry is over the limit: with six entries, index 5, the oldest,
    // is dropped.
    if (fLastQueryNodes.size() > CACHE_SIZE) {
      fLastQueryNodes.remove(CACHE_SIZE);
    }
  }

  /**
   * Gets a list of HTML nodes based on a list of JSF nodes
   * @param jsfNodes
   * @return html node list
   */
  public List<Node> getHtmlNodesByJSFNodes(List<Node> jsfNodes) {
    List<Node> htmlNodes = new ArrayList<>();
    for (Node jsfNode : jsfNodes) {
      XHTMLNode xhtmlNode = getXHTMLNodeByJSFNode(jsfNode);
      if (xhtmlNode != null) {
        // A composite node adds all of its HTML nodes; mapped nodes without an HTML node are
        // skipped, and so are unmapped JSF nodes.
        if (xhtmlNode instanceof XHTMLCompositeNode) {
          htmlNodes.addAll(((XHTMLCompositeNode) xhtmlNode).getAllHTMLNodes());
        } else {
          Node htmlNode = xhtmlNode.getHTMLNode();
          if (htmlNode != null) {
            htmlNodes.add(htmlNode);
          }
        }
      }
    }
    return htmlNodes;
  }

  /**
   * Determines if the specified editingNode is changed comparing with
   * previous value
   * @param editingNode
   * @param newText
   * @return boolean value
   */
  public boolean isDirty(Node editingNode, String newText) {
    // An unmapped node, or one whose JSF node has no value (such as an element), always counts as
    // changed.
    Node nodeOnSE = getJSFNodeByHtmlNode(editingNode);
    if (nodeOnSE == null) {
      return true;
    }
    String oldText = nodeOnSE.getNodeValue();
    if (oldText == null) {
      return true;
    }
    return !oldText.equals(newText);
  }

  /**
   * Remove the related HTML node including removing all related Nodes in
   * source editor
   * @param htmlNode
   * @return boolean value
   */
  public boolean removeNodeIncludeSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      Node nodeOnSE = nodeOnMap.getJSFNode();
      // Both the JSF parent and the map parent are needed; if either is missing nothing is
      // removed. The graphical editor is left as it is here.
      Node parentNodeOnSE = nodeOnSE.getParentNode();
      XHTMLNode parentNodeOnMap = nodeOnMap.getParent();
      if (parentNodeOnSE == null || parentNodeOnMap == null) {
        return false;
      }
      parentNodeOnSE.removeChild(nodeOnSE);
      parentNodeOnMap.removeChild(nodeOnMap);
      return true;
    }
    return false;
  }

  /**
   * Remove the related HTML node including removing all related Nodes in
   * source editor and in graphical editor
   * @param htmlNode
   * @return boolean value
   */
  public boolean removeNodeIncludeGEAndSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNode = nodeOnMap.getParent();
      if (parentNode != null) {
        parentNode.removeChildIncludeGEAndSE(nodeOnMap);
        return true;
      }
    }
    return false;
  }

  /**
   * remove the HTML node including removing all related nodes in source
   * editor and in the graphical editor, add one "br" element.
   * @param htmlNode
   * @return node of added BR element
   */
  public Node removeNodeAndAddBrIncludeGEAndSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNodeOnMap = nodeOnMap.getParent();
      if (parentNodeOnMap != null) {
        // This empties the whole parent, so the siblings of the given node go too, not just the
        // node; then one br is appended.
        parentNodeOnMap.removeAllChildrenIncludeGEAndSE();
        XHTMLNode newBrNode = fModel.createElement("br");
        parentNodeOnMap.appendChildIncludeGEAndSE(newBrNode);
        return newBrNode.getHTMLNode();
      }
    }
    return null;
  }

  /**
   * remove the HTML node including removing all related nodes in source
   * editor and in the graphical editor, add two "br" element.
   * @param htmlNode
   * @return node of added BR element
   */
  public Node removeNodeAndAddTwoBrIncludeGEAndSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNodeOnMap = nodeOnMap.getParent();
      // The HTML parent is taken before the children are removed, since the given node is no
      // longer in the tree afterwards.
      Node htmlParenNode = htmlNode.getParentNode();
      if (parentNodeOnMap != null && htmlParenNode != null) {
        parentNodeOnMap.removeAllChildrenIncludeGEAndSE();
        return appendTwoBrElementIncludeGEAndSE(htmlParenNode);
      }
    }
    return null;
  }

  /**
   * append two BR elements to this HTML
   * @param geNode
   * @return node of added BR element
   */
  public Node appendTwoBrElementIncludeGEAndSE(Node geNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(geNode);
    if (nodeOnMap != null) {
      XHTMLNode newBrNode = fModel.createElement("br");
      // Two br elements are appended one after the other; only the second one's HTML node is
      // returned.
      nodeOnMap.appendChildIncludeGEAndSE(newBrNode);
      newBrNode = fModel.createElement("br");
      nodeOnMap.appendChildIncludeGEAndSE(newBrNode);
      return newBrNode.getHTMLNode();
    }
    return null;
  }

  /**
   * insert BR before node
   * @param htmlNode
   * @return node of added BR element
   */
  public Node insertBrBeforeIncludeGEAndSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNode = nodeOnMap.getParent();
      if (parentNode != null) {
        XHTMLNode newBrNode = fModel.createElement("br");
        parentNode.insertBeforeIncludeGEAndSE(newBrNode, nodeOnMap);
        return newBrNode.getHTMLNode();
      }
    }
    return null;
  }

  /**
   * insert BR after node
   * @param htmlNode
   * @return node of added BR element
   */
  public Node insertBrAfterIncludeGEAndSE(Node htmlNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(htmlNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNode = nodeOnMap.getParent();
      if (parentNode != null) {
        XHTMLNode newBrNode = fModel.createElement("br");
        parentNode.insertAfterIncludeGEAndSE(newBrNode, nodeOnMap);
        return newBrNode.getHTMLNode();
      }
    }
    return null;
  }

  /**
   * insert BR at cursor's position in a Text node
   * @param node
   * @param seOffset
   */
  public void insertBrAtMiddleOfText(Text node, int seOffset) {
    XHTMLNode currentNode = getXHTMLNodeByHtmlNode(node);

    // The node must be mapped and have a parent; both are captured before the edits below change
    // the tree.
    XHTMLNode parentNode = currentNode.getParent();
    Node seNode = currentNode.getJSFNode();
    // The caret text is read before the replacement below removes it; seOffset must lie between 0
    // and the source length, or substring throws. It takes the raw source, so entity references
    // stay as written.
    String seSourceBeforeCaret = ((IDOMText) seNode).getSource().substring(0, seOffset);
    // The order matters: cut the leading text, put a br before what is left, then put the cut text
    // before that br. With source "abcdef" and seOffset 2, the result is "ab", br, "cdef".
    currentNode.replaceDataIncludeGEAndSE(0, seOffset, "");
    Node bRNode = insertBrBeforeIncludeGEAndSE(node);
    XHTMLNode newBrNode = getXHTMLNodeByHtmlNode(bRNode);

    XHTMLNode newTextNode = fModel.createTextNode(seSourceBeforeCaret);
    parentNode.insertBeforeIncludeGEAndSE(newTextNode, newBrNode);
  }

  /**
   * append BR to node
   * @param geNode
   * @return node of added BR element
   */
  public Node appendBrIncludeGEAndSE(Node geNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(geNode);
    if (nodeOnMap != null) {
      XHTMLNode brNode = fModel.createElement("br");
      nodeOnMap.appendChildIncludeGEAndSE(brNode);
      return brNode.getHTMLNode();
    }
    return null;
  }

  /**
   * insert text before node
   * @param newText
   * @param nextNode
   * @return node of added text node element
   */
  public Node insertTextBeforeIncludeGEAndSE(String newText, Node nextNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(nextNode);
    if (nodeOnMap != null) {
      XHTMLNode parentNode = nodeOnMap.getParent();
      if (parentNode != null) {
        XHTMLNode textNode = fModel.createTextNode(newText);
        parentNode.insertBeforeIncludeGEAndSE(textNode, nodeOnMap);
        return textNode.getHTMLNode();
      }
    }
    return null;
  }

  /**
   * replace childNode with an BR node
   * @param oldNode
   */
  public void replaceChildByBR(Node oldNode) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(oldNode);
    XHTMLNode brNode = fModel.createElement("br");
    // The node must be mapped and have a parent.
    nodeOnMap.getParent().replaceChildIncludeGEAndSE(brNode, nodeOnMap);
  }

  /**
   * Replace data based on selected node
   * @param focusNode
   * @param offsetSE
   * @param count
   * @param data
   * @return int of replaced data
   */
  public int replaceDataIncludeGEAndSE(Text focusNode, int offsetSE, int count, String data) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(focusNode);
    if (nodeOnMap != null) {
      return nodeOnMap.replaceDataIncludeGEAndSE(offsetSE, count, data);
    }
    // 0 is returned when the text node is not mapped.
    return 0;
  }

  /**
   * remove data, but don't encode it
   * @param jsfText
   * @param startOffset
   * @param endOffset
   */
  public void removeCharsIncludeGEAndSEWithoutEncoding(Text jsfText, int startOffset, int endOffset) {
    // Unlike the other edit methods, this one finds the node by its JSF node, not by its HTML
    // node.
    XHTMLNode nodeOnMap = getXHTMLNodeByJSFNode(jsfText);
    if (nodeOnMap != null) {
      nodeOnMap.removeCharsIncludeGEAndSEWithoutEncoding(startOffset, endOffset);
    }
  }

  /**
   * appends new text in the xhtml node
   * @param geNode
   * @param newText
   * @return node of added TextNode
   */
  public Node appendTextIncludeGEAndSE(Node geNode, String newText) {
    XHTMLNode nodeOnMap = getXHTMLNodeByHtmlNode(geNode);
    if (nodeOnMap != null) {
      XHTMLNode textNode = fModel.createTextNode(newText);
      nodeOnMap.appendChildIncludeGEAndSE(textNode);
      return textNode.getHTMLNode();
    }
    return null;
  }

  /**
   * Get the model of the source editor
   * @return model of source editor
   */
  public IStructuredModel getSourceEditorModel() {
    return fModel.getSourceEditorModel();
  }

  /**
   * Get the XHTML node based on tag's Id
   * @param tagId
   * @return XHTML node
   */
  private XHTMLNode getXHTMLNodeByTagId(String tagId) {
    XHTMLNode root = getRoot();
    return findFromNodeByTagId(root, tagId);
  }

  /**
   * Search from and get the XHTML node  based on tag's Id
   * @param currentNode
   * @param tagId
   * @return XHTML node
   */
  private XHTMLNode findFromNodeByTagId(XHTMLNode currentNode, String tagId) {
    // A depth-first search in document order: the node is checked before its children, and the
    // first match wins.
    if (currentNode == null) {
      return null;
    } else if (currentNode.getTagId().equals(tagId)) {
      return currentNode;
    } else {
      return findInChildren(tagId, currentNode);
    }
  }

  /**
   * Search in children and get the XHTML node with its id
   * @param tagId
   * @param currentNode
   * @return XHTML node
   */
  private XHTMLNode findInChildren(String tagId, XHTMLNode currentNode) {
    for (Iterator<XHTMLNode> iterator = currentNode.getChildren().iterator(); iterator.hasNext();) {
      XHTMLNode xNode = iterator.next();
      XHTMLNode foundNode = findFromNodeByTagId(xNode, tagId);
      if (foundNode != null) {
        return foundNode;
      }
    }
    return null;
  }

  /**
   * Get the node by the path
   * @param linkPath
   * @return XHTML node
   */
  private XHTMLNode getNodeWithPath(List<Node> linkPath) {
    XHTMLNode foundNode = null;
    // The path runs from the node up to the topmost ancestor, so it only resolves when that
    // ancestor is the JSF node of the model root. An empty path comes only from a null node.
    if (!linkPath.isEmpty() && containRoot(linkPath)) {
      // The root is matched by getRoot itself, so it is dropped before the walk. For [td, tr,
      // table, body, root] the walk goes body, table, tr, td.
      linkPath.remove(getLastIndex(linkPath));
      foundNode = findNodeByPath(linkPath);
      return foundNode;
    }
    return null;
  }

  /**
   * Find the node by its path
   * @param linkPath
   * @return XHTML node
   */
  private XHTMLNode findNodeByPath(List<Node> linkPath) {
    XHTMLNode currentItem = getRoot();
    List<XHTMLNode> children;
    // The walk runs from the end of the list toward index 0 and stops at the first level with no
    // matching child, which gives null.
    for (int i = linkPath.size() - 1; i >= 0 && currentItem != null; i--) {
      children = currentItem.getChildren();
      currentItem = getNextChildXHTMLNode(children, linkPath.get(i));
    }
    return currentItem;
  }

  /**
   * Get the next child
   * @param children
   * @param matchNode
   * @return XHTML node
   */
  private XHTMLNode getNextChildXHTMLNode(List<XHTMLNode> children, Node matchNode) {
    XHTMLNode result = null;
    for (int j = 0; j < children.size(); j++) {
      XHTMLNode child = children.get(j);
      if (DOMHelper.isSameNode(child.getJSFNode(), matchNode)) {
        result = child;
        break;
      }
    }
    return result;
  }

  /**
   * check if the root is equal to the last item in the list
   * @param linkPath
   * @return boolean value
   */
  private boolean containRoot(List<Node> linkPath) {
    Node rootNode = linkPath.get(linkPath.size() - 1);
    return rootNode.equals(getRoot().getJSFNode());
  }

  /**
   * Gets the list of parent nodes from the SE
   * @param jsfNode
   * @return linkPath
   */
  private List<Node> getLinkPath(Node jsfNode) {
    List<Node> linkPath = new ArrayList<>();
    Node currentNode = jsfNode;
    while (isValidParentNode(currentNode)) {
      linkPath.add(currentNode);
      currentNode = currentNode.getParentNode();
    }
    return linkPath;
  }

  /**
   * Check if a parent node is valid
   * @param currentNode
   * @return boolean value
   */
  private boolean isValidParentNode(Node currentNode) {
    if (currentNode != null) {
      return true;
    }
    return false;
  }

  /**
   * Gets the last index
   * @param tagIdList
   * @return int
   */
  private int getLastIndex(List<?> tagIdList) {
    return tagIdList.size() - 1;
  }

  /**
   * Gets the tag's Id of a node
   * @param currentNode
   * @return string tagId
   */
  private String getTagId(Node currentNode) {
    String tagId = "";
    // A Document carries no tag id of its own, so it is resolved to the root.
    if (currentNode instanceof Document) {
      tagId = getRoot().getTagId();
    } else {
      tagId = ConversionHelper.getTagId(currentNode);
    }
    return tagId;
  }

  /**
   * Get the root of the XHTML model
   * @return XHTML node
   */
  private XHTMLNode getRoot() {
    return fModel.getRoot();
  }

  /**
   * Gets the IndexedRegion
   * @param offset
   * @return IndexedRegion
   */
  public IndexedRegion getIndexedRegion(int offset) {
    return fModel.getIndexedRegion(offset);
  }

  /**
   * Create a new XHTMLNode for the given graphical editor text node
   * @param fNewNode
   * @return XHTML node
   */
  public XHTMLNode createGETextNode(Node fNewNode) {
    return fModel.generateGETextNode(fNewNode);
  }

  /**
   * Synchronize the model
   * @param targetNode
   * @see ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModel#reSynchronize(XHTMLNode)
   */
  public void reSynchronize(XHTMLNode targetNode) {
    // The cache is reset to hold only the target node, which becomes the most recent entry.
    fLastQueryNodes.clear();
    fLastQueryNodes.add(new WeakReference(targetNode));
    fModel.reSynchronize(targetNode);
  }
}
