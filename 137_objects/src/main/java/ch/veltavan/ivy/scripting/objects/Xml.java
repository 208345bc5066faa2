/*
 * Wraps one DOM node (a document, an element, an attribute or another node) and gives scripts
 * XPath reading, typed value conversion, editing, serialization and copying on top of it. Queries
 * go through XmlHelper, and the text of the selected nodes is converted into numbers, booleans,
 * dates, times or strings. Xml objects returned by getNode and getNodeList wrap nodes of the same
 * document, so an edit made through one is visible through the others. clone and Java
 * serialization both locate a node by its index path from the top of its owner document: they copy
 * or write the whole document and then walk the path down again.
 */
package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.XmlJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathNodes;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

@Mutable(true)
@PublicAPI
@XmlJavaTypeAdapter(XmlJaxbAdapter.class)
public class Xml implements IIvyDataObject
{
  private static final Logger LOGGER = Logger.getPackageLogger(Xml.class);
  private static final long serialVersionUID = 5540670633796056983L;

  /**
   * Not serialized by default; writeObject and readObject store it as document bytes plus an index
   * path. It stays null only when Xml(String) gets a null or blank source, and getLocalName,
   * getNodeName, appendChild, remove, toString and writeObject check for that case.
   */
  transient private Node myNode;

  @PublicAPI
  public Xml()
  {
    // Starts from a new document with no children, which isValid reports as true.
    myNode = XmlHelper.newDocument();
  }

  @PublicAPI
  public Xml(Node node)
  {
    // A null node becomes an empty document, so getNode returns such an Xml when selectSingleNode
    // finds nothing.
    myNode = (node == null) ? XmlHelper.newDocument() : node;
  }

  @PublicAPI
  public String getLocalName()
  {
    if (myNode == null)
      return IvyDefaultValues.DEFAULT_STRING;
    // By DOM rules, a node created without a namespace (for example by createElement) has a null
    // local name, which is mapped to the default string here.
    String name = myNode.getLocalName();
    return (name == null) ? IvyDefaultValues.DEFAULT_STRING : name;
  }

  @PublicAPI
  public String getNodeName()
  {
    if (myNode == null)
      return IvyDefaultValues.DEFAULT_STRING;
    String name = myNode.getNodeName();
    return (name == null) ? IvyDefaultValues.DEFAULT_STRING : name;
  }

  @PublicAPI
  public Xml(String source) throws SAXException
  {
    if (source == null)
      return;

    source = source.trim();

    if (source.length() == 0)
      return;

    // A leading "<" means markup, so "<a><b/></a>" is parsed and the root element a is kept rather
    // than the document. Any other text becomes an element name, so "order" gives a document
    // holding an empty order element.
    if (source.startsWith("<"))
    {
      Document doc = XmlHelper.parse(source);
      myNode = doc.getDocumentElement();
    }
    else
    {

      Document doc = XmlHelper.newDocument();
      myNode = doc.createElement(source);
      doc.appendChild(myNode);
    }
  }

  @PublicAPI
  public Xml(String rootName, String text) throws SAXException
  {
    this(rootName);
    // Relies on this(rootName) having created a node; the text goes inside that root element.
    Text tn = getOwnerDocument().createTextNode(text);
    myNode.appendChild(tn);
  }

  @PublicAPI
  public Xml(File file) throws SAXException, IOException
  {
    Document doc = XmlHelper.parse(file.getJavaFile());
    myNode = doc.getDocumentElement();
  }

  @PublicAPI
  public Xml(String rootName, Object[][] arguments)
  {
    myNode = XmlHelper.buildDocument(rootName, arguments);
  }

  @PublicAPI
  public Node getDOMNode()
  {
    return myNode;
  }

  @PublicAPI
  public Element getDOMElement()
  {
    // Returns the element itself, the root element of a document, or null for any other node type
    // such as an attribute or a text node.
    if (myNode.getNodeType() == Node.ELEMENT_NODE)
      return (Element)myNode;
    else if (myNode.getNodeType() == Node.DOCUMENT_NODE)
      return ((Document)myNode).getDocumentElement();
    else
      return null;
  }

  @PublicAPI
  public int getNumberOfNodes(String xPath)
  {
    try
    {
      // Any failure, including a malformed expression, is reported as zero matches instead of
      // being thrown.
      NodeList subNodes = XmlHelper.selectNodeList(myNode, xPath);
      return subNodes.getLength();
    }
    catch(Exception ex)
    {
      return 0;
    }
  }

  @PublicAPI
  public Xml getNode(String xPath) throws TransformerException
  {
    Node subNode = XmlHelper.selectSingleNode(myNode, xPath);
    return new Xml(subNode);
  }

  @PublicAPI
  public List<Xml> getNodeList(String xPath) throws TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    // The list is created with the match count as its size, then filled in document order.
    List<Xml> result = List.create(Xml.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      result.add(new Xml(nl.item(i)));
    }

    return result;
  }

  @PublicAPI
  public String getText()
  {
    return XmlHelper.getNodeText(myNode);
  }

  @PublicAPI
  public String getString(String xPath) throws TransformerException
  {
    // When nothing matches, the default string is returned instead of an exception.
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    return (node == null) ? IvyDefaultValues.DEFAULT_STRING :
                            XmlHelper.getNodeText(node);
  }

  @PublicAPI
  public List<String> getStringList(String xPath) throws TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<String> result = List.create(String.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      result.add(XmlHelper.getNodeText(nl.item(i)));
    }

    return result;
  }

  @PublicAPI
  public Number getNumber(String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    if (node == null)
      return IvyDefaultValues.DEFAULT_NUMBER;
    // The single-value getters read text with getNodeText, while the list variants use
    // getFlatNodeText.
    String str = XmlHelper.getNodeText(node);
    return NumberUtil.parseNumber(str);
  }

  @PublicAPI
  public List<Number> getNumberList(String xPath) throws TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<Number> result = List.create(Number.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(NumberUtil.parseNumber(str));
    }

    return result;
  }

  @PublicAPI
  public boolean getBoolean(String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    if (node == null)
      return IvyDefaultValues.DEFAULT_BOOLEAN;
    String str = XmlHelper.getNodeText(node);
    // Boolean.parseBoolean gives true only for "true" in any letter case, so "1" or "yes" yields
    // false.
    return Boolean.parseBoolean(str);
  }

  @PublicAPI
  public List<Boolean> getBooleanList(String xPath) throws
                                                   TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<Boolean> result = List.create(Boolean.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(Boolean.parseBoolean(str));
    }

    return result;
  }

  @PublicAPI
  public Date getDate(String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    // The text goes straight to the Date constructor, which decides how it is parsed.
    String str = XmlHelper.getNodeText(node);
    return new Date(str);
  }

  @PublicAPI
  public List<Date> getDateList(String xPath) throws TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<Date> result = List.create(Date.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new Date(str));
    }

    return result;
  }

  @PublicAPI
  public DateTime getDateTime(String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    String str = XmlHelper.getNodeText(node);
    return new DateTime(str);
  }

  @PublicAPI
  public List<DateTime> getDateTimeList(String xPath) throws
                                                      TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<DateTime> result = List.create(DateTime.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new DateTime(str));
    }

    return result;
  }

  @PublicAPI
  public Time getTime(String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    String str = XmlHelper.getNodeText(node);
    return new Time(str);
  }

  @PublicAPI
  public List<Time> getTimeList(String xPath) throws TransformerException
  {
    NodeList nl = XmlHelper.selectNodeList(myNode, xPath);
    List<Time> result = List.create(Time.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); ++i)
    {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new Time(str));
    }

    return result;
  }

  @PublicAPI
  public Object evaluateXPath(String xPath) throws TransformerException
  {
    // Boolean and number results are returned boxed, node sets as List<Xml>, and everything else
    // as its string value.
    XPathEvaluationResult<?> xObject = XmlHelper.eval(myNode, xPath);

    if (xObject.type() == XPathEvaluationResult.XPathResultType.BOOLEAN)
      return xObject.value();
    else if (xObject.type() == XPathEvaluationResult.XPathResultType.NUMBER)
      return ((Number) xObject.value()).doubleValue();
    else if (xObject.value() instanceof XPathNodes nodes)
    {
      List<Xml> list = List.create(Xml.class);

      for (Node next : nodes)
        list.add(new Xml(next));

      return list;
    }
    else
      return String.valueOf(xObject.value());
  }

  @PublicAPI
  public void appendChild(Xml child)
  {
    if (myNode == null || child == null)
      return;

    Node childNode = child.getDOMNode();

    if (childNode == null)
      return;

    // importNode makes a deep copy owned by this document, because DOM does not allow inserting a
    // node from another document. Later edits to the child Xml therefore do not show up here.
    childNode = getOwnerDocument().importNode(childNode, true);
    myNode.appendChild(childNode);
  }

  @PublicAPI
  public void appendChild(String name, Object value)
  {
    // The value is stored as the text of its toString; a null value gives an empty element.
    Element element = getOwnerDocument().createElement(name);
    if (value != null)
      element.appendChild(getOwnerDocument().
        createTextNode(value.toString()));
    myNode.appendChild(element);
  }

  @PublicAPI
  public void setAttribute(String name, Object value)
  {
    // Only elements can hold attributes. When this Xml wraps a document, as after new Xml(), the
    // call does nothing.
    if (myNode instanceof Element)
    {
      ((Element)myNode).setAttribute(name, (value == null) ? "" :
                                           value.toString());
    }
  }

  @PublicAPI
  public void setValue(Object value)
  {
    if (myNode instanceof Element)
      setElementValue((Element)myNode, value);
  }

  @PublicAPI
  public void setValue(Object value, String xPath) throws TransformerException
  {
    Node node = XmlHelper.selectSingleNode(myNode, xPath);
    if (node instanceof Element)
      setElementValue((Element)node, value);
  }

  /**
   * Replaces every child of the element, child elements included, with one text node. A null value
   * leaves the element with an empty text node.
   */
  private static void setElementValue(Element element, Object value)
  {
    if (value == null)
    {
      value = "";
    }

    NodeList nodeList = element.getChildNodes();
    // Runs backwards because the child NodeList is live: removing an item shifts the later indices
    // down.
    for (int i = nodeList.getLength() - 1; i >= 0; i--)
    {
      if (nodeList.item(i).getNodeType() != Node.ATTRIBUTE_NODE)
        element.removeChild(nodeList.item(i));
    }
    element.appendChild(element.getOwnerDocument().
                        createTextNode(value.toString()));
    // normalize merges adjacent text nodes, so the element ends up with a single text child.
    element.normalize();
  }

  @PublicAPI
  public void remove(String xPath) throws TransformerException
  {
    if (myNode == null || xPath == null)
    {
      return;
    }
    NodeList subNodes = XmlHelper.selectNodeList(myNode, xPath);
    for (int i = 0; i < subNodes.getLength(); ++i)
    {
      Node parent = subNodes.item(i).getParentNode();
      if (parent != null)
      {
        // Each parent is normalized so the text nodes on either side of the removed node merge. By
        // DOM rules attributes and the document itself have no parent node, so when they match
        // they are left in place.
        parent.removeChild(subNodes.item(i));
        parent.normalize();
      }
    }
  }

  @PublicAPI
  public boolean writeToFile(java.io.File file)
  {
    try
    {
      // Any failure is logged as a warning and reported as false, never thrown.
      XmlHelper.serializeToFile(myNode, file);
      return true;
    }
    catch(Exception ex)
    {
      logger().warn(ex.getMessage());
      return false;
    }
  }

  @PublicAPI
  public boolean writeToFile(String filePath)
  {
    return this.writeToFile(new java.io.File(filePath));
  }

  @PublicAPI
  @Override
  public Xml clone()
  {
    // Maps each original document (compared by identity) to its copy, so a document is deep-cloned
    // at most once per map.
    IdentityHashMap<Node, Node> clonedDocs = new IdentityHashMap<>(1024);

    return clone(clonedDocs);
  }

  private Xml clone(IdentityHashMap<Node, Node> clonedDocs)
  {
    Node clonedNode;
    Document myOwner = myNode.getOwnerDocument();

    // Only a Document has no owner document, so in this branch the whole document is cloned.
    if (myOwner == null)
    {

      myNode.normalize();

      clonedNode = clonedDocs.get(myNode);

      if (clonedNode == null)
      {
        clonedNode = myNode.cloneNode(true);
        clonedDocs.put(myNode, clonedNode);
      }
    }
    else
    {
      // The document is normalized before the path is taken and before it is cloned, so the
      // indices in the original match the copy. This also merges adjacent text nodes in the
      // original document.
      myOwner.normalize();
      // An attribute has no parent, so its owner element's path locates it in the copy.
      Attr attr = myNode instanceof Attr ? (Attr)myNode : null;
      Element attrOwner = attr == null ? null : attr.getOwnerElement();
      // For example, a path {0, 2} means the document's first child (the root) and then that
      // root's third child.
      int[] indexPath = attrOwner == null ? indexPath() : new Xml(attrOwner).indexPath();
      Document clonedDoc = (Document)clonedDocs.get(myOwner);
      if (clonedDoc == null)
      {
        clonedDoc = (Document)myOwner.cloneNode(true);
        clonedDocs.put(myOwner, clonedDoc);
      }
      clonedNode = selectSubNode(clonedDoc, indexPath);
      if (attrOwner != null)
      {
        // The attribute is found again by name on the copied owner element.
        clonedNode = ((Element)clonedNode).getAttributeNode(attr.getName());
      }
    }

    // The result sits at the same position in a new copy of the whole owner document, so edits to
    // it leave the original untouched.
    return new Xml(clonedNode);
  }
  
  /**
   * @param obj
   * @return true if both objects share the same node or <code>toString</code> of both is identical
   */
  @Override
  @PublicAPI   
  public boolean equals(Object obj)
  {
    if (obj instanceof Xml)
    {
      Xml xml = (Xml)obj;
      if (this == xml)
      {
        return true;
      }
      if (this.myNode == xml.myNode)
      {
        return true;
      }

      // Comparison uses the serialized text, so two separately parsed documents with identical
      // output are equal, while differences in whitespace make them unequal.
      return this.toString().equals(xml.toString());
    }

    return false;
  }

  /**
   * @return true if the node is a document without child nodes, false otherwise
   */
  @PublicAPI
  public boolean isValid()
  {
    // For example, new Xml() gives true, while new Xml("<a/>") wraps an element and gives false.
    if (this.myNode instanceof Document && !this.myNode.hasChildNodes())
    {
      return true;
    }
    return false;
  }
  
  /**
   * @return <code>toString().hashCode</code>
   */
  @Override
  @PublicAPI   
  public int hashCode()
  {
    // Uses the same serialized text as equals, which keeps the two consistent; each call
    // serializes the node again.
    return toString().hashCode();
  }

  @Override
  @PublicAPI
  public String toString()
  {
    if (myNode != null)
    {
      try
      {
        Transformer serializer = TransformerFactory.newInstance().newTransformer();
        // A document or a root element keeps its XML declaration and has its document marked
        // standalone. Any other node is written without a declaration.
        if (myNode instanceof Document)
        {
          ((Document)myNode).setXmlStandalone(true);
        }
        else if (myNode instanceof Element && myNode.getParentNode() instanceof Document)
        {
          ((Document)(myNode.getParentNode())).setXmlStandalone(true);
        }
        else 
          serializer.setOutputProperty(
          javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");

        StringWriter sw = new StringWriter();
        serializer.transform(new DOMSource(myNode), new StreamResult(sw));
        return sw.toString();
      }
      catch(Exception e)
      {
        // A failed serialization turns into an empty string, the same result as a null node, so
        // such objects compare equal.
        return "";
      }
    }
    return "";
  }

  private void readObject(ObjectInputStream ois)
                                                 throws IOException,
                                                        ClassNotFoundException,
                                                        SAXException
  {
    // Must read in the order writeObject writes: first the document bytes, then the index path.
    byte[] xmlDocument = (byte[])ois.readObject();
    if (xmlDocument == null)
    {
      // A null document stands for a null node; the index path is read and myNode stays null.
      ois.readObject();
      return;
    }
    Document doc = XmlHelper.parse(xmlDocument);
    // The document is normalized so its child indices match the normalized document that the
    // writer used to compute the path.
    doc.normalize();
    int[] indexPath = (int[])ois.readObject();
    myNode = selectSubNode(doc, indexPath);
  }

  private void writeObject(ObjectOutputStream oos) throws IOException
  {
    if (myNode == null)
    {
      // A node left null by Xml(String) is written as a null document and an empty path.
      oos.writeObject(null);
      oos.writeObject(new int[0]);
      return;
    }
    Document myOwner = getOwnerDocument();
    // The whole owner document is written even for a small node, and it is normalized first so the
    // stored path matches the structure after parsing.
    myOwner.normalize();
    oos.writeObject(XmlHelper.toByteArray(myOwner));
    oos.writeObject(indexPath());
  }

  /**
   * Walks up from myNode and records at each level its index among the parent's children, then
   * reverses the list so the first entry is a child of the top node. A document, and an attribute
   * (which has no parent node), get an empty path.
   */
  private int[] indexPath()
  {
    ArrayList<Integer> indexList = new ArrayList<Integer>();

    Node node = myNode;
    Node superNode;

    while ((superNode = node.getParentNode()) != null)
    {
      NodeList nodeList = superNode.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        if (nodeList.item(i) == node)
        {
          indexList.add(i);
          break;
        }
      }
      node = superNode;
    }

    int[] indexArray = new int[indexList.size()];

    for (int i = 0, j = indexArray.length - 1; j >= 0; j--, i++)
      indexArray[i] = indexList.get(j);

    return indexArray;
  }

  private Node selectSubNode(Node node, int[] indexPath)
  {
    // Follows the path downward one child index at a time; an empty path returns the start node
    // itself.
    for (int element : indexPath)
      node = node.getChildNodes().item(element);
    return node;
  }

  private Document getOwnerDocument()
  {
    // A document is its own owner here, because DOM gives documents a null owner document.
    return (myNode instanceof Document) ? (Document)myNode :
           myNode.getOwnerDocument();
  }

  private static final Logger logger()
  {
    return LOGGER;
  }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception
  {
    return visitor.visitXml(this);
  }
  
  @Override
  public Xml deepClone()
  {
    return clone();
  }
}
