package ch.veltavan.ivy.designer.project.maven.operate;

import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Plain DOM helpers for the pom operations: find, create and fill child elements. New elements are
 * indented by two spaces per level so the pom keeps its layout.
 */
class PomElements {

  private static final String INDENT = "  ";

  static Stream<Element> children(Element parent, String name) {
    var nodes = parent.getChildNodes();
    return IntStream.range(0, nodes.getLength())
            .mapToObj(nodes::item)
            .filter(Element.class::isInstance)
            .map(Element.class::cast)
            .filter(child -> name.equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName()));
  }

  static Optional<Element> child(Element parent, String name) {
    return children(parent, name).findFirst();
  }

  static String text(Element parent, String name) {
    return child(parent, name).map(e -> e.getTextContent().trim()).orElse(null);
  }

  /**
   * The existing child of this name, or a new one appended as last child.
   */
  static Element getOrCreate(Element parent, String name) {
    return child(parent, name).orElseGet(() -> append(parent, name));
  }

  static Element append(Element parent, String name) {
    var doc = parent.getOwnerDocument();
    var element = doc.createElementNS(parent.getNamespaceURI(), name);
    String indent = indent(depth(parent));
    Node last = parent.getLastChild();
    if (last != null && last.getNodeType() == Node.TEXT_NODE && last.getTextContent().isBlank()) {
      parent.insertBefore(doc.createTextNode("\n" + indent + INDENT), last);
      parent.insertBefore(element, last);
    } else {
      parent.appendChild(doc.createTextNode("\n" + indent + INDENT));
      parent.appendChild(element);
      parent.appendChild(doc.createTextNode("\n" + indent));
    }
    return element;
  }

  /**
   * Sets the text of the child of this name, creating it when missing. A null value leaves the
   * parent untouched.
   */
  static void setText(Element parent, String name, String value) {
    if (value == null) {
      return;
    }
    getOrCreate(parent, name).setTextContent(value);
  }

  private static int depth(Element element) {
    int depth = 0;
    for (Node node = element.getParentNode(); node != null && node.getNodeType() == Node.ELEMENT_NODE; node = node.getParentNode()) {
      depth++;
    }
    return depth;
  }

  private static String indent(int depth) {
    return INDENT.repeat(depth);
  }
}
