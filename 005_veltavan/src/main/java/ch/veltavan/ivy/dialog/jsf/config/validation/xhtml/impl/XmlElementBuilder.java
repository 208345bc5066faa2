/*
 * Holds the name, prefix, namespace URI, tag range, namespace scope and attributes of one element
 * while it is being parsed, on top of the children and offsets it inherits from XmlNodeBuilder.
 * XmlNodeAssembler later passes it to JdkXmlElement to build the immutable element.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Internal mutable builder for {@code JdkXmlElement}. Collects
 * {@link XmlAttributeBuilder} values during parsing. Not exposed in the
 * public API.
 */
final class XmlElementBuilder extends XmlNodeBuilder {

  private final String localName;
  private final String prefix;
  private final String namespaceUri;
  private final ProjectValidatorResult.TextRange tagRange;
  private final Map<String, String> namespaceScope;
  private final List<XmlAttributeBuilder> attributes = new ArrayList<>();

  XmlElementBuilder(String localName, String prefix, String namespaceUri, ProjectValidatorResult.TextRange tagRange,
      Map<String, String> namespaceScope) {
    // The base class starts every node as closed, so an element has to be switched to open here.
    // It stays unclosed until the parser marks its end.
    this.closed(false); // default: open until its end is seen
    this.localName = localName;
    this.prefix = prefix;
    this.namespaceUri = namespaceUri;
    this.tagRange = tagRange;
    this.namespaceScope = namespaceScope;
  }

  String localName() {
    return localName;
  }

  String prefix() {
    return prefix;
  }

  String namespaceUri() {
    return namespaceUri;
  }

  ProjectValidatorResult.TextRange tagRange() {
    return tagRange;
  }

  Map<String, String> namespaceScope() {
    return namespaceScope;
  }

  List<XmlAttributeBuilder> attributes() {
    return attributes;
  }

  /**
   * For example, prefix "h" and local name "form" give "h:form". A null prefix gives just "form".
   */
  String qualifiedName() {
    return prefix == null ? localName : prefix + ":" + localName;
  }

  /**
   * Attributes are appended in the order they are seen, and duplicate names are not rejected here.
   */
  void addAttribute(XmlAttributeBuilder attribute) {
    attributes.add(attribute);
  }

}
