package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public final class EditingHelper
{
  public static final String TEXT_WRAPPER_TAG_NAME = "text";

  private EditingHelper()
  {}

  /**
   * Turns contenteditable off on given node.
   * For text node, wraps it with an additional <text> element first.
   * For all, sets 'contentedtiable' attribute to false.
   * 
   * @param node Node to disable content editing
   * @return Element which has text node inside and has contenteditable = false.
   */
  public static Element disableContentEditing(Node node)
  {
    Element element = null;
    // A text node cannot carry an attribute, so it is wrapped first. This needs a parent that may
    // hold elements, which excludes style and script. Any other node yields null.
    if (node instanceof Text && GEModelQuery.canContainElement(node.getParentNode()))
    {
      element = wrapTextNodeByDummyElement((Text) node, TEXT_WRAPPER_TAG_NAME);
    }
    else if (node instanceof Element)
    {
      element = (Element) node;
    }

    if (element != null)
    {
      element.setAttribute("contenteditable", Boolean.FALSE.toString());
    }
    return element;
  }

  /**
   * Turns contenteditable on for the given Element.
   * Sets contentedtiable attribute to true.
   * 
   * @param jsfNode:
   *          Node need to enable content editing
   */
  public static void enableContentEditing(Node jsfNode)
  {
    if (jsfNode instanceof Element)
    {
      ((Element) jsfNode).setAttribute("contenteditable", Boolean.TRUE.toString());
    }
  }

  /**
   * Wrap the given text node by dummy element with given tag name,
   * but only if parentNode of text node exists
   * 
   * @param textNode: Node to be wrapped
   * @param wrapperTagName: Name for wrapper
   * @return Element for wrapper.
   */
  private static Element wrapTextNodeByDummyElement(Text textNode, String wrapperTagName)
  {
    Node parentNode = textNode.getParentNode();
    if (parentNode != null)
    {
      Element wrapperElement = textNode.getOwnerDocument().createElement(wrapperTagName);
      // Insert the wrapper before moving the text: once the text is appended to the wrapper it is
      // no longer a child of parent and cannot serve as the reference node.
      parentNode.insertBefore(wrapperElement, textNode);
      wrapperElement.appendChild(textNode);
      return wrapperElement;
    }
    return null;
  }

  public static boolean isEditingEnabled(Element element)
  {
    // The check is case-insensitive; without the attribute, both this and isEditingDisabled return
    // false.
    if (element.hasAttribute("contenteditable")
            && Boolean.TRUE.toString().equalsIgnoreCase(element.getAttribute("contenteditable")))
    {
      return true;
    }
    return false;
  }

  public static boolean isEditingDisabled(Element element)
  {
    if (element.hasAttribute("contenteditable")
            && Boolean.FALSE.toString().equalsIgnoreCase(element.getAttribute("contenteditable")))
    {
      return true;
    }
    return false;
  }

}
