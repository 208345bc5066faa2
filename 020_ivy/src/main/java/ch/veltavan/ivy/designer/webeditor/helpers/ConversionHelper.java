/*
 * Keeps a "tag-id" marker on DOM nodes and turns converted template trees into nodes of the source
 * document. The marker lives in a different place per node kind: a JavaScript member for JSObject
 * nodes, user data for Text nodes and an attribute for Elements. Every read path returns the
 * string "undefined" when no marker is found. cleanUpFragmentElements then removes the "fragment"
 * wrapper elements left after conversion and keeps their children in place.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.ivy.designer.webeditor.converter.facelets.TemplateConverter;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.EditingHelper;

import java.util.List;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class ConversionHelper {
  
  private ConversionHelper() {
    
  }
  
  public static void setTagId(Node node, String tagId) {
    // The JSObject test comes first, so a browser node that is also an Element gets a JavaScript
    // member, not an attribute; nodes of any other kind are left untouched.
    if (node instanceof JSObject) {
      ((JSObject)node).setMember("tag-id", tagId);
    }
    else if (node instanceof Text) {
      ((Text)node).setUserData("tag-id", tagId, null);
    }
    else if (node instanceof Element) {
      ((Element)node).setAttribute("tag-id", tagId);
    }
    
  }
    
  public static String getTagId(Node node) {

    // First, get the "tag-id" if the node is from JS world
    if (node instanceof JSObject) {
      String tagIdOfJSObject = getTagIdFromJSObjectNode((JSObject)node);
      // A JSObject without the member falls through to the Element and Text checks, so it can
      // still answer from its attribute or user data.
      if (!"undefined".equals(tagIdOfJSObject)) {
        return tagIdOfJSObject;
      }
    }

    // If there's any attribute with "tag-id", then return the value
    if (node instanceof Element) {
      return getTagIdFromElement((Element)node);
    }

    if (node instanceof Text) {
      return getTagIdFromText((Text)node);
    }
    
    return "undefined";
  }
  
  private static String getTagIdFromText(Text node) {
    
    try {
      Object userData = node.getUserData("tag-id");
      // The text "null" counts as missing, the same as in the JSObject path, where String.valueOf
      // turns a null member into "null".
      if (userData == null || "null".equals(userData)) {
        return "undefined";
      }
      else {
        return userData.toString();
      }
    }
    catch (UnsupportedOperationException ex) {
      // Text node might not support user data
      return "undefined";
    }
  }

  private static String getTagIdFromElement(Element element) {
    
    boolean hasTagId = StringUtils.isNotEmpty(element.getAttribute("tag-id"));
    
    return hasTagId ? element.getAttribute("tag-id") : "undefined";
  }

  private static String getTagIdFromJSObjectNode(JSObject node) {
    
    // String.valueOf turns a null member into "null", which is replaced by the shared "undefined"
    // marker.
    String tagId =  String.valueOf(node.getMember("tag-id"));
    if ("null".equals(tagId)) {
      tagId = "undefined";
    }
    return tagId;
  }

  /**
   * Convert incoming HTML tree (template) by XForm conversions
   * 
   * @return converted HTML tree
   */
  public static Node doConvertTemplate(Document sourceDocument, Node convertedNode) {

    // Special handling for Text nodes
    if (convertedNode instanceof Text) {
      // Text nodes skip conversion and are only cloned into the source document.
      return DOMHelper.clone(convertedNode, sourceDocument);
    }

    String baseLocation;
    // The base location comes from the structured model for an IDOMDocument and from the DOM base
    // URI otherwise, and is handed to the TemplateConverter.
    if (sourceDocument instanceof IDOMDocument) {
      baseLocation = ((IDOMDocument)sourceDocument).getModel().getBaseLocation();
    }
    else {
      baseLocation = sourceDocument.getBaseURI();
    }

    TemplateConverter templateConverter = new TemplateConverter(baseLocation, true);
    // Any node that is not Text must be an Element here, or the cast throws ClassCastException;
    // the converted result is cloned so that it belongs to sourceDocument.
    return DOMHelper.clone(templateConverter.convert((Element)convertedNode), sourceDocument);

  }

  /**
   * Util static function for cleaning up DOM, especially for removing
   * element like 'fragment', after xForm conversion
   */
  public static void cleanUpFragmentElements(Node ancestorNode) {

    // A Document is replaced by its root element because the search below needs an Element.
    Node processingNode = getNodeExceptDocument(ancestorNode);

    if (processingNode instanceof Element) {
      // "*" matches every namespace, so fragment elements of any namespace below the root are
      // collected into a snapshot list that stays valid while they are replaced.
      List<Node> wrappers = NodeListHelper.findElement((Element)processingNode, "*", "fragment");
      replaceNodesByTheirChildren(wrappers);
    }

  }

  private static Node getNodeExceptDocument(Node node) {
    
    if (node instanceof Document) {
      return ((Document)node).getDocumentElement();
    }
    
    return node;
  }
  
  private static void replaceNodesByTheirChildren(List<Node> nodesToBeReplaced) {
    
    for (Node node : nodesToBeReplaced) {
      
      // Where the parent counts as an HTML node, the fragment's children move into a new body
      // element that takes the fragment's place and is made content-editable.
      if (DOMHelper.isHTMLNode(node.getParentNode())) {
        Element body = node.getOwnerDocument().createElement("body"); //$NON-NLS-1$
        DOMHelper.replaceNodeChildren(node, body);
        node.getParentNode().replaceChild(body, node);
        EditingHelper.enableContentEditing(body);
      }
      else {
        
        // If the fragment was editable but its parent is not, the parent is made editable before
        // unwrapping, so the lifted children stay editable.
        if (EditingHelper.isEditingEnabled((Element)node) && EditingHelper.isEditingDisabled((Element)node.getParentNode())) {
          EditingHelper.enableContentEditing(node.getParentNode());
        }
  
        DOMHelper.replaceElementWithItsChildren((Element)node);
      }
    }
  }
}
