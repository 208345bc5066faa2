package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.ConverterConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.html.HTMLBRElement;
import org.w3c.dom.html.HTMLTableCellElement;

public final class GEModelQuery
{

  private GEModelQuery()
  {}

  /**
   * Check if the current element support updating text value of given text node or not.
   * 
   * @param elementName Name of given XHTML element
   * @return True if the element is in the list of content editable elements.
   */
  public static boolean isEditable(String elementName)
  {
    // Null or empty names are never editable.
    if (!StringUtils.isEmpty(elementName)
            && ConverterConstants.LIST_CONTENTEDITABLE_ELEMENT.contains(elementName))
    {
      return true;
    }
    return false;
  }

  public static boolean isBodyElement(String nodeName)
  {
    return "body".equalsIgnoreCase(nodeName);
  }

  public static Text findFirstText(Node node)
  {
    if (node == null || node instanceof HTMLBRElement)
    {
      return null;
    }

    if (node instanceof Text)
    {
      Text textNode = (Text) node;
      return textNode;
    }

    Node firstChild = node.getFirstChild();
    Text foundNode = findFirstText(firstChild);
    while (firstChild != null && foundNode == null)
    {
      // not found yet, look at next sibling
      firstChild = firstChild.getNextSibling();
      foundNode = findFirstText(firstChild);
    }

    return foundNode;
  }

  /**
   * This method checks whether we are removing all text within a text node or not.
   * 
   * @param focusNode The text node being changed.
   * @param newValue The new text value.
   * @return True if all text in the XHTML node will be removed, otherwise return false.
   */
  public static boolean isRemovingAllTextInNode(Text focusNode, String newValue)
  {
    int childrenCounter = DOMHelper.countRealNotEmptyChildren(focusNode.getParentNode());
    // True only when the new value is blank and the text is the parent's single real non-empty
    // child.
    if (StringUtils.isBlank(newValue) && (childrenCounter == 1))
    {
      // Removing all text within text node
      return true;
    }
    return false;
  }

  /**
   * It checks the given XHTML node or whether it is the only one within its parent node.
   * 
   * @param node: XHTML node.
   * @return True if and only if it is the only one child of the parent node.
   */
  public static boolean hasNoRealSameLevelNode(Node node)
  {
    Node parentNode = node.getParentNode();
    if (DOMHelper.countRealNotEmptyChildren(parentNode) == 1)
    {
      return true;
    }
    return false;
  }

  public static boolean shouldKeepParent(Node node)
  {
    // Table cells are always kept; otherwise the computed display value decides.
    if (node.getParentNode() instanceof HTMLTableCellElement)
    {
      return true;
    }
    String display = JSObjectOperator.getCSSDisplayValue(node);
    return HTMLConstants.CSS_DISPLAY_VALUES_KEEP_WHEN_EMPTY.contains(display);
  }

  public static int getNodePosition(Node target, Node parent)
  {
    if (parent != null)
    {
      // The index counts every child node, text and comments included; -1 when the parent is null
      // or the target is absent.
      NodeList childNodes = parent.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        if (childNodes.item(i).equals(target))
        {
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  public static boolean isBlankElement(Node parentNode)
  {
    // Non-elements are never blank. An element is blank when every text child is blank and every
    // element child is blank, checked recursively; other node types are ignored.
    if (parentNode instanceof Element)
    {
      Element checkingElement = (Element) parentNode;
      NodeList childNodes = checkingElement.getChildNodes();
      if (childNodes.getLength() == 0)
      {
        return true;
      }
      else
      {
        for (int i = 0; i < childNodes.getLength(); i++)
        {
          Node node = childNodes.item(i);
          if (node instanceof Text && !isBlankText(node))
          {
            return false;
          }
          if (node instanceof Element && !isBlankElement(node))
          {
            return false;
          }
        }
      }
      return true;
    } else
    {
      return false;
    }
  }

  public static boolean isBlankText(Node node)
  {
    // Non-breaking spaces are replaced first because StringUtils.isBlank does not treat U+00A0 as
    // whitespace.
    if (node.getNodeType() == Node.TEXT_NODE && StringUtils.isBlank(node.getTextContent().replaceAll("\\xA0"," ")  ))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Check there is element node or not
   * Style tag is not in the list of element to check the appearance
   * @param target
   * @return true if the node exist, otherwise return false
   */
  public static boolean canContainElement(Node target)
  {
    // style and script elements are excluded even though they can hold children.
    if (target instanceof Element && 
            !"style".equalsIgnoreCase(target.getNodeName())
            && !DOMHelper.isScriptTag(target))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Check Element invisible with CSS display none, visibility hidden, opacity 0, and empty rectangle
   * @param element
   * @return true if the element is invisible
   */
  public static boolean isInvisible(Element element)
  {
    // Any one of the four checks is enough; a null rect counts as empty.
    Rectangle elementRect = BoundingRectangleUtil.getBoundingClientRect((JSObject) element);
    boolean isEmptyRectangle = elementRect == null || elementRect.isEmpty();
    
    if (isHiddenElement(element) || isNoneDisplayElement(element) 
            || isZeroOpacityElement(element) || isEmptyRectangle)
    {
      return true;
    }
    return false;
  }

  /**
   * Check whether current element is hidden via css visibility or not
   * @param node
   * @return true if the visibility is hidden
   */
  public static boolean isHiddenElement(Node node)
  {
    return "hidden".equalsIgnoreCase(JSObjectOperator.getCSSProperty(node, "visibility"));
  }

  /**
   * Check element is none display via css display
   * @param node
   * @return true if the display is none
   */
  public static boolean isNoneDisplayElement(Node node)
  {
    return "none".equalsIgnoreCase(JSObjectOperator.getCSSProperty(node, "display"));
  }

  /**
   * Check element is has zero opacity to be invisible
   * @param node
   * @return true if the opacity is 0
   */
  public static boolean isZeroOpacityElement(Node node)
  {
    return "0".equals(JSObjectOperator.getCSSProperty(node, "opacity"));
  }

  public static boolean isMessageElement(Element element)
  {
    if (element == null)
    {
      return false;
    }
    return element.hasAttribute("message_element");
  }

  public static boolean isElementFromSEWithName(Element element, String jsfTagName)
  {
    // StringUtils.equals is null-safe, so a null jsfTagName does not throw.
    return StringUtils.equals(jsfTagName,element.getAttribute("jsf-tag-name"));
  }

  public static boolean isProhibited(Node node)
  {
    if(node instanceof Element && ((Element)node).hasAttribute("prohibited")){
      return true;
    }
    return false;
  }
}
