package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.WhitespaceHelper;
import ch.veltavan.ivy.designer.webeditor.editors.ge.models.AdjustOffset;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.log.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.wst.xml.core.internal.document.InvalidCharacterException;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This class represents the nodes in a XHTML tree. It maps the jsf node to the corresponding HTML node. Each node of
 * the tree has a unique tagId associated to it. This tagId is stored in the jsf document and in the html document.
 * Therefore the jsf and the html node can be mapped to each other.
 */
public class XHTMLNode extends NodeContent
{
  /**
   * Parent link. appendChild, insertBefore, insertAfter and replaceChild set it on the child.
   * removeChild and replaceChild clear it on the child they take out.
   */
  private XHTMLNode fParent;
  /**
   * This stays null for nodes made with the text constructor. Methods that guard for null create
   * the list the first time they need it.
   */
  private List<XHTMLNode> fChildren;

  // Logger
  private static final Logger LOGGER = Logger.getLogger(XHTMLNode.class);

  /**
   * Constructor
   *
   * @param tagId
   *          tag identifier.
   * @param jsfNode
   *          the node on the SE
   */
  public XHTMLNode(String tagId, Node jsfNode) {
    super(tagId, jsfNode);
    fChildren = new LinkedList<>();
  }

  /**
   * Constructor
   *
   * @param tagId
   *          tag identifier.
   * @param jsfText
   *          the text node on the SE
   * @param htmlText
   *          the text node on the GE
   */
  public XHTMLNode(String tagId, Node jsfText, Node htmlText) {
    // This constructor does not create the children list, because text nodes normally have no
    // children.
    super(tagId, jsfText);
    setHTMLNode(htmlText);
  }

  /** Set the parent of this node */
  public void setParent(XHTMLNode parent) {
    fParent = parent;
  }

  /** Returns the parent of this node */
  public XHTMLNode getParent() {
    return fParent;
  }

  /** Append child - jsf and html node not touched */
  public void appendChild(XHTMLNode child) {
    if (fChildren == null) {
      fChildren = new LinkedList<>();
    }
    // Only the model link is set here. The JSF and HTML DOM trees are left as they are.
    child.fParent = this;
    fChildren.add(child);
  }

  /** Append child - jsf and html node updated on SE and GE */
  public void appendChildIncludeGEAndSE(XHTMLNode child) {
    appendChild(child);
    if (getHTMLNode() != null) {
      getHTMLNode().appendChild(child.getHTMLNode());
    }
    getJSFNode().appendChild(child.getJSFNode());
  }

  /** insert before a reference child - jsf and html node not touched */
  public void insertBefore(XHTMLNode newItem, XHTMLNode refItem) {
    if (fChildren == null) {
      fChildren = new LinkedList<>();
    }
    // refItem must be a child. If it is not, indexOf gives -1 and add throws
    // IndexOutOfBoundsException.
    int targetIndex = fChildren.indexOf(refItem);
    newItem.setParent(this);
    fChildren.add(targetIndex, newItem);
  }

  /** insert after a reference child - jsf and html node not touched */
  public void insertAfter(XHTMLNode newItem, XHTMLNode refItem) {
    if (fChildren == null) {
      fChildren = new LinkedList<>();
    }
    // If refItem is not a child, indexOf gives -1, so the index is 0 and the new item goes first.
    int targetIndex = fChildren.indexOf(refItem) + 1;
    newItem.setParent(this);

    // If refItem is the last child, the index equals size, so the new item is appended.
    if (targetIndex < fChildren.size()) {
      fChildren.add(targetIndex, newItem);
    }
    else {
      fChildren.add(newItem);
    }
  }

  /** insert after a reference child on SE and GE */
  public void insertAfterIncludeGEAndSE(XHTMLNode newItem, XHTMLNode refItem) {
    insertAfter(newItem, refItem);
    Node nextSibling = refItem.getJSFNode().getNextSibling();
    Node jsfNode = newItem.getJSFNode();

    Node nextHtmlNode = refItem.getHTMLNode().getNextSibling();
    Node htmlNode = newItem.getHTMLNode();

    // Both trees get the same insert. If either tree has nothing after refItem, both append, so
    // the SE and GE orders stay in step.
    if ((nextSibling != null) && (nextHtmlNode != null)) {
      // If there are nodes after the ref-node, insert the new node before them
      getJSFNode().insertBefore(jsfNode, nextSibling);
      getHTMLNode().insertBefore(htmlNode, nextHtmlNode);
    }
    else {
      getJSFNode().appendChild(jsfNode);
      getHTMLNode().appendChild(htmlNode);
    }
  }

  /** insert before a reference child on SE and GE */
  public void insertBeforeIncludeGEAndSE(XHTMLNode newItem, XHTMLNode refItem) {
    insertBefore(newItem, refItem);
    // The GE side is skipped when this node has no HTML node. The SE side is always updated.
    if (getHTMLNode() != null) {
      Node parentNode = refItem.getHTMLNode().getParentNode();
      parentNode.insertBefore(newItem.getHTMLNode(), refItem.getHTMLNode());
    }
    getJSFNode().insertBefore(newItem.getJSFNode(), refItem.getJSFNode());
  }

  /** Returns the list of children of this node not the children on jsf or html node */
  public List<XHTMLNode> getChildren() {
    if (fChildren == null) {
      fChildren = new LinkedList<>();
    }
    return fChildren;
  }

  /** Returns the child of this node not the children on jsf or html node */
  public XHTMLNode getChild(int childIndex) {
    if (outOfBound(childIndex)) {
      return null;
    }
    return fChildren.get(childIndex);
  }

  /**
   * Returns true when the list is null or the index is at or past its size.
   */
  private boolean outOfBound(int childIndex) {
    if (fChildren != null && fChildren.size() > childIndex) {
      return false;
    }
    return true;
  }

  /**
   * The tagid must be the same on SE and GE.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object target) {
    // Equality uses only the tag id. This means indexOf and remove on fChildren find children by
    // id, not by object identity.
    if (target instanceof XHTMLNode) {
      XHTMLNode node = (XHTMLNode)target;
      return node.getTagId().equals(getTagId());
    }
    return false;
  }

  /**
   * The hashcode is the hashcode of the tagid on SE and GE
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // This matches equals, which also compares only the tag id.
    return getTagId().hashCode();
  }

  /** Remove a child from this node, jsf and html node still exists! */
  public void removeChild(XHTMLNode child) {
    child.setParent(null);
    fChildren.remove(child);
  }

  /** clears the child from the fChildren List and removes the node from the parent node */
  public void removeChildIncludeGEAndSE(XHTMLNode child) {
    removeChild(child);

    //Special case when there are more than one HTML siblings on this child
    Node childHtmlNode = child.getHTMLNode();
    // A composite node can own several HTML nodes, and each one is removed from its own parent.
    if (child instanceof XHTMLCompositeNode) {
      List<Node> htmlNodes = ((XHTMLCompositeNode)child).getAllHTMLNodes();
      for (Iterator<Node> iterator = htmlNodes.iterator(); iterator.hasNext();) {
        Node node = iterator.next();
        DOMHelper.removeNodeFromParent(node, node.getParentNode());
      }
    }
    else if (childHtmlNode != null) {
      DOMHelper.removeNodeFromParent(childHtmlNode, childHtmlNode.getParentNode());
    }

    // The JSF node is removed from this node's JSF node, not from its own parent.
    DOMHelper.removeNodeFromParent(child.getJSFNode(), getJSFNode());
  }

  /** removes all children of this node, jsf and html node untouched */
  public void removeAllChildren() {
    getChildren().clear();
  }

  /** removes all children of this node from the SE */
  public void removeAllChildrenIncludeSE() {
    removeAllChildren();
    Node nodeOnSE = getJSFNode();
    NodeList childNodes = nodeOnSE.getChildNodes();
    // The NodeList is live, so item(0) is always the next remaining child, until the list is
    // empty.
    while (childNodes.item(0) != null) {
      nodeOnSE.removeChild(childNodes.item(0));
    }
  }

  /** removes all children of this node from the GE and SE */
  public void removeAllChildrenIncludeGEAndSE() {
    removeAllChildrenIncludeSE();
    removeAllChildrenOnGE();
  }

  private void removeAllChildrenOnGE() {
    Node nodeOnGE = getHTMLNode();
    if (nodeOnGE != null) {
      NodeList childNodesOnGE = nodeOnGE.getChildNodes();
      while (childNodesOnGE.item(0) != null) {
        nodeOnGE.removeChild(childNodesOnGE.item(0));
      }
    }
  }

  /** inserts data at the specified position into this node */
  public void insertDataIncludeGEAndSE(int offset, String data) {
    ((IDOMText)getJSFNode()).insertData(offset, data);
    // After the SE change, the GE text is copied from the SE value so that both show the same
    // text.
    getHTMLNode().setNodeValue(getJSFNode().getNodeValue());
  }

  /** replaces string of data, with new string on the node */
  public int replaceDataIncludeGEAndSE(int offsetSE, int count, String newChar) {
    // The return value is the GE offset correction that insertCharsIntoSE reports.
    int adjustOffset = replaceCharsIncludeSE(offsetSE, count, newChar);
    // Line endings in the SE text are turned into whitespace before the text is mirrored to the
    // GE.
    String nodeValue = StringHelper.replaceLineEndingByWhitespace(getJSFNode().getNodeValue());
    getHTMLNode().setNodeValue(nodeValue);
    return adjustOffset;
  }

  /** Remove the selected string on Code editor without encode the string */
  public void removeCharsIncludeGEAndSEWithoutEncoding(int startOffset, int endOffset) {
    String source = ((IDOMText)getJSFNode()).getSource();
    // The offsets point into the raw source, not the node value. They need start <= end <= length.
    // For example, "abcdef" with 2 and 4 gives "abef".
    String startToSelection = source.substring(0, startOffset);
    String selectionToEnd = source.substring(endOffset);
    source = new StringBuilder(startToSelection).append(selectionToEnd).toString();
    try {
      ((IDOMText)getJSFNode()).setSource(source);
    }
    catch (org.eclipse.wst.xml.core.internal.document.InvalidCharacterException e) {
      // If setSource fails, the SE text stays as it was. The GE is still synced from the current
      // SE value.
      LOGGER.error("Cannot set source for IDOMText.", e);
    }
    getHTMLNode().setNodeValue(getJSFNode().getNodeValue());
  }

  private int insertCharsIntoSE(String newChar, String source, int startOffset, int endOffset) {
    String newSource = "";
    AdjustOffset offsetHolder = null;
    // A single space goes through the whitespace path, which reports no offset correction, so 0 is
    // returned.
    if (" ".equals(newChar)) {
      newSource = WhitespaceHelper.replaceByWhitespaceCharacter(source, startOffset, endOffset);
    }
    else {
      offsetHolder = WhitespaceHelper.replaceByNonWhitespaceCharacter(source,
              startOffset, endOffset,
              newChar);
      newSource = offsetHolder.getSource();
    }

    try {
      ((IDOMText)getJSFNode()).setSource(newSource);
    }
    catch (InvalidCharacterException e) {
      LOGGER.error("Cannot set source for IDOMText.", e);
    }

    if (offsetHolder != null) {
      return offsetHolder.getGEAdjustOffset();
    }

    return 0;
  }

  /** Inserts a newChar at the start offset position and override the following newChar */
  public int replaceCharsIncludeSE(int startOffsetOnSE, int countOnSE, String newChar) {
    IDOMText domNode = (IDOMText)getJSFNode();
    String source = domNode.getSource();
    int startOffset = startOffsetOnSE;
    // The range is half-open. For example, a start of 3 and a count of 2 replaces source
    // characters 3 and 4.
    int endOffset = startOffset + countOnSE;

    return insertCharsIntoSE(newChar, source, startOffset, endOffset);
  }

  /** Replace the old node with the new node on SE and GE */
  public void replaceChildIncludeGEAndSE(XHTMLNode newNode, XHTMLNode oldNode) {
    if ((newNode == null) || (oldNode == null)) {
      return;
    }
    // We need this to find the replaced node on GE
    Node oldHTMLNode = oldNode.getHTMLNode();
    // Nothing is done if the old node has no HTML node or that node is detached, because the GE
    // position could not be found.
    if (oldHTMLNode == null || oldHTMLNode.getParentNode() == null) {
      return;
    }
    // This check comes before any DOM change, so a node that is not a child leaves all three trees
    // untouched.
    int childPosition = fChildren.indexOf(oldNode);
    if (childPosition < 0) {
      return;
    }
    oldHTMLNode.getParentNode().replaceChild(newNode.getHTMLNode(), oldHTMLNode);
    getJSFNode().replaceChild(newNode.getJSFNode(), oldNode.getJSFNode());

    // The model list is updated last, and the new node takes the old node's index.
    oldNode.setParent(null);
    fChildren.remove(oldNode);
    newNode.setParent(this);
    fChildren.add(childPosition, newNode);
  }

  /**
   * Inserts a node to the children of this node at a specific position and does not care about any point on SE or GE
   */
  public void insertIntoPosition(XHTMLNode newNode, int index) {

    newNode.setParent(this);

    // An index past the end appends instead of throwing.
    if (index >= getChildren().size()) {
      fChildren.add(newNode);
    }
    else {
      fChildren.add(index, newNode);
    }
  }

  /** Replaces the old node with the new node - jsf and html node not touched */
  public void replaceChild(XHTMLNode newNode, XHTMLNode oldNode) {
    if ((newNode == null) || (oldNode == null)) {
      return;
    }

    int childPosition = fChildren.indexOf(oldNode);
    if (childPosition < 0) {
      return;
    }

    // The old node is detached from this parent before it is removed from the list.
    oldNode.setParent(null);

    fChildren.remove(oldNode);
    newNode.setParent(this);
    fChildren.add(childPosition, newNode);
  }
}
