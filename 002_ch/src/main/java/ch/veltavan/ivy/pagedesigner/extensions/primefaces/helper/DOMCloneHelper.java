/*
 * Builds copies of DOM element trees inside a fixed destination document, so that the copies can
 * be inserted there. clone recurses through toHTMLDOMElement and copyChildNodes. Each element is
 * recreated, its attributes are imported, and its children are cloned in order. Every non-element
 * child yields null and is left out, so a source <div>Hi<span/></div> becomes <div><span/></div>
 * without the text.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DOMCloneHelper 
{

   /**
    * Owner document of every node this helper creates; the source nodes are only read.
    */
   private final Document fHTMLDOMDocument;

   private DOMCloneHelper(Document destDocument)
   {
      fHTMLDOMDocument = destDocument;
   }

   public static DOMCloneHelper newInstance(Document document)
   {
      return new DOMCloneHelper(document);
   }

   public Node clone(Node sourceNode)
   {
      if (sourceNode instanceof Element)
      {
         return toHTMLDOMElement(sourceNode);

      }
      // only elements are cloned; other node types are skipped
      return null;

   }

   private Node toHTMLDOMElement(Node sourceElement)
   {
      Element destElement= null;
      // Namespaced elements keep their namespace, and getNodeName passes the qualified name, so a
      // prefix such as p:tab is kept.
      if (sourceElement.getNamespaceURI() != null)
      {
         destElement =
          fHTMLDOMDocument.createElementNS(sourceElement.getNamespaceURI(),
          sourceElement.getNodeName());
      }
      else
      {
         destElement = fHTMLDOMDocument.createElement(sourceElement.getNodeName());
      }
      
      NamedNodeMap sourceAttributes = sourceElement.getAttributes();
      NodeList sourceChildNodes = sourceElement.getChildNodes();
      copyAttributes(sourceAttributes, destElement);
      copyChildNodes(sourceChildNodes, destElement);
      return destElement;
   }

   private void copyChildNodes(NodeList sourceChildNodes, Element targetElement)
   {
      for (int i = 0; i < sourceChildNodes.getLength(); i++)
      {
         Node child = sourceChildNodes.item(i);
         Node destChildNode = clone(child);
         if (destChildNode != null)
         {
            targetElement.appendChild(destChildNode);
         }
      }
   }

   private void copyAttributes(NamedNodeMap sourceAttributes, Element targetElement)
   {
      for (int i = 0; i < sourceAttributes.getLength(); i++)
      {
         Node attr = sourceAttributes.item(i);
         // The attribute is imported deeply into the destination document, so its value travels with it.
         Node cloneAttr = fHTMLDOMDocument.importNode(attr, true);
         // setAttributeNode replaces any attribute of the same name already set on the target.
         targetElement.setAttributeNode((Attr)cloneAttr);
      }
   }

}
