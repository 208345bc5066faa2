/*
 * Resolves namespace prefixes and URIs from the declarations in scope at one element, for the EL
 * context builder. With a null element, both lookups return null.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespace;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.context.ElContextBuilder;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;

import java.util.Objects;

public class XhtmlNamespaceMapper implements ElContextBuilder.NamespaceMapper {

  private final XmlElement element;

  public XhtmlNamespaceMapper(XmlElement element) {
    this.element = element;
  }

  @Override
  public String namespaceUrnForPrefix(String prefix) {
    if (element == null) {
      return null;
    }

    // An unbound prefix yields null, which is passed through unchanged.
    String namespaceURI = element.namespaceUriFor(prefix);
    if (namespaceURI == null) {
      return null;
    }

    return namespaceURI;
  }

  @Override
  public String prefixForNamespace(Namespace namespace) {
    if (element == null) {
      return null;
    }

    // A Namespace can list several URNs; this returns a non-null prefix bound to one of them at
    // the element, or null if none is bound.
    return namespace.urns().stream()
        .map(uri -> element.prefixFor(uri))
        .filter(Objects::nonNull)
        .findAny()
        .orElse(null);
  }
}
