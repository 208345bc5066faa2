/*
 * Static XML helpers that turn strings, bytes, files or input sources into DOM documents, write
 * nodes back out to results, strings, bytes or files, run XPath queries and build documents from
 * path/value pairs. Parsing always goes through parse(InputSource), and every output goes through
 * serialize. XPath prefixes are resolved by PrefixResolverExtended from declarations found in the
 * queried node's own tree. buildDocument walks each slash-separated path from the root using
 * getOrCreateChild, createChild and appendValue, and NestedEnumeration expands collection values.
 * Many helpers log a warning and return null, "" or an empty array instead of throwing.
 */
package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XmlHelper
{
  private static final Logger LOGGER = Logger.getPackageLogger(XmlHelper.class);

  /**
   * Only static members exist, so instances are never needed.
   */
  private XmlHelper()
  {
    // private
  }

  /**
   * Returns an empty document, or null after logging if the factory rejects the feature or cannot
   * create a builder.
   */
  static Document newDocument()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Makes the parser reject any input containing a DOCTYPE declaration. setFeature throws
      // ParserConfigurationException when the implementation does not know this feature name.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      
      return factory.newDocumentBuilder().newDocument();
    }
    catch (Exception ex)
    {
      logger().warn("Cannot create xml document", ex);
      return null;
    }
  }

  /**
   * The other parse overloads all end here. SAX and I/O errors reach the caller, and only a
   * configuration failure becomes a logged null.
   */
  static Document parse(InputSource is) throws SAXException, IOException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

      Document document = factory.newDocumentBuilder().parse(is);
      // Merges adjacent text nodes and drops empty ones, so text lookups see one node per run of
      // text.
      document.normalize();
      return document;
    }
    catch (ParserConfigurationException ex)
    {
      logger().warn("Cannot parse document", ex);
      return null;
    }
  }

  /**
   * An IOException from the in-memory reader is logged and gives null, while malformed XML still
   * throws SAXException.
   */
  static Document parse(String string) throws SAXException
  {
    try
    {
      return parse(new InputSource(new StringReader(string)));
    }
    catch (IOException ex)
    {
      logger().warn("Cannot parse xml document", ex);
      return null;
    }
  }

  static Document parse(byte[] ba) throws SAXException
  {
    try
    {
      return parse(new InputSource(new ByteArrayInputStream(ba)));
    }
    catch (IOException ex)
    {
      logger().warn("Cannot parse xml document", ex);
      return null;
    }
  }

  /**
   * Unlike the String and byte overloads, a file that cannot be opened throws IOException.
   * Try-with-resources closes the stream after parsing or on failure.
   */
  static Document parse(File file) throws SAXException, IOException
  {
    try (InputStream is = Files.newInputStream(file.toPath()))
    {
      return parse(new InputSource(is));
    }
  }

  /**
   * A null node returns without touching the result, so toString gives "" and toByteArray gives an
   * empty array for null. newTransformer without a stylesheet copies the node unchanged.
   */
  static void serialize(Node node, Result result) throws TransformerFactoryConfigurationError, TransformerException
  {
    if (node == null)
    {
      return;
    }
    TransformerFactory factory = TransformerFactory.newInstance();
    // These settings are made before newTransformer, which creates the transformer from the
    // factory's configuration.
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    Transformer serializer = factory.newTransformer();
    serializer.transform(new DOMSource(node), result);
  }

  /**
   * A TransformerException caused by an IOException is unwrapped and rethrown so disk errors reach
   * the caller. Any other failure is only logged, and the method returns normally even if nothing
   * was written.
   */
  static void serializeToFile(Node node, File file) throws IOException
  {
    if (node == null)
    {
      return;
    }
    try
    {
      StreamResult result = new StreamResult(file);
      serialize(node, result);
    }
    catch (TransformerException tex)
    {
      if (tex.getCause() instanceof IOException)
      {
        throw (IOException) tex.getCause();
      }
      logger().warn("Cannot serialize Xml document to file", tex);
    }
    catch (Throwable th)
    {
      logger().warn("Cannot serialize Xml document to file", th);
    }

  }

  /**
   * Any failure is logged without the exception and returns "", the same result as a null node.
   */
  static String toString(Node node)
  {
    try
    {
      StringWriter sw = new StringWriter();
      StreamResult result = new StreamResult(sw);
      serialize(node, result);
      return sw.toString();
    }
    catch (Exception ex)
    {
      logger().warn("Cannot transform node to String.");
      return "";
    }
  }

  /**
   * Returns a zero-length array on failure, as for a null node.
   */
  static byte[] toByteArray(Node node)
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(baos);
      serialize(node, result);
      return baos.toByteArray();
    }
    catch (Exception ex)
    {
      logger().warn("Cannot transform node to String.");
      return new byte[0];
    }
  }

  /**
   * XPathConstants.NODE yields the first matching node in document order, or null when nothing
   * matches.
   */
  static Node selectSingleNode(Node self, String xPath) throws TransformerException
  {
    return (Node) xPath(self, xPath, XPathConstants.NODE);
  }

  static NodeList selectNodeList(Node self, String xPath) throws TransformerException
  {
    return (NodeList) xPath(self, xPath, XPathConstants.NODESET);
  }

  /**
   * evaluateExpression picks the result type from the expression itself: for example, "count(//a)"
   * gives a number and "//a" gives nodes.
   */
  static XPathEvaluationResult<?> eval(Node self, String xPath) throws TransformerException
  {
    try
    {
      return newXPath(self).evaluateExpression(xPath, self);
    }
    catch (XPathExpressionException ex)
    {
      throw new TransformerException(ex);
    }
  }

  /**
   * Creates a fresh XPath on each call, so no XPath object is shared between calls. Expression
   * errors are wrapped in TransformerException.
   */
  private static Object xPath(Node self, String xPath, QName resultType) throws TransformerException
  {
    try
    {
      return newXPath(self).evaluate(xPath, self, resultType);
    }
    catch (XPathExpressionException ex)
    {
      throw new TransformerException(ex);
    }
  }

  /**
   * The namespace context is bound to the queried node, so prefixes in the expression resolve
   * against declarations in that node's tree.
   */
  private static XPath newXPath(Node self)
  {
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(new PrefixResolverExtended(self));
    return xpath;
  }

  static Document buildDocument(String rootName, Object[][] arguments)
  {
    Document doc = XmlHelper.newDocument();
    Element element = doc.createElement(rootName);
    doc.appendChild(element);

    // Each argument's path starts from the root element.
    nextArgument:
    for (Object[] argument : arguments)
    {
      // Resets to the root, because the previous argument moved element down its own path.
      element = doc.getDocumentElement();
      // StringTokenizer skips empty tokens, so "a//b/" yields just a and b.
      StringTokenizer st = new StringTokenizer((String) argument[0], "/");
      String tagName = "";
      // A one-element argument has no value and only creates its path's elements.
      Object value = (argument.length >= 2) ? argument[1] : null;
      while (st.hasMoreTokens())
      {
        tagName = st.nextToken();
        if (tagName.startsWith("@"))
        {
          // A null value gives an empty attribute. Any segments after the @ segment are ignored.
          element.setAttribute(tagName.substring(1), (value != null) ? value.toString() : "");
          // an attribute path takes the value itself, nothing is appended afterwards
          continue nextArgument;
        }
        // Intermediate segments reuse the newest same-named child, so repeated paths share
        // parents.
        if (st.hasMoreTokens())
        {
          element = getOrCreateChild(element, tagName);
        }
        else
        {
          // For a collection, the last segment is created once per element below, so element stays
          // at the parent here.
          if (value == null || !(value instanceof Collection))
          {
            element = createChild(element, tagName);
          }
        }
      }
      // With an empty path, tagName stays "" and createChild returns the root element, so the
      // value lands directly in it; for example {"", "x"} adds text "x" to the root element.
      if (value != null)
      {
        if (value instanceof Collection)
        {
          // Elements that are themselves Enumerations are expanded in place. Other values,
          // including nested collections, come out as single values.
          NestedEnumeration<Object> ne = new NestedEnumeration<>(Collections.enumeration((Collection) value));
          while (ne.hasMoreElements())
          {
            Object nextValue = ne.nextElement();
            // If tagName is empty, createChild returns element itself, so every value goes
            // straight into it.
            Element newChild = createChild(element, tagName);
            appendValue(newChild, nextValue);
          }
        }
        else
        {
          appendValue(element, value);
        }
      }
    }
    doc.normalize();
    return doc;
  }

  /**
   * A Node value contributes deep copies of its children, not itself. A Document contributes its
   * root element's children, so for <x><y/>t</x> the parent gets <y/> and "t". Any other value
   * becomes text, and null becomes empty text.
   */
  private static void appendValue(Element parent, Object value)
  {
    if (value instanceof Node)
    {
      if (value instanceof Document)
      {
        value = ((Document) value).getDocumentElement();
      }
      NodeList childs = ((Node) value).getChildNodes();
      for (int j = 0; j < childs.getLength(); j++)
      {
        // importNode copies nodes from a foreign document into the parent's document. Appending a
        // foreign node directly would fail.
        Node importedNode = parent.getOwnerDocument().importNode(childs.item(j), true);
        parent.appendChild(importedNode);
      }
    }
    else
    {
      String textValue = value == null ? "" : value.toString();
      Text textNode = parent.getOwnerDocument().createTextNode(textValue);
      parent.appendChild(textNode);
    }
    // Merges the new text with text already in the parent. For example, {"","a"} then {"","b"}
    // leave one root text node "ab".
    parent.normalize();
  }

  private static Element getOrCreateChild(Element parent, String childName)
  {
    Element result = getChild(parent, childName);
    return result == null ? createChild(parent, childName) : result;
  }

  /**
   * Returns the last matching element child, or null. For example, after {"x","1"}, {"x","2"} and
   * {"x/y","3"}, y lands under the second x.
   */
  private static Element getChild(Element parent, String childName)
  {
    NodeList childs = parent.getChildNodes();
    for (int i = childs.getLength() - 1; i >= 0; i--)
    {
      Node child = childs.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(child.getNodeName()))
      {
        return (Element) child;
      }
    }
    return null;
  }

  /**
   * An empty name returns the parent itself; this happens only when the path has no tokens, as
   * with "" or "/".
   */
  private static Element createChild(Element parent, String tagName)
  {
    if (tagName.length() == 0)
    {
      return parent;
    }
    Element result = parent.getOwnerDocument().createElement(tagName);
    parent.appendChild(result);
    return result;
  }

  /**
   * Namespace context for XPath that only supports prefix-to-URI lookups; the reverse lookups
   * return null or an empty iterator. An unknown prefix maps to NULL_NS_URI, meaning no namespace.
   */
  private static class PrefixResolverExtended implements NamespaceContext
  {
    private final Node contextNode;

    public PrefixResolverExtended(Node contextNode)
    {
      this.contextNode = contextNode;
    }

    @Override
    public String getNamespaceURI(String prefix)
    {
      String namespace = getNamespaceForPrefix(prefix, contextNode);
      return namespace == null ? XMLConstants.NULL_NS_URI : namespace;
    }

    @Override
    public String getPrefix(String namespaceURI)
    {
      return null;
    }

    @Override
    public java.util.Iterator<String> getPrefixes(String namespaceURI)
    {
      return Collections.emptyIterator();
    }

    /**
     * After the ancestors, the whole tree is searched, so a prefix declared only on a sibling or
     * deeper element still resolves. For example, with context <a> and <a><b xmlns:p="u"/></a>,
     * prefix p yields "u" from b.
     */
    public String getNamespaceForPrefix(String prefix, Node namespaceContext)
    {
      // In-scope declarations first: the context node and its ancestors.
      if ("xml".equals(prefix))
      {
        return XMLConstants.XML_NS_URI;
      }
      for (Node node = namespaceContext; node != null; node = node.getParentNode())
      {
        String namespace = node.getNodeType() == Node.ELEMENT_NODE ? getOwnNamespaceForPrefix(prefix, (Element) node) : null;
        if (namespace != null)
        {
          return namespace;
        }
      }
      return getNamespaceForPrefixTopDown(prefix, namespaceContext);
    }

    /**
     * Searches the node's subtree, then each ancestor's other branches, skipping the child branch
     * just searched. The search moves outward until the parent is null.
     */
    private String getNamespaceForPrefixTopDown(String prefix, Node node)
    {
      Node excludeNode = null;
      while (node != null)
      {
        String namespace = getNamespaceForPrefixBottomUp(prefix, node, excludeNode);
        if (namespace != null)
        {
          return namespace;
        }
        excludeNode = node;
        node = node.getParentNode();
      }
      return null;
    }

    /**
     * Depth-first search in document order, so the first declaration found wins. excludeNode
     * applies only at this level, and the recursion passes null.
     */
    private String getNamespaceForPrefixBottomUp(String prefix, Node node, Node excludeNode)
    {
      NodeList nl = node.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node child = nl.item(i);
        if (child == excludeNode)
        {
          continue;
        }
        if (child.getNodeType() == Node.ELEMENT_NODE)
        {
          String namespace = getOwnNamespaceForPrefix(prefix, (Element) child);
          if (namespace != null)
          {
            return namespace;
          }
          namespace = getNamespaceForPrefixBottomUp(prefix, child, null);
          if (namespace != null)
          {
            return namespace;
          }
        }
      }
      return null;
    }

    /**
     * Tests the element's own name prefix first: for example, <p:item> answers prefix p with its
     * namespace URI. Then it checks xmlns:p attributes. A plain xmlns default declaration is never
     * matched.
     */
    private String getOwnNamespaceForPrefix(String prefix, Element namespaceContext)
    {
      // indexOf(...) == 0 is a starts-with test on the qualified name.
      if (namespaceContext.getNodeName().indexOf(prefix + ":") == 0)
      {
        return namespaceContext.getNamespaceURI();
      }
      NamedNodeMap nnm = namespaceContext.getAttributes();
      for (int i = 0; i < nnm.getLength(); i++)
      {
        Node attr = nnm.item(i);
        String aname = attr.getNodeName();
        if (aname.startsWith("xmlns:"))
        {
          String p = aname.substring(6);
          if (p.equals(prefix))
          {
            return attr.getNodeValue();
          }
        }
      }
      return null;
    }
  }

  static Logger logger()
  {
    return LOGGER;
  }

  /**
   * Returns the textual value of this node, using depth-first visit order.
   *
   * For ELEMENT and DOCUMENT nodes, this is a concatenation of all descendant
   * TEXT, CDATA_SECTION and ATTRIBUTE node values. For TEXT, CDATA_SECTION and
   * ATTRIBUTE nodes, it's equivalent to getNodeValue(). Other nodes contribute
   * nothing.
   *
   * @param node Starting point for traversal
   *
   * @return the resulting textual value
   */
  public static String getNodeText(Node node)
  {
    StringBuilder sb = new StringBuilder();
    appendNodeText(node, sb);
    return sb.toString();
  }

  /**
   * Recursively append the textual value of this node to
   * <code>target</code>.
   */
  static void appendNodeText(Node n, Appendable target)
  {
    if (n == null)
    {
      return;
    }
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE:
      case Node.DOCUMENT_NODE:
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
          appendNodeText(nl.item(i), target);
        }

        break;
      case Node.TEXT_NODE:
      case Node.ATTRIBUTE_NODE:
      case Node.CDATA_SECTION_NODE:
        try
        {
          target.append(n.getNodeValue());
        }
        catch (IOException ex)
        {
          // Appending to a StringBuilder never throws, so this matters only for other Appendable
          // targets.
          logger().warn("Cannot append", ex);
        }
    }
  }

  /**
   * Like getNodeText, but a document is read through its root element's children, and null or
   * other node types give "". For example, <a>x<b>y</b></a> gives "xy".
   */
  static String getFlatNodeText(Node node)
  {
    if (node == null)
    {
      return "";
    }
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        StringBuilder target = new StringBuilder();
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
          appendNodeText(nl.item(i), target);
        }
        return target.toString();
      case Node.ATTRIBUTE_NODE:
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        return node.getNodeValue();
      case Node.DOCUMENT_NODE:
        node = ((Document) node).getDocumentElement();
        target = new StringBuilder();
        nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
          appendNodeText(nl.item(i), target);
        }
        return target.toString();
      default:
        return "";
    }
  }

  /**
   * Flattens Enumerations in depth-first order using a stack of pending Enumerations and values.
   * For an enumeration over x, then an enumeration over y and z, then w, it yields x, y, z, w. A
   * root that is not an Enumeration is returned as a single element.
   */
  private static class NestedEnumeration<E> implements Enumeration<E>
  {
    private final Stack<Object> stack;

    public NestedEnumeration(Object root)
    {
      stack = new Stack<>();
      pushToStack(root);
    }

    public final void pushToStack(Object ob)
    {
      stack.push(ob);
    }

    @Override
    public String toString()
    {
      return "NestedEnumeration{" + stack + '}';
    }

    /**
     * Pushes the next element of the top Enumeration and pops exhausted ones, until a plain value,
     * possibly null, or an empty stack is on top.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void openEnumerations()
    {
      while (!stack.empty() && (stack.peek() instanceof Enumeration))
      {
        Enumeration e = (Enumeration) stack.peek();
        if (e.hasMoreElements())
        {
          stack.push(e.nextElement());
        }
        else
        {
          stack.pop();
        }
      }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E nextElement()
    {
      // The value left on top by openEnumerations is the one returned. An empty stack is reported
      // as NoSuchElementException, as Enumeration requires.
      openEnumerations();

      try
      {
        return (E) stack.pop();
      }
      catch (EmptyStackException ex)
      {
        throw new NoSuchElementException("NestedEnumeration");
      }
    }

    @Override
    public boolean hasMoreElements()
    {
      // Advances the underlying enumerations, but repeated calls are harmless because a plain
      // value then stays on top.
      openEnumerations();
      return !stack.empty();
    }
  }
}
