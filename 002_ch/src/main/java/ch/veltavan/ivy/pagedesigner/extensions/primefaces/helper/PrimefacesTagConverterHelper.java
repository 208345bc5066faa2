/*
 * Helpers for reading page source as DOM. They pick JSF core facet children by name, reduce a
 * node's children to content that renders, find descendants by id or by position in a table body,
 * and parse an encoded markup string back into one component node. isNotBlankElement and
 * getRawContent decide whether an element has visible content.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.TransformUtil;
import ch.veltavan.ivy.pagedesigner.extensions.utils.XMLNamespaceURI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

@SuppressWarnings("restriction")
public final class PrimefacesTagConverterHelper
{
  private static final String TEXT_WRAPPER_TAG_NAME = "text";
  private static final List<String> NON_VISUAL_ELEMENTS = Arrays.asList("style", "script", "head");
  
  private PrimefacesTagConverterHelper() {}
  
  /**
   * Only direct children are examined. getChildElements matches the local name facet in any
   * namespace, and isJSFFacet then requires the JSF core namespace. Unlike getChildrenFacetByName,
   * this returns a facet even when it has no visible content.
   */
  public static Element getChildFacetByName(Element parentElement, String facetName)
  {
    List<Element> facets = getChildElements(parentElement, "facet");
    for (Element facet : facets) 
    {
      String facetAttrName = facet.getAttribute("name");
      if (isJSFFacet(facet) && facetAttrName != null && facetAttrName.equals(facetName)) 
      {
        return facet;
      }
    }
    return null;
  }
  
  /**
   * Returns all direct-child facets with the name, in document order, leaving out those
   * isNotBlankElement rejects, such as a facet holding only whitespace or a script.
   */
  public static List<Element> getChildrenFacetByName(Element parentElement, String facetName)
  {
    List<Element> foundFacets = new ArrayList<Element>();
    for (Node child = parentElement.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (isJSFFacet(child))
      {
        Element facetElement = (Element) child;
        if (isNotBlankElement(facetElement))
        {
          String facetAttrName = facetElement.getAttribute("name");
          if (facetAttrName != null && facetAttrName.equals(facetName))
          {
            foundFacets.add((Element)child);
          }
        }
      }
    }
    return foundFacets;
  }
  
  public static List<Element> getChildElements(Node srcNode, String tagName) 
  {
    List<Element> childElements = new ArrayList<Element>();
    NodeList childNodes = srcNode.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      Node curNode = childNodes.item(i);
      if (curNode.getNodeType() == Node.ELEMENT_NODE && tagName.equals(curNode.getLocalName()))
      {
        childElements.add((Element) curNode);
      }
    }
    return childElements;
  }
  
  /**
   * Keeps element children other than JSF facets, Facelets-namespace elements and blank text
   * wrappers, plus text nodes that are not blank. Comments, CDATA sections and other node types
   * are dropped. For children "\n  ", a facet and "Hi", only "Hi" remains.
   */
  public static List<Node> getChildNodesWithoutFacet(Element srcElement)
  {
    List<Node> childNodesList = new ArrayList<Node>();
    NodeList childNodes = srcElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      Node childNode = childNodes.item(i);
      if (isAllowedToAdd(childNode))
      {
        childNodesList.add(childNode);
      }
    }
    return childNodesList;
  }

  private static boolean isAllowedToAdd(Node childNode)
  {
    if (childNode == null)
    {
      return false;
    }
    short nodeType = childNode.getNodeType();
    if (Node.ELEMENT_NODE == nodeType)
    {
        return isJSFFacet(childNode) 
                || XMLNamespaceURI.isFacelets(childNode) 
                || isBlankTextWrapper(childNode) ? false : true;
    }
    else if (Node.TEXT_NODE == nodeType)
    {
      return StringUtils.isBlank(childNode.getNodeValue()) ? false : true;
    }
    return false;
  }
  
  public static boolean isJSFFacet(Node node)
  {
    if (XMLNamespaceURI.isJSFCore(node)
            && "facet".equals(node.getLocalName()))
    {
        return true;
    }
    return false;
  }
  
  /**
   * getElementsByTagName matches the qualified tag name among descendants only, not ancestor
   * itself, in document order. The first element with an equal id wins, and null means none
   * matched.
   */
  public static Element getElementById(Element ancestor, String id, String tagName){
    NodeList divNodeList = ancestor.getElementsByTagName(tagName);
    for (int i = 0; i < divNodeList.getLength(); i++)
    {
        Element element = (Element) divNodeList.item(i);
        if (element.hasAttribute("id") && id.equals(element.getAttribute("id")))
      return element;
    }  
        return null;
  }
  
  /**
   * Parses the string and returns the first child of its root element not named script; this can
   * be any node type, including text. The first script element found anywhere under the root is
   * then moved inside that node, or returned alone if no other child exists. For
   * <root><div/><script/></root>, the result is the div holding the script.
   */
  public static Node getComponentNodeFromEncodeSource(String encodeSource)
  {
      Document document = TransformUtil.createDocumentFromString(encodeSource);
      if (null == document)
      {
          return null;
      }
      Element dummyElement = document.getDocumentElement();
      Node resultNode = null;
      if (dummyElement != null)
      {
          NodeList childNodes = dummyElement.getChildNodes();

          resultNode = getComponentNode(childNodes);

          Node scriptNode = getScriptNode(dummyElement);

          if (resultNode == null)
          {
              resultNode = scriptNode;
          } else if (scriptNode != null)
          {
              resultNode.appendChild(scriptNode);
          }

      }
      return resultNode;
  }
  
  /**
   * Null or childless elements are blank. Otherwise any direct visual element child makes the
   * element non-blank, and failing that its direct text and CDATA decide. Text inside nested
   * non-visual children is never read, so <f:facet><script/> </f:facet> is blank.
   */
  public static boolean isNotBlankElement(Element element)
  {
    if (element != null && element.hasChildNodes())
    {
      for (Node childNode = element.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
      {
        if (Node.ELEMENT_NODE == childNode.getNodeType() && isVisualElement((Element)childNode))
        {
          return true;
        }
      }
      return StringUtils.isNotBlank(getRawContent(element));
    }
    return false;
  }
  
  private static boolean isVisualElement(Element element)
  {
    return !NON_VISUAL_ELEMENTS.contains(element.getTagName());
  }

  private static Node getComponentNode(NodeList childNodes)
  {
      if (null != childNodes)
      {
          for (int index = 0; index < childNodes.getLength(); index++)
          {
              Node node = childNodes.item(index);
              if ("script".equalsIgnoreCase(node.getNodeName()))
              {
                  continue;
              }
              return node;
          }
          return null;
      }
      return null;
  }

  private static Node getScriptNode(Element parent)
  {
      NodeList nodeList = parent.getElementsByTagName("script");
      if (nodeList.getLength() > 0)
      {
          return nodeList.item(0);
      }
      return null;
  }

  /**
   * Follows only the first-child chain. A text element is blank when it is empty, when its first
   * child is whitespace Text (CDATA included), or when that child is itself a blank wrapper; later
   * children are ignored.
   */
  private static boolean isBlankTextWrapper(Node childNode)
  {
    if (TEXT_WRAPPER_TAG_NAME.equals(childNode.getNodeName()))
    {
      Node firstChild = childNode.getFirstChild();
      if (firstChild == null)
      {
        return true;
      }
      if (firstChild instanceof Text)
      {
        return StringUtils.isBlank(firstChild.getNodeValue());
      }
      return isBlankTextWrapper(firstChild);
    }
    return false;
  }
  
  /**
   * Collects, in document order, every td below dest whose grandparent is named tbody in any
   * letter case, cells of nested tables included. A td whose row sits directly under table is
   * skipped.
   */
  public static List<Node> getTdElementInsideTbody(Element dest)
  {
    List<Node> result = new ArrayList<Node>();
    NodeList tdNodeList =  dest.getElementsByTagName("td");
    for (int i = 0; i < tdNodeList.getLength(); i++) 
    {
        Node tdNode = tdNodeList.item(i);
        Node trNode =  tdNode.getParentNode();
        if(null!= trNode)
        {
            Node tBodyNode = trNode.getParentNode();
            if(tBodyNode instanceof Element)
            {
                if("tbody".equalsIgnoreCase(tBodyNode.getNodeName()))
                {
                    result.add(tdNode);
                }
            }
        }
    }
    return result;
  }

  /**
   * Joins the values of direct text and CDATA children only, so "a", <b>x</b>, "c" gives "ac";
   * returns null if node is null or has no such children. A StringBuilder is made only once a
   * second piece appears.
   */
  public static String getRawContent(Node node)
  {
    if (node == null)
    {
      return null;
    }
    StringBuilder builder = null;
    String firstContent = null;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        if (builder != null)
        {
          builder.append(child.getNodeValue());
        }
        else
        {
          if (firstContent == null)
          {
            firstContent = child.getNodeValue();
          }
          else
          {
            builder = new StringBuilder(firstContent).append(child.getNodeValue());
            firstContent = null;
          }
        }
      }
    }
    if (builder != null)
    {
      return builder.toString();
    }
    return firstContent;
  }
}
