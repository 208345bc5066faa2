/*
 * Predicates that tell which PrimeFaces component a DOM node is. Each one requires the node to
 * pass XMLNamespaceURI.isPrimefaces and then compares its namespace-local name, so a node whose
 * local name is null never matches.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper;

import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public final class PrimefacesHelper 
{
  private PrimefacesHelper() {}
   
  /**
   * Tab containers are the tabView, accordionPanel and wizard tags; any other PrimeFaces tag
   * returns false.
   */
  public static boolean isTabsContainer(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      String localName = node.getLocalName();
      if("tabView".equals(localName) 
          || "accordionPanel".equals(localName) 
          || "wizard".equals(localName))
      {
        return true;
      }
    }
    return false;
  }
 
  public static boolean isTab(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("tab".equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }
 
  /**
   * Tests the same local name as isTab, so both accept exactly the same nodes.
   */
  public static boolean isTabView(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("tab".equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }
 
  public static boolean isFieldset(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("fieldset".equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }
 
  /**
   * Matches the row tag by local name alone; its parent is not checked.
   */
  public static boolean isPRow(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("row".equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }
 
  public static boolean isPColumn(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("column".equals(node.getLocalName()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Both commandButton and the plain button tag count as buttons.
   */
  public static boolean isPButton(Node node)
  {
    if (XMLNamespaceURI.isPrimefaces(node))
    {
      if ("commandButton".equals(node.getLocalName()) || ("button".equals(node.getLocalName())))
      {
        return true;
      }
    }
    return false;
  }

}
