/*
 * Parsed XML element with name, prefix and namespace lookups in both directions, attribute access
 * and the text range of its tag.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import ch.veltavan.ivy.project.validation.ProjectValidatorResult.TextRange;

import java.util.List;
import java.util.Optional;

public non-sealed interface XmlElement extends XmlNode {

  String localName();

  String prefix();

  String prefixFor(String namespaceUri);

  String namespaceUri();

  String namespaceUriFor(String prefix);

  boolean hasAttributes();

  List<XmlAttribute> attributes();

  Optional<XmlAttribute> attribute(String name);

  default boolean hasAttribute(String name) {
    return attribute(name).isPresent();
  }

  default String attributeValue(String name) {
    // Returns null rather than an Optional when the attribute is missing.
    return attribute(name).map(XmlAttribute::value).orElse(null);
  }

  TextRange tagRange();

}
