/*
 * Immutable element node built from an XmlElementBuilder. The constructor copies names, namespace
 * and tag range, and takes its own copy of the in-scope namespace map. It then builds attributes
 * and children through XmlNodeAssembler with this element as parent, so the whole subtree is
 * created while constructing the root element. Namespace lookups answer from the captured map,
 * where the key "" stands for the default namespace.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlNode;
import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

import java.util.List;
import java.util.Map;
import java.util.Optional;

final class JdkXmlElement extends JdkXmlNode implements XmlElement {

  private final String localName;
  private final String prefix;
  private final String namespaceUri;
  private final TextRange tagRange;
  private final Map<String, String> namespaceScope;
  private final List<XmlAttribute> attributes;
  private final List<XmlNode> children;

  JdkXmlElement(XmlElementBuilder builder, XmlElement parent, XmlNode previousSibling,
      XmlDocument ownerDocument) {
    super(parent, previousSibling, ownerDocument, builder.startOffset(), builder.endOffset(), builder.closed());
    this.localName = builder.localName();
    this.prefix = builder.prefix();
    this.namespaceUri = builder.namespaceUri();
    this.tagRange = builder.tagRange();
    this.namespaceScope = Map.copyOf(builder.namespaceScope());
    this.attributes = XmlNodeAssembler.buildAttributes(builder.attributes(), this, ownerDocument);
    this.children = XmlNodeAssembler.buildSiblings(builder.children(), this, ownerDocument);
  }

  @Override
  public String localName() {
    return localName;
  }

  /**
   * Name as written in the source, for example "h:form", or just "form" without a prefix.
   */
  String qualifiedName() {
    return prefix == null ? localName : prefix + ":" + localName;
  }

  @Override
  public String prefix() {
    return prefix;
  }

  @Override
  public String namespaceUri() {
    return namespaceUri;
  }

  /**
   * Reverse lookup in the scope map; if several prefixes map to the same URI, which one is
   * returned depends on the map's iteration order. The default namespace yields "".
   */
  @Override
  public String prefixFor(String uri) {
    if (uri == null) {
      return null;
    }
    return namespaceScope.entrySet().stream()
        .filter(e -> uri.equals(e.getValue()))
        .map(Map.Entry::getKey)
        .findFirst()
        .orElse(null);
  }

  @Override
  public String namespaceUriFor(String pre) {
    // A null prefix means the default namespace, stored under "".
    return namespaceScope.get(pre == null ? "" : pre);
  }

  @Override
  public boolean hasAttributes() {
    return !attributes.isEmpty();
  }

  @Override
  public List<XmlAttribute> attributes() {
    return attributes;
  }

  @Override
  public Optional<XmlAttribute> attribute(String name) {
    // Matches the full name as written, such as "p:placeholder", and returns the first match.
    return attributes.stream().filter(a -> a.name().equals(name)).findFirst();
  }

  @Override
  public TextRange tagRange() {
    return tagRange;
  }

  @Override
  public List<XmlNode> children() {
    return children;
  }
}
