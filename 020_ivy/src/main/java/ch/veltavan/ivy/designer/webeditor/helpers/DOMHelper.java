package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.JSObjectOperator;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.contants.HTMLConstants;
import ch.veltavan.ivy.designer.webeditor.editors.ge.selection.util.SelectionDetectorUtil;
import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import netscape.javascript.JSObject;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.eclipse.wst.html.core.internal.format.HTMLFormatProcessorImpl;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Provide util methods that help to deal with nodes of DOM tree in the WebEditor.
 */
public final class DOMHelper
{
  private static final Logger LOGGER = Logger.getLogger(DOMHelper.class);

  /**
   * Gets true if the <code>node</code> is the {@link Node#TEXT_NODE} and its value which is
   * white spaces, carriage-returns, tabs, etc.
   * @param node node
   * @return true if the node represents a text stream of blank string.
   * @see StringUtils#isBlank(CharSequence)
   */
  public static boolean isBlankText(Node node)
  {
    // Empty text content also counts as blank, because isBlank treats it so.
    if (node.getNodeType() == Node.TEXT_NODE && StringUtils.isBlank(node.getTextContent()))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Formats the <code>node</code> with the default {@link HTMLFormatProcessorImpl}.
   * @param node node
   */
  @SuppressWarnings("restriction")
  public static void formatNode(Node node)
  {
    new HTMLFormatProcessorImpl().formatNode(node);
  }
  
  /**
   * Switches the order of two sibling elements.
   * @param firstElement first sibling element need to switch.
   * @param secondElement second sibling element need to switch.
   * @throws IllegalArgumentException when <code>firstElement</code> and
   *         <code>secondElement</code> are not siblings.
   * @see #isSiblingElements(Element, Element)
   */
  public static void switchSiblingElements(Element firstElement, Element secondElement)
  {
    // Only the second element moves. It always ends up directly before the first, whatever their
    // prior order.
    if (isSiblingElements(firstElement, secondElement))
    {
      Node parentNode = firstElement.getParentNode();
      // Must be read before the second element is removed, since a detached node has no siblings.
      Node preSiblingOfSecondElement = secondElement.getPreviousSibling();
      boolean blankTextBeforeSecondElement = (preSiblingOfSecondElement instanceof Text)
              && StringUtils.isBlank(preSiblingOfSecondElement.getNodeValue());
      // Moves the second element in front of the first element.
      parentNode.removeChild(secondElement);
      // Drops the whitespace that indented the second element, so no stray blank text stays at its
      // old place.
      if (blankTextBeforeSecondElement)
      {
        parentNode.removeChild(preSiblingOfSecondElement);
      }
      parentNode.insertBefore(secondElement, firstElement);
      // Need to add a newline before element after switching.
      Text newLineText = parentNode.getOwnerDocument().createTextNode("\r\n");
      parentNode.insertBefore(newLineText, firstElement);
      // Formatting the new line indents the moved elements to the level of the parent.
      formatNode(newLineText);
      return;
    }
    throw new IllegalArgumentException("Param elements have are not siblings.");
  }

  /**
   * Checks if the two nodes are direct sibling elements.
   * @param firstElement first element need to check.
   * @param secondElement second element need to check.
   * @return true if <code>firstElement</code> and <code>secondElement</code> have the
   *         same parent and neither of them is null.
   */
  public static boolean isSiblingElements(Element firstElement, Element secondElement)
  {
    // Two detached elements both have a null parent, so they also pass this check.
    if (firstElement != null && secondElement != null
            && (firstElement.getParentNode() == secondElement.getParentNode()))
    {
      return true;
    }
    return false;
  }

  /**
   * Gets true if the <code>node</code> carries a "tag-id", i.e. it is mapped to a node of the source
   * editor.
   * @param node node, may be null.
   * @return true if the node has a tag id.
   * @see ConversionHelper#getTagId(Node)
   */
  public static boolean isNodeMapped(Node node)
  {
    return !"undefined".equals(ConversionHelper.getTagId(node));
  }

  /**
   * Gets the nearest mapped element, starting with the <code>node</code> itself and walking up its
   * parents.
   * @param node node, may be null.
   * @return the nearest mapped element, or null if there is none.
   */
  public static Element getMappedAncestorElement(Node node)
  {
    for (Node current = node; current != null; current = current.getParentNode())
    {
      if (current instanceof Element && isNodeMapped(current))
      {
        return (Element) current;
      }
    }
    return null;
  }

  /**
   * Gets the mapped descendants of the <code>node</code>, in document order.
   * @param node node
   * @return the descendants that carry a tag id.
   */
  public static List<Node> getMappedDescendants(Node node)
  {
    List<Node> mappedDescendants = new ArrayList<>();
    for (Node descendant : getDescendant(node))
    {
      if (isNodeMapped(descendant))
      {
        mappedDescendants.add(descendant);
      }
    }
    return mappedDescendants;
  }

  /**
   * Checks if no descendant of the <code>element</code> is mapped.
   * @param element element
   * @return true if the element holds no mapped node.
   */
  public static boolean doesNotContainMappedNode(Element element)
  {
    return getMappedDescendants(element).isEmpty();
  }

  /**
   * Checks if every mapped descendant of the <code>element</code> is a blank text from the source
   * editor.
   * @param element element
   * @return true if the element holds mapped blank texts only (or no mapped node at all).
   */
  public static boolean containsOnlyBlankTextsFromSE(Element element)
  {
    for (Node mappedNode : getMappedDescendants(element))
    {
      if (!isPlainTextFromSE(mappedNode) || !isBlankText(mappedNode))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the <code>node</code> is a text that is mapped to a text of the source editor.
   * @param node node, may be null.
   * @return true if the node is a mapped text node.
   */
  public static boolean isPlainTextFromSE(Node node)
  {
    return node instanceof Text && isNodeMapped(node);
  }

  /**
   * Checks if the <code>node</code> comes from a template (the converters mark template content as
   * prohibited).
   * @param node node
   * @return true if the node is an element marked prohibited.
   */
  public static boolean isNodeFromTemplate(Node node)
  {
    return node instanceof Element && Boolean.parseBoolean(((Element) node).getAttribute("prohibited"));
  }

  /**
   * Gets the child elements of the <code>element</code> that carry a tag id.
   * @param element element, may be null.
   * @return the mapped child elements in order; empty if the element is null.
   */
  public static List<Element> getElementChildrenHasTagId(Element element)
  {
    List<Element> children = new ArrayList<>();
    if (element != null)
    {
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
      {
        if (child instanceof Element && isNodeMapped(child))
        {
          children.add((Element) child);
        }
      }
    }
    return children;
  }

  /**
   * @param node node, may be null.
   * @return true if the node is a <code>body</code> element.
   */
  public static boolean isBodyNode(Node node)
  {
    return isElementNamed(node, "body");
  }

  /**
   * @param node node, may be null.
   * @return true if the node is an <code>html</code> element.
   */
  public static boolean isHTMLNode(Node node)
  {
    return isElementNamed(node, "html");
  }

  /**
   * @param node node, may be null.
   * @return true if the node is a <code>script</code> element.
   */
  public static boolean isScriptTag(Node node)
  {
    return isElementNamed(node, "script");
  }

  private static boolean isElementNamed(Node node, String name)
  {
    // The local name ignores a prefix; elements made without namespace have none, so the node
    // name is taken then.
    if (node instanceof Element)
    {
      String localName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
      return name.equalsIgnoreCase(localName);
    }
    return false;
  }

  /**
   * Checks if the <code>body</code> holds nothing to position against: no mapped child other than
   * blank texts.
   * @param body body element
   * @return true if the body is empty.
   */
  public static boolean isEmptyBody(Element body)
  {
    for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (isNodeMapped(child) && !isBlankText(child))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks if the <code>node</code> is an element of the source editor written as one tag
   * (<code>&lt;tag/&gt;</code>).
   * @param node node, may be null.
   * @return true if the start tag of the element closes itself.
   */
  public static boolean isSelfClosingElement(Node node)
  {
    if (node instanceof IDOMElement)
    {
      IStructuredDocumentRegion startRegion = ((IDOMElement) node).getStartStructuredDocumentRegion();
      // Elements made in memory have no text, so they are not self closing.
      if (startRegion != null && startRegion.getRegions() != null && startRegion.getRegions().size() > 0)
      {
        ITextRegionList regions = startRegion.getRegions();
        return DOMRegionContext.XML_EMPTY_TAG_CLOSE.equals(regions.get(regions.size() - 1).getType());
      }
    }
    return false;
  }

  /**
   * Checks if the two nodes are the same node (both null counts as same).
   * @param firstNode first node
   * @param secondNode second node
   * @return true if both are null or both are the same node.
   */
  public static boolean isSameNode(Node firstNode, Node secondNode)
  {
    if (firstNode == null || secondNode == null)
    {
      return firstNode == secondNode;
    }
    return firstNode == secondNode || firstNode.isSameNode(secondNode);
  }

  /**
   * Removes the <code>node</code> from the <code>parent</code> if it is a child of it.
   * @param node node to remove, may be null.
   * @param parent parent of the node, may be null.
   */
  public static void removeNodeFromParent(Node node, Node parent)
  {
    if (node != null && parent != null && isSameNode(node.getParentNode(), parent))
    {
      parent.removeChild(node);
    }
  }

  /**
   * Removes all children of the <code>node</code>.
   * @param node node (element or document)
   */
  public static void removeNodeChildren(Node node)
  {
    while (node.getFirstChild() != null)
    {
      node.removeChild(node.getFirstChild());
    }
  }

  /**
   * Replaces the children of the <code>target</code> with copies of the children of the
   * <code>source</code>, which may belong to another document.
   * @param source node whose children are copied.
   * @param target element whose children are replaced.
   */
  public static void replaceNodeChildren(Node source, Element target)
  {
    removeNodeChildren(target);
    Document targetDocument = target.getOwnerDocument();
    NodeList sourceChildren = source.getChildNodes();
    for (int i = 0; i < sourceChildren.getLength(); i++)
    {
      target.appendChild(clone(sourceChildren.item(i), targetDocument));
    }
  }

  /**
   * Replaces the <code>element</code> by its children: they move, in order, to the place of the
   * element, which is then removed.
   * @param element element to unwrap
   * @return the parent which received the children, or null if the element has no parent.
   */
  public static Node replaceElementWithItsChildren(Element element)
  {
    Node parentNode = element.getParentNode();
    if (parentNode == null)
    {
      return null;
    }
    while (element.getFirstChild() != null)
    {
      parentNode.insertBefore(element.getFirstChild(), element);
    }
    parentNode.removeChild(element);
    return parentNode;
  }

  /**
   * Removes the blank text children of the <code>element</code>.
   * @param element element
   * @see #isBlankText(Node)
   */
  public static void cleanBlankTextChildren(Element element)
  {
    Node child = element.getFirstChild();
    while (child != null)
    {
      Node nextSibling = child.getNextSibling();
      if (isBlankText(child))
      {
        element.removeChild(child);
      }
      child = nextSibling;
    }
  }

  /**
   * Gets a deep copy of the <code>node</code> in its own document, with the tag ids.
   * @param node node
   * @return the copy, not attached.
   */
  public static Node clone(Node node)
  {
    return clone(node, node.getOwnerDocument());
  }

  /**
   * Gets a deep copy of the <code>node</code> that belongs to the <code>document</code>. Tag ids
   * that are no attribute (those of texts) are copied too.
   * @param node node
   * @param document document of the copy
   * @return the copy, not attached.
   */
  public static Node clone(Node node, Document document)
  {
    Node copy = node.getOwnerDocument() == document ? node.cloneNode(true) : document.importNode(node, true);
    copyTagIds(node, copy);
    return copy;
  }

  private static void copyTagIds(Node source, Node copy)
  {
    // Attributes are copied by the DOM, the user data of texts is not.
    if (isNodeMapped(source) && !isNodeMapped(copy))
    {
      ConversionHelper.setTagId(copy, ConversionHelper.getTagId(source));
    }
    Node sourceChild = source.getFirstChild();
    Node copyChild = copy.getFirstChild();
    while (sourceChild != null && copyChild != null)
    {
      copyTagIds(sourceChild, copyChild);
      sourceChild = sourceChild.getNextSibling();
      copyChild = copyChild.getNextSibling();
    }
  }

  /**
   * Gets a copy of the <code>node</code> without its children, made by the
   * <code>document</code> (which may be of another DOM implementation): same name, namespace and
   * attributes.
   * @param node element to copy
   * @param document document of the copy
   * @return the copy, not attached.
   */
  public static Element cloneOnlyRootElement(Node node, Document document)
  {
    Element element = (Element) node;
    Element copy = element.getNamespaceURI() != null
            ? document.createElementNS(element.getNamespaceURI(), element.getTagName())
            : document.createElement(element.getTagName());
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Attr attribute = (Attr) attributes.item(i);
      if (attribute.getNamespaceURI() != null)
      {
        copy.setAttributeNS(attribute.getNamespaceURI(), attribute.getName(), attribute.getValue());
      }
      else
      {
        copy.setAttribute(attribute.getName(), attribute.getValue());
      }
    }
    copyTagIds(element, copy);
    return copy;
  }

  /**
   * Appends a deep copy of the <code>source</code> to the <code>target</code>.
   * @param source element to copy
   * @param target element or document that receives the copy
   */
  public static void copyNode(Element source, Node target)
  {
    Document targetDocument = target instanceof Document ? (Document) target : target.getOwnerDocument();
    target.appendChild(clone(source, targetDocument));
  }

  /**
   * Creates a new empty namespace aware document.
   * @return the document, or null if no document builder is available.
   */
  public static Document createDocument()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException ex)
    {
      LOGGER.error("Cannot create a DOM document", ex);
      return null;
    }
  }

  /**
   * Gets the descendant elements with the namespace and local name (<code>*</code> matches all).
   * @param element element to search in
   * @param namespaceURI namespace
   * @param localName local name
   * @return the found elements in document order, as a list that can be changed.
   */
  public static List<Element> findElementsByTagNameNS(Element element, String namespaceURI, String localName)
  {
    return toElementList(element.getElementsByTagNameNS(namespaceURI, localName));
  }

  /**
   * Gets the elements of the document with the namespace and local name (<code>*</code> matches
   * all).
   * @param document document to search in
   * @param namespaceURI namespace
   * @param localName local name
   * @return the found elements in document order, as a list that can be changed.
   */
  public static List<Element> findElementsByTagNameNS(Document document, String namespaceURI, String localName)
  {
    return toElementList(document.getElementsByTagNameNS(namespaceURI, localName));
  }

  private static List<Element> toElementList(NodeList nodeList)
  {
    List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      elements.add((Element) nodeList.item(i));
    }
    return elements;
  }

  /**
   * Gets the other children of the parent of the <code>node</code>, in order.
   * @param node node
   * @return the siblings; empty if the node has no parent.
   */
  public static List<Node> getSiblings(Node node)
  {
    List<Node> siblings = new ArrayList<>();
    Node parentNode = node.getParentNode();
    if (parentNode != null)
    {
      for (Node child = parentNode.getFirstChild(); child != null; child = child.getNextSibling())
      {
        if (!isSameNode(child, node))
        {
          siblings.add(child);
        }
      }
    }
    return siblings;
  }

  /**
   * Gets all descendants of the <code>node</code> (not the node itself) in document order.
   * @param node node
   * @return the descendants, as a list that can be changed.
   */
  public static List<Node> getDescendant(Node node)
  {
    List<Node> descendants = new ArrayList<>();
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      descendants.add(child);
      descendants.addAll(getDescendant(child));
    }
    return descendants;
  }

  /**
   * Gets the ancestors of the <code>node</code> (not the node itself), the parent first.
   * @param node node
   * @return the ancestors up to the document.
   */
  public static List<Node> getAncestors(Node node)
  {
    List<Node> ancestors = new ArrayList<>();
    for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode())
    {
      ancestors.add(parent);
    }
    return ancestors;
  }

  /**
   * Keeps the nodes of which no ancestor is in the list, in their order.
   * @param nodes nodes
   * @return the outermost nodes of the list.
   */
  public static List<Node> filterParentNodes(List<Node> nodes)
  {
    List<Node> parentNodes = new ArrayList<>();
    for (Node node : nodes)
    {
      boolean hasAncestorInList = false;
      for (Node ancestor : getAncestors(node))
      {
        if (nodes.contains(ancestor))
        {
          hasAncestorInList = true;
          break;
        }
      }
      if (!hasAncestorInList && !parentNodes.contains(node))
      {
        parentNodes.add(node);
      }
    }
    return parentNodes;
  }

  /**
   * Gets the nearest previous sibling that is no blank text.
   * @param node node
   * @return the sibling, or null.
   */
  public static Node getPreviousSiblingNotEmpty(Node node)
  {
    Node sibling = node.getPreviousSibling();
    while (sibling != null && isBlankText(sibling))
    {
      sibling = sibling.getPreviousSibling();
    }
    return sibling;
  }

  /**
   * Gets the nearest next sibling that is no blank text.
   * @param node node
   * @return the sibling, or null.
   */
  public static Node getNextSiblingNotEmpty(Node node)
  {
    Node sibling = node.getNextSibling();
    while (sibling != null && isBlankText(sibling))
    {
      sibling = sibling.getNextSibling();
    }
    return sibling;
  }

  /**
   * Gets the index of the <code>target</code> among the child nodes of the <code>parent</code>.
   * @param target child node, may be null.
   * @param parent parent node, may be null.
   * @return the index, or -1 if the target is no child of the parent.
   */
  public static int getNodePosition(Node target, Node parent)
  {
    if (target != null && parent != null)
    {
      NodeList childNodes = parent.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        if (isSameNode(childNodes.item(i), target))
        {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Counts the children of the <code>node</code> that are elements or texts which are not blank.
   * @param node node
   * @return the number of real children.
   */
  public static int countRealNotEmptyChildren(Node node)
  {
    int count = 0;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element || (child instanceof Text && !isBlankText(child)))
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Counts the children of the <code>node</code> that are elements or texts (blank ones too).
   * @param node node
   * @return the number of text and element children.
   */
  public static int countTextAndElementChildren(Node node)
  {
    int count = 0;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element || child instanceof Text)
      {
        count++;
      }
    }
    return count;
  }

  /**
   * Checks if the <code>node</code> is an element that holds line breaks only (besides blank
   * texts).
   * @param node node, may be null.
   * @return true if the element has at least one line break and nothing else.
   * @see SelectionDetectorUtil#isBRTag(Node)
   */
  public static boolean containBrOnly(Node node)
  {
    if (!(node instanceof Element))
    {
      return false;
    }
    boolean hasBr = false;
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (SelectionDetectorUtil.isBRTag(child))
      {
        hasBr = true;
      }
      else if (!isBlankText(child))
      {
        return false;
      }
    }
    return hasBr;
  }

  /**
   * Adds the style class to the class attribute of the <code>element</code> if it is not there.
   * @param element element
   * @param className style class
   */
  public static void addElementClass(Element element, String className)
  {
    List<String> classNames = getElementClasses(element);
    if (!classNames.contains(className))
    {
      classNames.add(className);
      element.setAttribute("class", String.join(" ", classNames));
    }
  }

  /**
   * Removes the style class from the class attribute of the <code>element</code>.
   * @param element element
   * @param className style class
   */
  public static void removeElementClass(Element element, String className)
  {
    List<String> classNames = getElementClasses(element);
    if (classNames.remove(className))
    {
      element.setAttribute("class", String.join(" ", classNames));
    }
  }

  private static List<String> getElementClasses(Element element)
  {
    List<String> classNames = new ArrayList<>();
    String classValue = element.getAttribute("class");
    if (StringUtils.isNotBlank(classValue))
    {
      classNames.addAll(Arrays.asList(classValue.trim().split("\\s+")));
    }
    return classNames;
  }

  /**
   * Checks if the computed overflow of the <code>node</code> in the web view is not visible (it
   * clips or scrolls its content).
   * @param node node of the web view
   * @return true if the overflow is hidden, scroll or auto.
   */
  public static boolean isOverflow(Node node)
  {
    String overflow = JSObjectOperator.getCSSProperty(node, HTMLConstants.CSS_PROP_OVERFLOW);
    return StringUtils.isNotBlank(overflow) && !HTMLConstants.CSS_VAL_VISIBLE.equals(overflow);
  }

  /**
   * Gets the ancestors of the <code>node</code> in the web view whose overflow clips it, the
   * parent first.
   * @param node node of the web view
   * @return the clipping ancestors; empty if there are none.
   */
  public static List<JSObject> getOverflowAncestorsFor(Node node)
  {
    List<JSObject> overflowAncestors = new ArrayList<>();
    for (Node ancestor : getAncestors(node))
    {
      if (ancestor instanceof Element && ancestor instanceof JSObject && isOverflow(ancestor))
      {
        overflowAncestors.add((JSObject) ancestor);
      }
    }
    return overflowAncestors;
  }

  /**
   * Creates an invisible span which still takes place in the layout, e.g. as a scroll target.
   * @param document document
   * @return the span, not attached.
   */
  public static Element createHiddenSpan(Document document)
  {
    Element span = document.createElement("span");
    span.setAttribute("style", "visibility:hidden");
    span.appendChild(document.createTextNode("\u00A0"));
    return span;
  }

  /**
   * Sets the default style of the graphical editor on the body of the <code>document</code>: no
   * focus outline, text selection and the default cursor.
   * @param document document of the web view
   */
  public static void setDefaultStyle(Document document)
  {
    Element body = (Element) document.getElementsByTagName("body").item(0);
    if (body != null)
    {
      String style = body.getAttribute("style");
      style = addOneMoreStyleValue(style, HTMLConstants.STYLE_OUTLINE_NONE);
      style = addOneMoreStyleValue(style, HTMLConstants.STYLE_USER_SELECT);
      style = addOneMoreStyleValue(style, HTMLConstants.STYLE_CURSOR_DEFAULT);
      body.setAttribute("style", style);
    }
  }

  /**
   * Appends a declaration to a style attribute value.
   * @param styleValue style attribute value, may be empty or null.
   * @param newStyleValue declaration to append, e.g. <code>resize:none</code>
   * @return the new style value, e.g. <code>width:10px;resize:none</code>
   */
  public static String addOneMoreStyleValue(String styleValue, String newStyleValue)
  {
    if (StringUtils.isBlank(styleValue))
    {
      return newStyleValue;
    }
    String trimmedStyle = styleValue.trim();
    return trimmedStyle.endsWith(";") ? trimmedStyle + newStyleValue : trimmedStyle + ";" + newStyleValue;
  }

  /**
   * Gets the style of a horizontal rule with a border width, so the rule shows; a style that
   * declares a border already is kept as it is.
   * @param styleValue style attribute value, may be empty.
   * @return the style value with a border width.
   */
  public static String generateStyleAttrWithBorderWidth(String styleValue)
  {
    if (StringUtils.containsIgnoreCase(styleValue, "border"))
    {
      return styleValue;
    }
    return addOneMoreStyleValue(styleValue, "border-width:1px");
  }

  /**
   * Logs the markup of the <code>node</code> on debug level.
   * @param messagePattern message with the place holder <code>{0}</code> for the markup.
   * @param node node
   */
  public static void logHtml(String messagePattern, Node node)
  {
    if (LOGGER.isDebugEnabled() && node != null)
    {
      StringBuffer html = new StringBuffer();
      DOMUtil.nodeToString(node, html);
      LOGGER.debug(MessageFormat.format(messagePattern, html));
    }
  }
}
