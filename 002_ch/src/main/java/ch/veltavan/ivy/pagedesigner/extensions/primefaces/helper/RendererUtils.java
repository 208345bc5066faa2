/*
 * Helpers for JSF select-item markup. They recognise selectItem and selectItems elements in either
 * JSF core namespace URI and build a UISelectItem component from a selectItem element.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public final class RendererUtils
{
  private RendererUtils()
  {
  }

  /**
   * ComponentAttributesSetter fills the new component from the element's attributes. The value is
   * set to null afterwards, so whatever value process assigned is dropped.
   */
  public static UIComponent createSelectItem(Element selectItemElement)
  {
    UISelectItem selectItem = new UISelectItem();
    ComponentAttributesSetter setter = new ComponentAttributesSetter(selectItemElement, selectItem);
    setter.process();
    selectItem.setValue(null);
    return selectItem;
  }

  public static boolean isSelectItem(Node item)
  {
    return hasSameJSFCoreTagName(item, "selectItem");
  }

  public static boolean isSelectItems(Node item)
  {
    return hasSameJSFCoreTagName(item, "selectItems");
  }

  public static boolean isSelectItemOrSelectItems(Node node)
  {
    if (!isSelectItem(node) && !isSelectItems(node))
    {
      return false;
    }
    return true;
  }

  /**
   * If a child is a selectItem, returns false. Otherwise returns true if at
   * least one child is a selectItems.
   * 
   * @param element
   * @return whether the children contain selectItems but no selectItem
   */
  public static boolean hasOnlySelectItems(Element element)
  {
    boolean onlySelectItems = false;
    NodeList childNodes = element.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      if (isSelectItem(childNodes.item(i)))
      {
        return false;
      }
      if (isSelectItems(childNodes.item(i)))
      {
        onlySelectItems = true;
      }
    }
    return onlySelectItems;
  }

  /**
   * Non-element nodes, such as text between items, always return false. For elements, both the
   * java.sun.com and xmlns.jcp.org core URIs are accepted and the local name must match exactly,
   * so the prefix used in the markup does not matter.
   */
  private static boolean hasSameJSFCoreTagName(Node node, String tagName)
  {
    if (node.getNodeType() == Node.ELEMENT_NODE)
    {
      String namespace = node.getNamespaceURI();
      if (("http://java.sun.com/jsf/core".equals(namespace) || ("http://xmlns.jcp.org/jsf/core".equals(namespace)))
              && tagName.equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }
}
