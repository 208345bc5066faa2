package ch.veltavan.ivy.scripting.objects;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.objects.adapters.XmlJaxbAdapter;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.scripting.objects.util.IIvyObjectVisitor;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.objects.util.Mutable;
import ch.veltavan.ivy.scripting.objects.util.NumberUtil;
import ch.veltavan.log.Logger;

import com.sun.org.apache.xpath.internal.objects.XBoolean;
import com.sun.org.apache.xpath.internal.objects.XNodeSet;
import com.sun.org.apache.xpath.internal.objects.XNull;
import com.sun.org.apache.xpath.internal.objects.XNumber;
import com.sun.org.apache.xpath.internal.objects.XObject;

import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

/**
 * The Class Xml. Wrapper around a XML DOM node with XPath based accessors that return simple
 * data types directly. An instance can also hold a whole XML document.
 */
@Mutable(true)
@PublicAPI
@XmlJavaTypeAdapter(XmlJaxbAdapter.class)
public class Xml implements IIvyDataObject {

  /**
   * Logger for this class.
   */
  private static final Logger LOGGER = Logger.getPackageLogger(Xml.class);

  /**
   * Serial.
   */
  private static final long serialVersionUID = 5540670633796056983L;

  /**
   * The wrapped XML DOM node.
   */
  private transient Node myNode;

  /**
   * Instantiates a new Xml.
   */
  @PublicAPI
  public Xml() {
    this.myNode = XmlHelper.newDocument();
  }

  /**
   * Instantiates a Xml instance by a DOM node. A null node results in a new empty document.
   *
   * @param node
   *          the node
   */
  @PublicAPI
  public Xml(Node node) {
    this.myNode = node == null ? XmlHelper.newDocument() : node;
  }

  /**
   * Gets the local name.
   *
   * @return the local name
   */
  @PublicAPI
  public String getLocalName() {
    if (this.myNode == null) {
      return IvyDefaultValues.DEFAULT_STRING;
    }
    // getLocalName() is null for documents and for elements created by createElement, as in the
    // name-only constructor; these give the default string.
    String name = this.myNode.getLocalName();
    return name == null ? IvyDefaultValues.DEFAULT_STRING : name;
  }

  /**
   * Gets the node's name, which includes the prefix of the tag.
   *
   * @return the name of the node
   */
  @PublicAPI
  public String getNodeName() {
    if (this.myNode == null) {
      return IvyDefaultValues.DEFAULT_STRING;
    }
    String name = this.myNode.getNodeName();
    return name == null ? IvyDefaultValues.DEFAULT_STRING : name;
  }

  /**
   * Instantiates a new Xml from the given XML TEXT. If you want to build a not well formed XML
   * document you can use it by passing just an node name without any brackets.
   * 
   * @param xml the xml text
   * @throws SAXException when xml is not valid
   */
  @PublicAPI
  public Xml(String xml) throws SAXException {
    // null or empty string leaves the instance without a node
    if (xml == null) {
      // Null or blank text leaves myNode null: isValid() returns false, toString() returns "", and
      // methods that need the owner document fail.
      return;
    }
    xml = xml.trim();
    if (xml.length() == 0) {
      return;
    }

    // pre: a non empty text was passed
    if (xml.startsWith("<")) {
      Document doc = XmlHelper.parse(xml);
      this.myNode = doc.getDocumentElement();
    }
    else {
      // build document with text as root node name
      Document doc = XmlHelper.newDocument();
      this.myNode = doc.createElement(xml);
      doc.appendChild(this.myNode);
    }
  }

  /**
   * Instantiates a new Xml DOM object with an node name and a Node text.
   * 
   * @param nodeName the node name
   * @param nodeText the node text
   * @throws SAXException the sAX exception
   */
  @PublicAPI
  public Xml(String nodeName, String nodeText) throws SAXException {
    // nodeName goes through Xml(String), so it may be full XML text; the text node is appended to
    // the resulting root element. A null or blank nodeName leaves no node to append to.
    this(nodeName);

    Text tn = getOwnerDocument().createTextNode(nodeText);
    this.myNode.appendChild(tn);
  }

  /**
   * Creates an <code>Xml</code> instance by an input file.
   * 
   * @param file the file containing the <code>Xml</code> document.
   * @throws SAXException when file is not valid XML document
   * @throws IOException when file cannot be read
   */
  @PublicAPI
  public Xml(File file) throws SAXException, IOException {
    Document doc = XmlHelper.parse(file.getJavaFile());
    this.myNode = doc.getDocumentElement();
  }

  /**
   * Create an <code>Xml</code> wrapper to an XML DOM node representing the XML element with the
   * passed <code>rootName</code> and recursive passed children from nested arrays.
   *
   * @param rootName element name of the root node
   * @param children array of children elements with String, null or instances of arrays lists to
   *        nested children
   */
  @PublicAPI
  public Xml(String rootName, Object[][] children) {
    this.myNode = XmlHelper.buildDocument(rootName, children);
  }

  /**
   * Gets the DOM Node that this XML element encapsulates.
   *
   * @return the DOM node
   */
  @PublicAPI
  public Node getDOMNode() {
    return this.myNode;
  }

  /**
   * Tries to cast the internal Node as a Element and returns it or null if not possible.
   *
   * @return this Xml objects current {@link Element} or null if not possible.
   */
  @PublicAPI
  public Element getDOMElement() {
    // A document yields its root element, which is null for an empty document; other node types
    // give null.
    if (this.myNode.getNodeType() == Element.ELEMENT_NODE) {
      return (Element) this.myNode;
    }
    else if (this.myNode.getNodeType() == Node.DOCUMENT_NODE) {
      return ((Document) this.myNode).getDocumentElement();
    }
    return null;
  }

  /**
   * Gets the number of nodes for an xPath. Can be used primary to determine if a sub node exists.
   *
   * @param xPath the x path
   * @return the number of nodes
   */
  @PublicAPI
  public int getNumberOfNodes(String xPath) {
    // Any failure, including an invalid XPath, counts as zero nodes, so this method never throws.
    try {
      NodeList subNodes = XmlHelper.selectNodeList(this.myNode, xPath);
      return subNodes.getLength();
    }
    catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Gets the sub node which is found at the passed xPath location.
   *
   * @param xPath the x path
   * @return the node
   * @throws TransformerException the transformer exception if xPath is not an valid xPath definition
   */
  @PublicAPI
  public Xml getNode(String xPath) throws TransformerException {
    Node subNode = XmlHelper.selectSingleNode(this.myNode, xPath);
    // A null selection becomes a new empty document through Xml(Node), never a null result.
    return new Xml(subNode);
  }

  /**
   * Gets the list of sub nodes which are found at passed xPath location.
   *
   * @param xPath the x path
   * @return the node list
   * @throws TransformerException the transformer exception
   */
  @PublicAPI
  public List<Xml> getNodeList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<Xml> result = List.create(Xml.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); i++) {
      result.add(new Xml(nl.item(i)));
    }
    return result;
  }

  /**
   * Gets the text of this XML node as a String.
   *
   * @return the text
   */
  @PublicAPI
  public String getText() {
    return XmlHelper.getNodeText(this.myNode);
  }

  /**
   * Gets the string value of a node which is found at the xPath location in the XML.
   *
   * @param xPath the x path
   * @return the string
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public String getString(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    return node == null ? IvyDefaultValues.DEFAULT_STRING : XmlHelper.getNodeText(node);
  }

  /**
   * Gets the list with string values which are found at the xPath location in the XML.
   *
   * @param xPath the x path
   * @return the string list
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public List<String> getStringList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<String> result = List.create(String.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); i++) {
      result.add(XmlHelper.getNodeText(nl.item(i)));
    }
    return result;
  }

  /**
   * Gets a number value of a node which is found at the xPath location in the XML. Returns the
   * default number if no node is found at the location.
   *
   * @param xPath the x path
   * @return the number
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public Number getNumber(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    if (node == null) {
      return IvyDefaultValues.DEFAULT_NUMBER;
    }
    String str = XmlHelper.getNodeText(node);
    return NumberUtil.parseNumber(str);
  }

  /**
   * Gets a list with Numbers which are found at the xPath location in the XML.
   *
   * @param xPath the x path
   * @return the number list
   * @throws TransformerException the transformer exception if xPath is not valid
   */
  @PublicAPI
  public List<Number> getNumberList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<Number> result = List.create(Number.class, nl.getLength());
    for (int i = 0; i < nl.getLength(); i++) {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(NumberUtil.parseNumber(str));
    }
    return result;
  }

  /**
   * Gets a boolean value of a node which is found at the xPath location in the XML. Returns the
   * default boolean if no node is found at the location.
   *
   * @param xPath the x path
   * @return the boolean value
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public boolean getBoolean(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    if (node == null) {
      return IvyDefaultValues.DEFAULT_BOOLEAN;
    }
    String str = XmlHelper.getNodeText(node);
    // Only "true", ignoring case, gives true; any other text, such as "yes" or "1", gives false.
    return Boolean.parseBoolean(str);
  }

  /**
   * Gets a list with Booleans which are found at the xPath location in the XML.
   *
   * @param xPath the x path
   * @return the boolean list
   * @throws TransformerException the transformer exception if xPath is not valid
   */
  @PublicAPI
  public List<Boolean> getBooleanList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<Boolean> result = List.create(Boolean.class, nl.getLength());
    for (int i = 0; i < nl.getLength(); i++) {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(Boolean.parseBoolean(str));
    }
    return result;
  }

  /**
   * Gets a date value of a node which is found at the xPath location in the XML.
   *
   * @param xPath the x path
   * @return the date value
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public Date getDate(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    String str = XmlHelper.getNodeText(node);
    return new Date(str);
  }

  /**
   * Gets a list with {@link Date} values which are found at the <code>xPath</code> location in the
   * XML.
   *
   * @param xPath the x path
   * @return the date list
   * @throws TransformerException the transformer exception if xPath is not valid
   */
  @PublicAPI
  public List<Date> getDateList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<Date> result = List.create(Date.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); i++) {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new Date(str));
    }
    return result;
  }

  /**
   * Gets a {@link DateTime} value located at the <code>xPath</code> in this XML document.
   *
   * @param xPath the XPath sub node location with a date value.
   * @return the {@link DateTime} if the date value could be parsed.
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public DateTime getDateTime(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    String str = XmlHelper.getNodeText(node);
    return new DateTime(str);
  }

  /**
   * Gets the list with {@link DateTime}s which are located at the <code>xPath</code> in this XML
   * document.
   *
   * @param xPath the XPath sub node location with a date value.
   * @return the {@link DateTime} list.
   * @throws TransformerException when the <code>xPath</code> is invalid
   */
  @PublicAPI
  public List<DateTime> getDateTimeList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<DateTime> result = List.create(DateTime.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); i++) {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new DateTime(str));
    }
    return result;
  }

  /**
   * Gets a value located at the <code>xPath</code> in this XML document.
   *
   * @param xPath the XPath sub node location with a time value.
   * @return the {@link Time} if the date value could be parsed.
   * @throws TransformerException the transformer exception is xPath is not well formed
   */
  @PublicAPI
  public Time getTime(String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    String str = XmlHelper.getNodeText(node);
    return new Time(str);
  }

  /**
   * Gets the list with {@link Time} which are located at the <code>xPath</code> in this XML
   * document.
   *
   * @param xPath the XPath sub node location with a time value.
   * @return the {@link Time} list.
   * @throws TransformerException when the <code>xPath</code> is invalid
   */
  @PublicAPI
  public List<Time> getTimeList(String xPath) throws TransformerException {
    NodeList nl = XmlHelper.selectNodeList(this.myNode, xPath);
    List<Time> result = List.create(Time.class, nl.getLength());

    for (int i = 0; i < nl.getLength(); i++) {
      String str = XmlHelper.getFlatNodeText(nl.item(i));
      result.add(new Time(str));
    }
    return result;
  }

  /**
   * Evaluates the XPath function on the XML document. Delegates to internal XPath class of the Java
   * XML library.
   *
   * @param xPath the x path
   * @return the object
   * @throws TransformerException the transformer exception
   */
  @PublicAPI
  public Object evaluateXPath(String xPath) throws TransformerException {
    // Maps XPath result types: boolean to Boolean, number to Double (count() of three nodes gives
    // 3.0), node-set to a List of Xml in document order. Anything else is returned as its string
    // value.
    XObject xObject = XmlHelper.eval(this.myNode, xPath);
    if (xObject instanceof XBoolean) {
      return Boolean.valueOf(xObject.bool());
    }
    else if (xObject instanceof XNumber) {
      return Double.valueOf(xObject.num());
    }
    else if (xObject instanceof XNodeSet) {
      NodeIterator nodeIterator = xObject.nodeset();
      List<Xml> list = List.create(Xml.class);
      Node next;
      while ((next = nodeIterator.nextNode()) != null) {
        list.add(new Xml(next));
      }
      return list;
    }
    else if (xObject instanceof XNull) {
      return null;
    }
    return xObject.str();
  }

  /**
   * Appends the passed Xml under this XML element.
   *
   * @param XmlNewChild the xml new child
   */
  @PublicAPI
  public void appendChild(Xml XmlNewChild) {
    if (this.myNode == null || XmlNewChild == null) {
      return;
    }

    Node newChild = XmlNewChild.getDOMNode();
    if (newChild == null) {
      return;
    }

    // importNode makes a deep copy owned by this document. The passed Xml keeps its own node
    // unchanged, and a node from another document can be appended without a wrong-document error.
    newChild = getOwnerDocument().importNode(newChild, true);
    this.myNode.appendChild(newChild);
  }

  /**
   * Appends a child to the currently wrapped XML element with the passed element name and sets the
   * passed object as it's string text value. The passed string value is NOT encoded by this method.
   *
   * @param newChildNodeName node name of the new child node
   * @param newChildTextValue text value of node
   */
  @PublicAPI
  public void appendChild(String newChildNodeName, Object newChildTextValue) {
    // An invalid element name makes createElement throw a DOMException. A null value leaves the
    // new element empty.
    Element elem = getOwnerDocument().createElement(newChildNodeName);
    if (newChildTextValue != null) {
      elem.appendChild(getOwnerDocument().createTextNode(newChildTextValue.toString()));
    }

    this.myNode.appendChild(elem);
  }

  /**
   * Adds or changes the value of an XML element's attribute.
   *
   * @param name the name of the attribute to be added;
   * @param value the value to be assigned to the attribute.
   */
  @PublicAPI
  public void setAttribute(String name, Object value) {
    // Nodes other than elements, including a wrapped document, are ignored; a null value sets an
    // empty attribute.
    if (this.myNode instanceof Element) {
      ((Element) this.myNode).setAttribute(name, value == null ? "" : value.toString());
    }
  }

  /**
   * Sets the text value of this XML node.
   *
   * @param value the new node text
   */
  @PublicAPI
  public void setValue(Object value) {
    // Only elements take a value; on a wrapped document this does nothing.
    if (this.myNode instanceof Element) {
      setElementValue((Element) this.myNode, value);
    }
  }

  /**
   * Sets the text value of a node which is found at xPath.
   *
   * @param value the value
   * @param xPath the x path
   * @throws TransformerException the transformer exception
   */
  @PublicAPI
  public void setValue(Object value, String xPath) throws TransformerException {
    Node node = XmlHelper.selectSingleNode(this.myNode, xPath);
    // No match, or a match that is not an element, changes nothing.
    if (node instanceof Element) {
      setElementValue((Element) node, value);
    }
  }

  private static void setElementValue(Element element, Object value) {
    if (value == null) {
      value = "";
    }

    // Get the children of the specified element
    NodeList nodeList = element.getChildNodes();

    // Remove everything visible under the element
    for (int i = nodeList.getLength() - 1; i >= 0; i--) {
      if (nodeList.item(i).getNodeType() != Node.ATTRIBUTE_NODE) {
        element.removeChild(nodeList.item(i));
      }
    }

    // Append the new node text
    element.appendChild(element.getOwnerDocument().createTextNode(value.toString()));
    // Normalizing drops an empty text node, so a null or empty value leaves the element with no
    // children at all.
    element.normalize();
  }

  /**
   * Removes the DOM nodes at the specified xPath of this XML Document from DOM and cleans-up the
   * tree.
   *
   * @param xPath the x path
   * @throws TransformerException the transformer exception
   */
  @PublicAPI
  public void remove(String xPath) throws TransformerException {
    if (this.myNode == null || xPath == null) {
      return;
    }

    NodeList subNodes = XmlHelper.selectNodeList(this.myNode, xPath);

    // Nodes without a parent are skipped; in DOM this includes attributes, so an XPath that
    // selects attributes removes nothing.
    for (int i = 0; i < subNodes.getLength(); i++) {
      Node parent = subNodes.item(i).getParentNode();
      if (parent != null) {
        parent.removeChild(subNodes.item(i));
        // Merges text nodes that became adjacent after the removal.
        parent.normalize();
      }
    }
  }

  /**
   * Saves this XML node with all sub nodes in a file.
   *
   * @param aFile the file to write the serialized XML DOM to.
   * @return true if the Xml was successfully saved / serialized to the {@link java.io.File} False
   *         if an error occurred.
   * @see java.io.File
   * @see XmlHelper
   */
  @PublicAPI
  public boolean writeToFile(java.io.File aFile) {
    // Failures are logged as warnings and reported as false instead of being thrown.
    try {
      XmlHelper.serializeToFile(this.myNode, aFile);
      return true;
    }
    catch (Exception ex) {
      logger().warn(ex.getMessage());
      return false;
    }
  }

  /**
   * saves this XML Node with all sub nodes in a file. Does nearly the identical as
   * Xml.writeToFile(java.io.File aFile).
   *
   * @param filePath the path to the file to save this XML to (as string).
   *
   * @return true, if successful. False if an error occured.
   * @see java.io.File
   * @see Xml#writeToFile(java.io.File)
   */
  @PublicAPI
  public boolean writeToFile(String filePath) {
    return writeToFile(new java.io.File(filePath));
  }

  /**
   * Returns a deep copy of this tree.
   *
   * @return the clone
   */
  @Override
  @PublicAPI
  public Xml clone() {
        return clone(new IdentityHashMap<Node, Node>(1024));
  }

    /**
     * clonedDocs maps each original node or document to its copy, so wrappers cloned with the same
     * map share one cloned document. clone() passes a fresh map, so each public call gives an
     * independent copy. The 1024 is only an initial capacity.
     */
    private Xml clone(IdentityHashMap<Node, Node> clonedDocs) {
        Node clonedNode;
        Document myOwner = this.myNode.getOwnerDocument();
        // A Document node has no owner document, so a wrapped document is copied directly here.
        if (myOwner == null) {
            // node without owner document: clone the node itself
            this.myNode.normalize();
            clonedNode = clonedDocs.get(this.myNode);
            if (clonedNode == null) {
                clonedNode = this.myNode.cloneNode(true);
                clonedDocs.put(this.myNode, clonedNode);
            }
        }
        else {
            // clone the whole owner document and select the same position in the copy
            myOwner.normalize();
            // An attribute has no parent, so its owner element's path locates it in the copy.
            Attr attr = this.myNode instanceof Attr ? (Attr) this.myNode : null;
            Element attrOwner = attr == null ? null : attr.getOwnerElement();
            int[] indexPath = attrOwner == null ? indexPath() : new Xml(attrOwner).indexPath();
            Document clonedDoc = (Document) clonedDocs.get(myOwner);
            if (clonedDoc == null) {
                clonedDoc = (Document) myOwner.cloneNode(true);
                clonedDocs.put(myOwner, clonedDoc);
            }
            // The result wraps the node at the same position in the copied document, not a
            // detached copy of the node alone.
            clonedNode = selectSubNode(clonedDoc, indexPath);
            if (attrOwner != null) {
                clonedNode = ((Element) clonedNode).getAttributeNode(attr.getName());
            }
        }
        return new Xml(clonedNode);
    }

  /**
   * Returns true if both Xml objects wrap the same node or have the same string form.
   *
   * @param obj an Xml object.
   * @return true if this contains the same information.
   */
  @Override
  @PublicAPI
  public boolean equals(Object obj) {
    if (obj instanceof Xml) {
      Xml xml = (Xml) obj;
      if (this == xml) {
        return true;
      }
      if (this.myNode == xml.myNode) {
        return true;
      }
      // Different nodes with the same serialized markup are equal; hashCode uses the same string,
      // so both stay consistent.
      return toString().equals(xml.toString());
    }
    return false;
  }

  /**
   * Returns true if the internal <code>Node</code> is a document without any child nodes.
   *
   * @return true, if is valid
   */
  @PublicAPI
  public boolean isValid() {
    // True only for a document without children, as created by new Xml() or Xml((Node) null)
    // before anything is appended. A null node gives false.
    if (this.myNode instanceof Document && !this.myNode.hasChildNodes()) {
      return true;
    }
    return false;
  }

  /**
   * Returns the hash code for a Xml object, computed as the hash code of the toString().
   *
   * @return a hash code value for this object.
   */
  @Override
  @PublicAPI
  public int hashCode() {
    // The hash follows the content and is recomputed by serializing the whole tree on every call.
    // An instance used as a hash key must not be changed while it is in the map.
    return toString().hashCode();
  }

  /**
   * Gets the string representation of the XMl DOM tree and it's sub nodes.
   *
   * @return the string
   */
  @Override
  @PublicAPI
  public String toString() {
    if (this.myNode != null) {
      try {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Secure processing plus empty access lists stop the transformer from loading external
        // DTDs or stylesheets.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer serializer = factory.newTransformer();

        // make serialization standalone if possible (not an sub node)
        if (this.myNode instanceof Document) {
          ((Document) this.myNode).setXmlStandalone(true);
        }
        else if ((this.myNode instanceof Element) && (this.myNode.getParentNode() instanceof Document)) {
          ((Document) this.myNode.getParentNode()).setXmlStandalone(true);
        }
        else {
          serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }

        StringWriter sw = new StringWriter();
        serializer.transform(new DOMSource(this.myNode), new StreamResult(sw));
        return sw.toString();
      }
      catch (Exception e) {
        // A failed serialization yields an empty string rather than an exception; equals and
        // hashCode then work on that empty string.
        return "";
      }
    }
    return "";
  }

  /**
   * Called to deserialize the Object from passed stream.
   * 
   * @param ois the input stream
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws ClassNotFoundException the class not found exception
   * @throws SAXException the SAX parsing exception
   * @see java.io.Serializable
   */
  private void readObject(ObjectInputStream ois)
          throws IOException, ClassNotFoundException, SAXException {
    // Reads in the order writeObject wrote: the owner document's bytes first, then the index path
    // of the wrapped node.
    byte[] xmlDocument = (byte[]) ois.readObject();
    if (xmlDocument == null) {
      // A null document stands for a null node; the index path is read and myNode stays null.
      ois.readObject();
      return;
    }
    Document doc = XmlHelper.parse(xmlDocument);
    // Normalizing before resolving the path keeps the child indexes aligned with the ones computed
    // on the normalized tree when writing.
    doc.normalize();
    int[] indexPath = (int[]) ois.readObject();
    this.myNode = selectSubNode(doc, indexPath);
  }

  /**
   * Called to serialize the Object using passed stream. Writes the owner document and the index
   * path of this node within it.
   * 
   * @param oos the output stream
   * @throws IOException Signals that an I/O exception has occurred.
   * @see java.io.Serializable
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    // The whole owner document is written, not only this node, so the node keeps its ancestors and
    // siblings after reading. The index path then locates it again.
    if (this.myNode == null) {
      // A node left null by Xml(String) is written as a null document and an empty path.
      oos.writeObject(null);
      oos.writeObject(new int[0]);
      return;
    }
    Document myOwner = this.getOwnerDocument();
    // Merges adjacent text nodes before the path is computed, matching the normalization done in
    // readObject.
    myOwner.normalize();
    oos.writeObject(XmlHelper.toByteArray(myOwner));
    oos.writeObject(indexPath());
  }

  /**
   * Builds the child-index path from the root down to this node. It walks up the parents,
   * recording at each level the node's index among its parent's children, then reverses the list.
   * Example: a node that is child 1 of an element that is child 0 of the document collects [1, 0]
   * and returns [0, 1]. A node without a parent yields an empty array. Text nodes count as
   * children, so the tree must be normalized the same way wherever a path is computed and
   * resolved.
   */
  private int[] indexPath() {
    ArrayList<Integer> indexList = new ArrayList<>();
    Node node = this.myNode;

    NodeList nodeList;
    while (true) {
      Node superNode = node.getParentNode();
      if (superNode == null) {
        break;
      }
      nodeList = superNode.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++) {
        if (nodeList.item(i) == node) {
          indexList.add(Integer.valueOf(i));
          break;
        }
      }
      node = superNode;
    }
    int[] indexArray = new int[indexList.size()];
    int i = 0;
    for (int j = indexArray.length - 1; j >= 0; j--) {
      indexArray[i] = indexList.get(j).intValue();
      i++;
    }
    return indexArray;
  }

  /**
   * Follows a root-first index path from node, one child level per entry; an empty path returns
   * node itself. The path must come from a tree with the same child structure, or item() returns
   * null or a different node.
   */
  private Node selectSubNode(Node node, int[] indexPath) {
    for (int element : indexPath) {
      node = node.getChildNodes().item(element);
    }
    return node;
  };

  /**
   * A Document's getOwnerDocument() is null, hence the instanceof check. Requires a node; an
   * instance built from null or blank text has none.
   */
  private Document getOwnerDocument() {
    return this.myNode instanceof Document ? (Document) this.myNode : this.myNode.getOwnerDocument();
  }

    private static final Logger logger() {
        return LOGGER;
    }

  @Override
  public <T> T acceptVisitor(IIvyObjectVisitor<T> visitor) throws Exception {
    return visitor.visitXml(this);
  }

  @Override
  public Xml deepClone() {
    return clone();
  }

}
