package ch.veltavan.ivy.designer.webeditor.editors.ge.executors;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLNode;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.BoundingRectangleUtil;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageElementFactory;
import ch.veltavan.ivy.pagedesigner.extensions.utils.MessageType;

import java.text.MessageFormat;

import netscape.javascript.JSObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * empty element helper.
 */
public final class EmptyElementDecoratorHelper 
{
  private EmptyElementDecoratorHelper()
  {
  }
  
  public static void decorateEmptyElements(XHTMLModelManager model, JSObject root)
  {
    if (root != null)
    {
      // One decorator serves all three tags; each call below runs its own query on the root.
      EmptyElementDecorator labelDecorator = new EmptyElementDecorator(JSObjectOperator::querySelectorAll, 
                                                                       BoundingRectangleUtil::getBoundingClientRect,
                                                                       EmptyElementDecoratorHelper::decorateEmptyLabel);
      // Example: generateSelector("p:link") gives [jsf-tag-name='p:link'].
      labelDecorator.decorateElementIfEmpty(model, root, generateSelector("p:outputLabel"));
      labelDecorator.decorateElementIfEmpty(model, root, generateSelector("p:link"));
      labelDecorator.decorateElementIfEmpty(model, root, generateSelector("p:commandLink"));
    }
  }

  /**
   * Decorates the label component (E.g {@code p:outputLabel}) if there is no convertable child node.
   * 
   * @param model - the current xml model
   * @param currentElement - the DOM element introduced by primfaces component
   */
  protected static void decorateEmptyTitle(XHTMLModelManager model, Element currentElement)
  {
    // The model node is looked up by the parent, and the message is built from the parent's HTML
    // node.
    XHTMLNode xNode = model.getXHTMLNodeByHtmlNode(currentElement.getParentNode());
    if (xNode != null)
    {
      // appends an additional message element to the label
      Element emptyElement = generateEmptyElement((Element) xNode.getHTMLNode(), MessageType.WARNING);
      // Drops the identifying attributes copied from the parent, so the appended element carries
      // neither the parent's tag-id nor the empty-container marker.
      emptyElement.removeAttribute("tag-id");
      emptyElement.removeAttribute("empty-container");
      currentElement.appendChild(emptyElement);
    }
  }
  
  /**
   * Decorates the label component (E.g {@code p:outputLabel}) if the label is emtpy.
   * 
   * @param model - the current xml model
   * @param currentElement - the DOM element introduced by primfaces component
   */
  protected static void decorateEmptyLabel(XHTMLModelManager model, Element currentElement)
  {
    XHTMLNode xNode = model.getXHTMLNodeByHtmlNode(currentElement);
    if (xNode != null)
    {
      // replaces the empty DOM-Element
      Element emptyElement = generateEmptyElement(currentElement, MessageType.INFORMATION);
      // The model is repointed before the DOM swap, so it tracks the replacement even when the
      // element has no parent and is never inserted.
      xNode.setHTMLNode(emptyElement);
      Node parentNode = currentElement.getParentNode();
      if (parentNode != null)
      {
        parentNode.replaceChild(emptyElement, currentElement);
      }
    }
  }
  
  private static String generateSelector(String tagName) 
  {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("[");
    stringBuffer.append("jsf-tag-name");
    stringBuffer.append("='");
    stringBuffer.append(tagName);
    stringBuffer.append("']");
    return stringBuffer.toString();
  }
  
  private static Element generateEmptyElement(Element convertedElement, MessageType type)
  {
    // Example: for jsf-tag-name "p:link" the message is "This p:link is empty".
    String message = MessageFormat.format("This {0} is empty", convertedElement.getAttribute("jsf-tag-name"));
    Element emptyElement = MessageElementFactory.createMessageElement(type, convertedElement, message);
    
    // Runs after the factory has built the element, so these values overwrite any the factory set.
    setAdditionalAttributes(convertedElement, emptyElement);
    return emptyElement;
  }
  
  private static void setAdditionalAttributes(Element srcElement, Element destElement)
  {
    coppyAttribute(srcElement, destElement, "jsf-local-name");
    coppyAttribute(srcElement, destElement, "jsf-namespace");
    coppyAttribute(srcElement, destElement, "jsf-tag-name");
    coppyAttribute(srcElement, destElement, "tag-id");
    
    // the element must be identified by the model, but it should not be involved in the covertion process.
    destElement.setAttribute("empty-container", Boolean.TRUE.toString());
    destElement.setAttribute("contenteditable", Boolean.FALSE.toString());
  }
  
  private static void coppyAttribute(Element srcElement, Element destElement, String attrName) 
  {
    // Per the DOM standard, a missing attribute reads as an empty string, so the target always
    // gets the attribute, possibly with an empty value.
    String jsfLocalName = srcElement.getAttribute(attrName);
    destElement.setAttribute(attrName, jsfLocalName);
  }

}
