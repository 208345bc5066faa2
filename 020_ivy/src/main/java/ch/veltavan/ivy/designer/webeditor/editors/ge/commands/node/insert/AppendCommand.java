/*
 * Appends dropped JSF nodes as children of a reference node, updating both the XHTMLNode model and
 * the rendered webview DOM. updateWebview first converts the nodes. For each one, insertChild adds
 * a new child XHTMLNode under the reference. The generated HTML then either takes the place of a
 * placeholder, when the reference JSF node is a composition container, or goes inside the
 * reference element's children container.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLTagIdGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.utils.ModelManagerQuery;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.CommandInput;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.SelectionHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppendCommand extends InsertCommand {

  /**
   * Model node that receives the new children; its HTML node is cleared once a placeholder has
   * been replaced.
   */
  private XHTMLNode fReferenceNode;
  private List<Node> fInsertedNodes;

  public AppendCommand(PrimefacesScriptInvoker scriptInvoker, CommandInput commandInput) {
    super(scriptInvoker);
    fReferenceNode = commandInput.getXHTMLReferNode();
    fInsertedNodes = commandInput.getChangedNode();
  }

  @Override
  protected XHTMLNode updateWebview() {
    Node refHtmlNode = fReferenceNode.getHTMLNode();
    // insert to webview
    List<Node> convertedNodes = convertToHTMLNodes(fInsertedNodes, fReferenceNode);
    if (SEModelQuery.isCompositionContainer(fReferenceNode.getJSFNode())) {
      replacePlaceholder(convertedNodes);
    }
    else {
      appendChild(refHtmlNode, convertedNodes);
    }
    return fReferenceNode;
  }

  private void replacePlaceholder(List<Node> convertedNodes) {
    Node placeholder = fReferenceNode.getHTMLNode();
    // With no HTML placeholder, the model children already exist but nothing is rendered.
    if (placeholder == null) {
      return;
    }
    Node nextSibling = placeholder.getNextSibling();
    // Inserting before the placeholder's next sibling, or appending to its parent when it is the
    // last child, puts the content exactly where the placeholder stood before it is removed.
    if (nextSibling != null) {
      insertBefore(nextSibling, convertedNodes);
    }
    else {
      appendChild(placeholder.getParentNode(), convertedNodes);
    }
    placeholder.getParentNode().removeChild(placeholder);
    fReferenceNode.setHTMLNode(null);
  }

  private void insertBefore(Node refHtmlNode, List<Node> convertedNodes) {
    DOMGenerator generator = DOMGenerator.newInstance(refHtmlNode.getOwnerDocument());
    for (Node node : convertedNodes) {
      // Each node goes before the same anchor, so order is kept: A then B inserted before X gives
      // A, B, X.
      refHtmlNode.getParentNode().insertBefore(generator.generate(node), refHtmlNode);
    }
  }

  protected void appendChild(Node parentNode, List<Node> newNodes) {
    if (parentNode == null) {
      return;
    }
    DOMGenerator generator = DOMGenerator.newInstance(parentNode.getOwnerDocument());
    // parentNode must be an Element; the nodes go into the container returned for it, which may
    // differ from parentNode itself.
    Node directParentNode = SelectionHelper.getChildrenContainer((Element) parentNode);
    for (Node node : newNodes) {
      directParentNode.appendChild(generator.generate(node));
    }

  }

  /**
   * appends the children of the given node to the reference node
   */
  protected void copyChildrenIntoMap(XHTMLNode temp) {
    for (XHTMLNode xNode : temp.getChildren()) {
      fReferenceNode.appendChild(xNode);
    }
  }

  @Override
  public boolean canExecute() {
    return ModelManagerQuery.isMapped(fReferenceNode);
  }

  /**
   * add new {@link XHTMLNode} first
   */
  @Override
  protected XHTMLNode insertChild(Node childNode, XHTMLNode parentXHTMLNode) {
    XHTMLNode child = null;
    String randomTagId = XHTMLTagIdGenerator.getUniqueIdForNode(childNode);
    // Embedded components get a composite model node and all others a plain one; each is appended
    // to the parent so the model follows the order of insertion.
    if (XMLNamespaceURI.isEmbeddedComponent(childNode)) {
      child = new XHTMLCompositeNode(randomTagId, childNode);
    }
    else {
      child = new XHTMLNode(randomTagId, childNode);
    }
    parentXHTMLNode.appendChild(child);
    return child;
  }
}
