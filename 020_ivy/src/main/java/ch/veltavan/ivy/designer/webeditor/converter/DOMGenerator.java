/*
 * Copies a source DOM node and its subtree into a destination document, recursing from each
 * element through its child nodes. Elements get a root-only clone, their self-closing flag and
 * their converted children. Text keeps its tag id and has its value passed through
 * StringHelper.replaceLineEndingByWhitespace. CDATA sections and comments are recreated from their
 * data. Document types and any other node types become null and are left out of the parent.
 * Callers obtain an instance with newInstance and call generate.
 */
package ch.veltavan.ivy.designer.webeditor.converter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.StringHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.ConversionHelper;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DOMGenerator
{
  /**
   * Destination document that creates every generated node; source nodes are only read.
   */
  private Document fHTMLDOMDocument;

  private DOMGenerator(Document destDocument)
  {
    fHTMLDOMDocument = destDocument;
  }

  public static DOMGenerator newInstance(Document document)
  {
    return new DOMGenerator( document);
  }

  public Node generate(Node sourceNode)
  {
    return toHTMLDOMNode(sourceNode);
  }

  private Node toHTMLDOMNode(Node sourceNode)
  {
    if(null == sourceNode)
    {
      return null;
    }
    // Node types without a case here, such as processing instructions or entity references, fall
    // through to the final null.
    switch(sourceNode.getNodeType())
    {
      case Node.ELEMENT_NODE:
      {
        return toHTMLDOMElement(sourceNode);
      }
      case Node.TEXT_NODE:
      {
        return toHTMLDOMText(sourceNode);
      } 
      case Node.CDATA_SECTION_NODE:
      {
        return toHTMLDOMCDATASection((CDATASection)sourceNode);
      }
      case Node.COMMENT_NODE:
      {
        return toHTMLDOMComment((Comment)sourceNode);
      }
      // Document types are dropped on purpose; copyChildNodes skips the null, so they vanish from
      // the copy.
      case Node.DOCUMENT_TYPE_NODE:
      {
        return null;
      }
    }
    return null;
  }

  private Node toHTMLDOMCDATASection(CDATASection cdataSection)
  {
    String data = cdataSection.getData();
    return fHTMLDOMDocument.createCDATASection(data);
  }

  private Node toHTMLDOMElement(Node sourceElement)
  {
    // Only the element itself is cloned here; its children are converted and appended one by one
    // below, so each child passes through the same type dispatch.
    Element destElement = DOMHelper.cloneOnlyRootElement(sourceElement, fHTMLDOMDocument);
    // in order to solve the <br/> problem and <image/> We have to set the tag as empty tag (with no closing tag)
    // because DOM always so '>' is for all no closing tag
    maintainEmptyTag(sourceElement, destElement);
    NodeList sourceChildNodes = sourceElement.getChildNodes();
    copyChildNodes(sourceChildNodes, destElement);
    return destElement;
  }

  private void maintainEmptyTag(Node nodeToBeClone, Node clonedNode)
  {
    // The empty-tag flag exists only on the WST IDOMElement type; clones of any other DOM type
    // keep their default serialization.
    if(clonedNode instanceof IDOMElement)
    {
      ((IDOMElement)clonedNode).setEmptyTag(DOMHelper.isSelfClosingElement(nodeToBeClone));
    }
  }

  private Node toHTMLDOMText(Node sourceNode)
  {
    String textContent = StringHelper.replaceLineEndingByWhitespace(sourceNode.getNodeValue());
    Node textNode = fHTMLDOMDocument.createTextNode(textContent);
    // The tag id links the new text node to its source node, so it must be carried over
    // explicitly.
    copyTagId(sourceNode, textNode);
    return textNode;
  }

  private Node toHTMLDOMComment(Comment comment)
  {
    String data = comment.getData();
    return fHTMLDOMDocument.createComment(data);
  }

  private void copyChildNodes(NodeList sourceChildNodes, Element targetElement)
  {
    for (int i = 0; i < sourceChildNodes.getLength(); i++)
    {
      Node child = sourceChildNodes.item(i);
      Node destChildNode = toHTMLDOMNode(child);
      // A null result, such as from a doctype or an unsupported node type, is skipped so that no
      // null child is appended.
      if (null != destChildNode)
      {
        targetElement.appendChild(destChildNode);
      }
    }
  }

  private void copyTagId(Node sourceNode, Node destNode)
  {
    String tagId = ConversionHelper.getTagId(sourceNode);
    ConversionHelper.setTagId(destNode, tagId);
  }
}
