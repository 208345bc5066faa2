/*
 * Document node of the parsed XML tree: the constructor turns the builder's root entries into
 * finished sibling nodes owned by this document, with no parent element. toString walks the tree
 * recursively and prints each node's start and end offsets, name and closed flag, nesting children
 * in tab-indented brackets.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;

import java.util.List;

final class JdkXmlDocument implements XmlDocument {

  private final List<XmlNode> roots;
  private final int endOffset;

  JdkXmlDocument(XmlDocumentBuilder builder) {
    this.endOffset = builder.endOffset();
    // Passes this before the constructor returns, so the assembled nodes get their owner while
    // endOffset is already set but roots is not.
    this.roots = XmlNodeAssembler.buildSiblings(builder.roots(), null, this);
  }

  @Override
  public List<XmlNode> roots() {
    return roots;
  }

  @Override
  public XmlElement documentElement() {
    // Leading text or comment roots are skipped; the result is null when no root is an element.
    return roots.stream()
            .filter(XmlElement.class::isInstance)
            .map(XmlElement.class::cast)
            .findFirst()
            .orElse(null);
  }

  @Override
  public String toString() {
    var out = new StringBuilder();
    appendDocument(out, 0);
    return out.toString();
  }

  private void appendDocument(StringBuilder out, int indent) {
    // The document is shown as a pseudo node that starts at offset 0 and is never closed.
    appendIndent(out, indent)
            .append("{start: ").append(0)
            .append(", end: ").append(endOffset)
            .append(", name: #document")
            .append(", closed: false");
    if (roots.isEmpty()) {
      out.append("}");
      return;
    }
    out.append(",\n");
    appendIndent(out, indent + 1).append("children:[\n");
    appendChildren(out, roots, indent + 2);
    out.append('\n');
    appendIndent(out, indent + 1).append("]\n");
    appendIndent(out, indent).append('}');
  }

  private static void appendChildren(StringBuilder out, List<XmlNode> nodes, int indent) {
    for (var i = 0; i < nodes.size(); i++) {
      appendNode(out, nodes.get(i), indent);
      // Puts a comma after every child but the last.
      if (i < nodes.size() - 1) {
        out.append(',');
      }
      out.append('\n');
    }
  }

  private static void appendNode(StringBuilder out, XmlNode node, int indent) {
    // Assumes every node is a JdkXmlNode; any other implementation throws ClassCastException here.
    var base = (JdkXmlNode) node;
    appendIndent(out, indent)
            .append("{start: ").append(base.startOffset())
            .append(", end: ").append(base.endOffset())
            .append(", name: ").append(nameOf(node))
            .append(", closed: ").append(base.closed());
    if (node.children().isEmpty()) {
      out.append('}');
      return;
    }
    out.append(",\n");
    appendIndent(out, indent + 1).append("children:[\n");
    appendChildren(out, node.children(), indent + 2);
    appendIndent(out, indent + 1).append("]\n");
    appendIndent(out, indent).append('}');
  }

  private static String nameOf(XmlNode node) {
    if (node instanceof JdkXmlElement element) {
      return element.qualifiedName();
    }
    if (node instanceof JdkXmlText) {
      return "#text";
    }
    if (node instanceof JdkXmlComment) {
      return "#comment";
    }
    // Any other node type prints as #unknown.
    return "#unknown";
  }

  private static StringBuilder appendIndent(StringBuilder out, int indent) {
    // Adds one tab per level and returns the builder so calls can be chained.
    for (var i = 0; i < indent; i++) {
      out.append('\t');
    }
    return out;
  }
}
