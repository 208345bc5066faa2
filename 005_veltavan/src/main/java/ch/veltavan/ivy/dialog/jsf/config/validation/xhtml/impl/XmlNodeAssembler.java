/*
 * Turns the mutable builders collected during parsing into immutable XmlNode and XmlAttribute
 * objects. buildSiblings walks one list of siblings in order and dispatches each builder by its
 * runtime type to the matching Jdk node class. Each node it builds is passed on as the previous
 * sibling of the next one, and all of them share the given parent and owner document. Attributes
 * are converted separately by buildAttributes, with the element that owns them.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts a list of {@link XmlNodeBuilder} into an immutable tree of
 * {@link XmlNode} implementations.
 */
final class XmlNodeAssembler {

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private XmlNodeAssembler() {
  }

  /**
   * Builds a list of sibling {@link XmlNode} values from the given builders,
   * wiring parent/previousSibling links.
   */
  static List<XmlNode> buildSiblings(List<XmlNodeBuilder> builders, XmlElement parent, XmlDocument ownerDocument) {
    var nodes = new ArrayList<XmlNode>(builders.size());
    // The first sibling gets a null previous sibling. Every later one gets the node built just
    // before it, so the list order defines the sibling chain.
    XmlNode previous = null;
    for (var builder : builders) {
      XmlNode node = buildNode(builder, parent, previous, ownerDocument);
      nodes.add(node);
      previous = node;
    }
    // List.copyOf returns an unmodifiable list. buildNode either returns a node or throws, so no
    // null reaches the copy.
    return List.copyOf(nodes);
  }

  private static XmlNode buildNode(XmlNodeBuilder builder, XmlElement parent, XmlNode previousSibling,
      XmlDocument ownerDocument) {
    if (builder instanceof XmlElementBuilder elemBuilder) {
      return new JdkXmlElement(elemBuilder, parent, previousSibling, ownerDocument);
    }
    if (builder instanceof XmlTextBuilder textBuilder) {
      return new JdkXmlText(textBuilder, parent, previousSibling, ownerDocument);
    }
    if (builder instanceof XmlCommentBuilder commentBuilder) {
      return new JdkXmlComment(commentBuilder, parent, previousSibling, ownerDocument);
    }
    // Element, text and comment builders are the only kinds handled. A new XmlNodeBuilder subclass
    // fails here until it gets its own branch.
    throw new IllegalStateException("Unsupported node builder: " + builder.getClass());
  }

  static List<XmlAttribute> buildAttributes(
      List<XmlAttributeBuilder> builders, XmlElement ownerElement, XmlDocument ownerDocument) {
    // Each builder becomes one JdkXmlAttribute with the same owner element and document, kept in
    // builder order. toList yields an unmodifiable list.
    return builders.stream()
        .map(b -> (XmlAttribute) new JdkXmlAttribute(ownerDocument, ownerElement,
            b.name(), b.value(), b.valueRange()))
        .toList();
  }

}
