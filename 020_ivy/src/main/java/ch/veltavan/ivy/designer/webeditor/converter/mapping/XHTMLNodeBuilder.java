package ch.veltavan.ivy.designer.webeditor.converter.mapping;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class is responsible for building the document structure for GE/SE
 */
public class XHTMLNodeBuilder {
  // The document in which the nodes are built
  private Document fBuildDocument;

  /** @param buildDocument the document in which the nodes are built */
  public XHTMLNodeBuilder(Document buildDocument) {
    fBuildDocument = buildDocument;
  }

  /**
   * Build the current node and all its children <br>
   *
   * @param root
   *          the XHTMLNode which should be built.
   * @return the built node
   */
  public Node build(XHTMLNode root) {
    // The new tree is built from the JSF node, which is the SE source.
    Node srcNode = root.getJSFNode();
    // we will rebuild the node structure,
    // so physically remove all children
    root.removeAllChildren();
    return buildNode(srcNode, root);
  }

  private Node buildNode(Node srcNode, XHTMLNode root) {
    if (srcNode instanceof Document) {
      // if document, go through all children
      Element documentElement = ((Document)srcNode).getDocumentElement();
      // An empty document gets an untagged html wrapper, and any top-level nodes are built into
      // it.
      if (documentElement == null) {
        // if there is no document element to be cloned,
        // more than likely the dom document is empty which
        // could be the case for empty facelet document
        // - so generate and append a dummy html element
        // which does not require a mapping
        // anyway
        Element wrapper = fBuildDocument.createElement("html");

        Node node = srcNode.getFirstChild();
        while (node != null) {
          Node builtChildNode = buildChildNode(node, root);
          if (builtChildNode != null) {
            wrapper.appendChild(builtChildNode);
          }
          node = node.getNextSibling();
        }
        return wrapper;
      }
      else {
        return buildChildNode(documentElement, root);
      }
    }
    else if (srcNode instanceof Element) {
      return buildElement((Element)srcNode, root);
    }
    else if (srcNode instanceof Text) {
      return buildText((Text)srcNode, root);
    }
    else {
      // Any other root node type is built as a placeholder "text" element.
      return fBuildDocument.createElement("text");
    }
  }

  private Node buildChildNode(Node childNode, XHTMLNode currentXNode) {
    XHTMLNode childXNode = null;
    // Embedded components and facelets nodes become composite nodes, because they can map to
    // several HTML nodes.
    if ((!XMLNamespaceURI.isEmbeddedComponent(childNode)) && (!XMLNamespaceURI.isFacelets(childNode))) {
      // Each call uses the next id from the document's counter, so rebuilding gives new ids.
      childXNode = new XHTMLNode(XHTMLTagIdGenerator.getUniqueIdForNode(childNode), childNode);
    }
    else {
      // if we have embedded component return an XHTMLCompositeNode
      childXNode = new XHTMLCompositeNode(XHTMLTagIdGenerator.getUniqueIdForNode(childNode), childNode);
    }
    // The XHTMLNode is added even when no GE node is returned for it.
    currentXNode.appendChild(childXNode);

    if (childNode instanceof Text) {
      return buildText((Text)childNode, childXNode);
    }
    else if (childNode instanceof Element) {
      return buildElement((Element) childNode, childXNode);
    }
    // Nodes other than text and elements, such as comments, get a tag id but no GE node.
    return null;
  }

  private Element buildElement(Element currentNode, XHTMLNode currentXNode) {
    /**
     * clone the original element firstly, then the build algorithm traverses all its children nodes.
     */
    Element builtElement = DOMHelper.cloneOnlyRootElement(currentNode, fBuildDocument);
    // mark the element with the tag id of its XHTMLNode
    builtElement.setAttribute("tag-id", currentXNode.getTagId());

    NodeList children = currentNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node builtChildNode = buildChildNode(children.item(i), currentXNode);
      if (builtChildNode != null) {
        builtElement.appendChild(builtChildNode);
      }
    }

    return builtElement;
  }

  private Text buildText(Text currentNode, XHTMLNode currentXNode) {
    // Text nodes cannot have attributes, so the tag id is stored as user data, which is not part
    // of the markup.
    Text builtText = fBuildDocument.createTextNode(currentNode.getData());
    // Store the tag id as user data on the generated text
    builtText.setUserData("tag-id", currentXNode.getTagId(), null);

    return builtText;
  }
}
