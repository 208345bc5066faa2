/*
 * Wraps the web engine's current DOM document for reading and replacing content. setModel turns a
 * converted node into DOM nodes of that document, swaps it in as the root element, applies default
 * styling and then normalises hr, textarea and progress elements across the whole document.
 * getNodeByTagId finds the first element or text node below a given node whose tag-id property or
 * attribute matches, by running a tree-walker script in the page.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge;

import ch.veltavan.ivy.designer.webeditor.converter.DOMGenerator;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This model simply wrapps the DOM document of web engine
 */
public class GEModel
{

  private WebEngine fWebEngine;
  
  /**
   * Evaluated with this bound to the search root; the walker starts at the root, so the root
   * itself is never matched, and if nothing matches the loop ends with n null. Both %s slots
   * receive the same escaped id.
   */
  private static final String FIND_NODE_BY_TAG_ID_SCRIPT = 
          "var walker = document.createTreeWalker(this, NodeFilter.SHOW_ELEMENT | NodeFilter.SHOW_TEXT, null, false); "
        + "var n; " 
        + "while(n = walker.nextNode()) { "
        + "   if (n['tag-id'] == '%s') { break; } "
        + "   else if (n instanceof Element && n.getAttribute('tag-id') == '%s') { break; } "
        + "} n;";
  
  public GEModel(WebEngine webEngine)
  {
    fWebEngine = webEngine;
  }

  public Node getNodeByTagId(Node parentNode, String tagId)
  {
    // A null parent searches the whole document.
    if (parentNode == null)
    {
      return findDescendantNode(getDocument(), tagId);
    }
    
    return findDescendantNode(parentNode, tagId);
  }

  public void setModel(Node convertedNode)
  {
    Document geDocument = getDocument();
    DOMGenerator generator = DOMGenerator.newInstance(geDocument);
    Node domNode = generator.generate(convertedNode);
    
    // If the generator yields nothing, the document is left unchanged and no post-processing runs.
    if (domNode != null)
    {
      geDocument.replaceChild(domNode, geDocument.getDocumentElement());
      DOMHelper.setDefaultStyle(geDocument);
      
      handleSpecialHtmlTag(domNode);
    }
  }

  
  private void handleSpecialHtmlTag(Node domNode)
  {
    handleHrTag(domNode);
    handleTextAreaTag(domNode);
    handleProgressTag(domNode);
  }

  
  private void handleProgressTag(Node domNode)
  {
    // Searches the owner document, not just the new subtree; progress elements without a value get
    // value 0.
    NodeList progressElementList = domNode.getOwnerDocument().getElementsByTagName("progress");
    
    for (int i = 0 ; i < progressElementList.getLength(); i++)
    {
      Element progressElement = (Element) progressElementList.item(i);
      if (!progressElement.hasAttribute("value"))
      {
        progressElement.setAttribute("value", "0");
      }
    }
  }

  private void handleTextAreaTag(Node domNode)
  {
    NodeList textAreaElementList = domNode.getOwnerDocument().getElementsByTagName("textarea");
    
    for (int i = 0 ; i < textAreaElementList.getLength(); i++)
    {
      Element textAreaElement = (Element) textAreaElementList.item(i);
      // Only textareas that already carry a style attribute get resize:none appended; those
      // without one are left untouched.
      if (textAreaElement.hasAttribute("style"))
      {
        String styleValue = textAreaElement.getAttribute("style");
        
        String newStyleValue = DOMHelper.addOneMoreStyleValue(styleValue, "resize:none");
        
        textAreaElement.setAttribute("style", newStyleValue);
      }
    }
  }

  private void handleHrTag(Node domNode)
  {
    NodeList hrNodeList = domNode.getOwnerDocument().getElementsByTagName("hr");
    
    for (int i = 0 ; i < hrNodeList.getLength(); i++)
    {
      Element hrNode = (Element) hrNodeList.item(i);
      
      // getAttribute returns an empty string when an hr has no style, so every hr ends up with a
      // style attribute.
      String newStyle = DOMHelper.generateStyleAttrWithBorderWidth(hrNode.getAttribute("style"));
      hrNode.setAttribute("style", newStyle);
    }
  }

  public Document getDocument()
  {
    return fWebEngine.getDocument();
  }
  
  private Node findDescendantNode(Node ancestor, String tagId)
  {
    JSObject js = (JSObject) ancestor;
    String escapedTagId = escapeForScript(tagId);
    String javascript = String.format(FIND_NODE_BY_TAG_ID_SCRIPT, escapedTagId, escapedTagId);
    // Non-Node results, including the null from an unmatched search, map to null.
    Object result = js.eval(javascript);
    if (result instanceof Node)
    {
      return (Node)result;
    }
    return null;
  }

  /**
   * Escapes backslashes and single quotes so the value can be placed inside a quoted script string.
   */
  private static String escapeForScript(String value)
  {
    if (value == null)
    {
      return null;
    }
    // Backslashes are doubled first so the backslash added before a quote is not doubled again:
    // a'b\c becomes a\'b\\c.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

}
