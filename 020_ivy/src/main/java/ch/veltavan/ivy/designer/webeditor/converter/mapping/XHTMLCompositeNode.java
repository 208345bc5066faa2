/*
 * Extends the single-node mapping for tags that render as several HTML nodes, kept in two lists:
 * the tag's own nodes and the nodes listed as inserted children; getters return read-only views or
 * snapshots.
 */
package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * HTML nodes can be one or many.
 */
public class XHTMLCompositeNode extends XHTMLNode {
  private List<Node> fHTMLNodes;
  private List<Node> fInsertedChildrenHTMLNodes;

  /**
   * Constructor.
   *
   * @param tagId the JSF tag id of this content.
   * @param jsfNode the JSF node of this content.
   */
  public XHTMLCompositeNode(String tagId, Node jsfNode) {
    super(tagId, jsfNode);
    fHTMLNodes = new ArrayList<>();
    fInsertedChildrenHTMLNodes = new ArrayList<>();
  }

  /**
   * Replaces the contents instead of keeping the caller's list, so later changes to that list have
   * no effect; null just clears.
   */
  public void setHTMLNodes(List<Node> htmlNodes) {
    fHTMLNodes.clear();
    if (htmlNodes != null) {
      fHTMLNodes.addAll(htmlNodes);
    }
  }

  public void setInsertedChildrenHTMLNodes(List<Node> insertedChildrenHTMLNodes) {
    fInsertedChildrenHTMLNodes.clear();
    if (insertedChildrenHTMLNodes != null) {
      fInsertedChildrenHTMLNodes.addAll(insertedChildrenHTMLNodes);
    }
  }

  public List<Node> getHTMLNodes() {
    return Collections.unmodifiableList(fHTMLNodes);
  }

  public List<Node> getInsertedChildrenHTMLNodes() {
    return Collections.unmodifiableList(fInsertedChildrenHTMLNodes);
  }

  /**
   * Returns a new read-only snapshot with the own nodes first, followed by the inserted-children
   * nodes.
   */
  public List<Node> getAllHTMLNodes() {
    List<Node> allNodes = new ArrayList<>(fHTMLNodes);
    allNodes.addAll(fInsertedChildrenHTMLNodes);
    return Collections.unmodifiableList(allNodes);
  }

  /**
   * Uses the parent of the first own node if there is one, otherwise the parent of the first
   * inserted node, otherwise null.
   */
  public Node getParentHtmlNode() {
    if (isHTMLNodeExisted()) {
      return fHTMLNodes.get(0).getParentNode();
    }
    else if (isInsertedChildrenHTMLNodeExisted()) {
      return fInsertedChildrenHTMLNodes.get(0).getParentNode();
    }
    return null;
  }
  
  /**
   * Overrides the single-node check, so only the own-nodes list counts and inserted children do
   * not.
   */
  @Override
  public boolean isHTMLNodeExisted() {
    return !fHTMLNodes.isEmpty();
  }

  public boolean isInsertedChildrenHTMLNodeExisted() {
    return !fInsertedChildrenHTMLNodes.isEmpty();
  }
}
