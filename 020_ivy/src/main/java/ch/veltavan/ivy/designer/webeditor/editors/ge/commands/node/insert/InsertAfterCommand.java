/*
 * Inserts nodes after a reference node by reusing the insert-before path, with the reference's
 * next HTML sibling as the anchor. canExecute must run first, since it resolves and stores the
 * reference HTML node that getReferenceHtmlNode and insertIntoWebView both read.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLCompositeNode;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.CommandInput;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;

import java.util.List;

import org.w3c.dom.Node;

public class InsertAfterCommand extends InsertBeforeCommand {

  private Node fRefHTMLNode;

  public InsertAfterCommand(PrimefacesScriptInvoker scriptInvoker, CommandInput commandInput) {
    super(scriptInvoker, commandInput);
  }

  @Override
  public boolean canExecute() {
    fRefHTMLNode = getValidHTMLNode(getReferenceNode());
    if (fRefHTMLNode != null && fRefHTMLNode.getParentNode() != null) {
      return true;
    }
    return false;
  }

  @Override
  protected Node getReferenceHtmlNode() {
    // Null when the reference is the last child; insertIntoWebView then appends to the parent
    // instead.
    return fRefHTMLNode.getNextSibling();
  }

  @Override
  protected void insertIntoWebView(Node refNode, List<Node> newNodes) {
    if (refNode == null) {
      Node parentNode = fRefHTMLNode.getParentNode();
      DOMGenerator generator = DOMGenerator.newInstance(parentNode.getOwnerDocument());
      for (Node node : newNodes) {
        parentNode.appendChild(generator.generate(node));
      }
      return;
    }
    super.insertIntoWebView(refNode, newNodes);
  }

  /**
   * return valid {@link Node}
   */
  private Node getValidHTMLNode(XHTMLNode referenceNode) {
    // Resolves the last rendered HTML node of the reference: its own node, else the last of a
    // composite's nodes, else recursively that of its last child. For a composite rendered as [a,
    // b] the result is b, so new content lands after b.
    if (referenceNode.getHTMLNode() != null) {
      return referenceNode.getHTMLNode();
    }
    else if (referenceNode instanceof XHTMLCompositeNode && referenceNode.isHTMLNodeExisted()) {
      List<Node> htmlNodes = ((XHTMLCompositeNode) referenceNode).getHTMLNodes();
      return htmlNodes.get(htmlNodes.size() - 1);
    }
    else {
      List<XHTMLNode> children = referenceNode.getChildren();
      if (!children.isEmpty()) {
        return getValidHTMLNode(children.get(children.size() - 1));
      }
    }
    return null;
  }
}
