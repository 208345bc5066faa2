package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lightweight model of a JSF XSD: enough to answer "is this a
 * known element name?" and "is this attribute valid for this
 * element?".
 */
class XsdContentModel {

  /**
   * Element-attribute pair used as a key for attribute documentation lookups.
   * implements equals/hashCode through {@code record}.
   */
  private record ElementAttribute(String elementName, String attributeName) {
  }

  /**
   * Holds only local names from named xs:element declarations at any depth. Namespaces are
   * ignored.
   */
  private final Set<String> elementNames = new HashSet<>();
  private final Map<ElementAttribute, String> attributeDocumentation = new HashMap<>();
  private final Map<String, Set<String>> allowedAttributesByElement = new HashMap<>();
  private final Set<String> elementsWithAnyAttribute = new HashSet<>();

  /**
   * Parses an XSD document and builds a content model from it.
   */
  static XsdContentModel parse(String systemId) throws IOException, SAXException {
    Document doc = newBuilder().parse(systemId);
    return build(doc);
  }

  /**
   * Parses an XSD content model directly from a string.
   */
  static XsdContentModel parseString(String xsdContent) throws IOException, SAXException {
    try (var reader = new StringReader(xsdContent)) {
      Document doc = newBuilder().parse(new InputSource(reader));
      return build(doc);
    }
  }

  private static DocumentBuilder newBuilder() throws IOException {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getLocalName() returns null for "xs:element", and collect would
    // match nothing.
    f.setNamespaceAware(true);
    try {
      // A schema with a DOCTYPE fails with SAXException. If the parser does not support this
      // feature, the ParserConfigurationException is rethrown as an IOException.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder();
    }
    catch (ParserConfigurationException ex) {
      throw new IOException("Failed to configure XSD parser", ex);
    }
  }

  private static XsdContentModel build(Document d) {
    XsdContentModel m = new XsdContentModel();
    // Parsing starts with no enclosing element, so attributes declared outside any named element
    // are ignored.
    m.collect(d.getDocumentElement(), null);
    return m;
  }

  private void collect(Node node, String enclosingElementName) {
    if (!(node instanceof Element el)) {
      return;
    }
    String localName = el.getLocalName();
    // The enclosing name is passed down the whole subtree. A nested named element replaces it for
    // its own descendants. An xs:element with only a ref leaves it unchanged.
    String currentEnclosing = enclosingElementName;
    if ("element".equals(localName) && el.hasAttribute("name")) {
      currentEnclosing = el.getAttribute("name");
      elementNames.add(currentEnclosing);
    }
    else if ("attribute".equals(localName) && currentEnclosing != null) {
      String attrName = attributeName(el);
      if (attrName != null) {
        // Duplicate declarations collapse into one entry of the set.
        allowedAttributesByElement.computeIfAbsent(currentEnclosing, k -> new HashSet<>()).add(attrName);
        Optional<String> doc = documentationOf(el);
        if (doc.isPresent()) {
          // If the same element/attribute pair is documented twice, the later one wins.
          attributeDocumentation.put(new ElementAttribute(currentEnclosing, attrName),
              doc.get());
        }
      }
    }
    else if ("anyAttribute".equals(localName) && currentEnclosing != null) {
      elementsWithAnyAttribute.add(currentEnclosing);
    }
    NodeList children = el.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      collect(children.item(i), currentEnclosing);
    }
  }

  private static String attributeName(Element attributeElement) {
    if (attributeElement.hasAttribute("name")) {
      return attributeElement.getAttribute("name");
    }
    if (attributeElement.hasAttribute("ref")) {
      String ref = attributeElement.getAttribute("ref");
      int idx = ref.indexOf(':');
      // For example, ref "ui:name" gives "name". A ref without a colon is returned as is.
      return idx < 0 ? ref : ref.substring(idx + 1);
    }
    // Neither name nor ref is present, so the caller skips this attribute.
    return null;
  }

  private Optional<String> documentationOf(Element attributeElement) {
    // "*" matches documentation in any namespace at any depth below the attribute, including
    // nested annotations.
    NodeList children = attributeElement.getElementsByTagNameNS("*", "documentation");
    if (children.getLength() == 0) {
      return Optional.empty();
    }
    var sb = new StringBuilder();
    for (int i = 0; i < children.getLength(); i++) {
      String text = children.item(i).getTextContent();
      // Blank texts are skipped. The others are trimmed and joined with '\n'. For example, "  A "
      // and "B" give "A\nB".
      if (text != null && !text.isBlank()) {
        if (!sb.isEmpty()) {
          sb.append('\n');
        }
        sb.append(text.trim());
      }
    }
    // Documentation that is present but entirely blank counts as absent.
    return sb.isEmpty()
        ? Optional.empty()
        : Optional.of(sb.toString());
  }

  /**
   * Returns true if an element with the given unprefixed local name is
   * declared in the schema.
   */
  boolean hasElement(String localName) {
    return elementNames.contains(localName);
  }

  /**
   * Returns true if {@code attribute} is declared on {@code element}.
   * If the element allows any attribute, or the schema declares no
   * per-element attributes for {@code element}, any attribute is considered
   * valid.
   */
  boolean hasAttribute(String elementLocalName, String attributeName) {
    if (elementsWithAnyAttribute.contains(elementLocalName)) {
      return true;
    }
    Set<String> allowed = allowedAttributesByElement.get(elementLocalName);
    // An element with no recorded attributes accepts every attribute. This includes names the
    // schema does not declare at all.
    return allowed == null || allowed.isEmpty() || allowed.contains(attributeName);
  }

  /**
   * Returns the schema documentation text for the given attribute, if the XSD
   * declares one. Sourced from {@code <xs:annotation><xs:documentation>} under
   * {@code <xs:attribute name="...">}.
   */
  Optional<String> attributeDocumentation(String elementLocalName, String attributeName) {
    return Optional.ofNullable(attributeDocumentation
        .get(new ElementAttribute(elementLocalName, attributeName)));
  }
}
