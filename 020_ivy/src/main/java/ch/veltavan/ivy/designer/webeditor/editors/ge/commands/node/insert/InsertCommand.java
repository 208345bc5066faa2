package ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.insert;

import ch.veltavan.ivy.designer.webeditor.converter.DocumentConverter;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.commands.node.AbstractUpdateNodesCommand;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.PrimefacesScriptInvoker;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base class for commands that add dropped JSF nodes to the XHTMLNode map and render them into the
 * web view.
 */
public abstract class InsertCommand extends AbstractUpdateNodesCommand {

  public InsertCommand(PrimefacesScriptInvoker scriptInvoker) {
    super(scriptInvoker);
  }

  /**
   * Converts the jsf nodes dropped into html node.
   *
   * @param replacementJSFNodes non null Nodes
   * @param parentXHTMLNode {@link XHTMLNode} where replaced jsfNode belong
   * @return empty {@link List} if conversion fails other wise {@link List<Node>} of html nodes
   */
  protected List<Node> convertToHTMLNodes(List<Node> replacementJSFNodes, XHTMLNode parentXHTMLNode) {
    List<Node> result = new ArrayList<>();
    Node jsfNode = parentXHTMLNode.getJSFNode();
    DocumentConverter converter;
    // A Document has no owner document, so a root parent is used directly.
    if (jsfNode instanceof Document) {
      converter = new DocumentConverter((Document) jsfNode);
    }
    else {
      converter = new DocumentConverter(jsfNode.getOwnerDocument());
    }
    for (Node node : replacementJSFNodes) {
      // The child is mapped before conversion. A node whose conversion yields null stays in the
      // map but is left out of the result, so the result can be shorter than the input.
      XHTMLNode child = insertChild(node, parentXHTMLNode);
      Node convertedNode = converter.previewConvert(converter.preConvertDocument(child));
      if (convertedNode != null) {
        result.add(convertedNode);
      }
    }
    return result;
  }

  /**
   * A method to build child and perform an insert.
   * 
   * @param childNode The Node to be inserted.
   * @param parentXHTMLNode The referenced parent.
   * @return The inserted child node.
   */
  protected abstract XHTMLNode insertChild(Node childNode, XHTMLNode parentXHTMLNode);

}
