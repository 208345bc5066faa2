package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.Namespaces;
import ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.Html5SupplementalElements;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlDocument;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElement;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlElementCatalog;

/**
 * Tells whether elements and attributes exist, using the content model of their namespace. Unknown
 * namespaces count as known, so nothing is reported for them.
 */
public class JdkXmlElementCatalog implements XmlElementCatalog {

  private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

  private final ContentModelRepository repository;

  public JdkXmlElementCatalog(ContentModelRepository repository) {
    this.repository = repository;
  }

  @Override
  public boolean hasElement(XmlDocument document, String namespaceUri, String localName) {
    // XHTML has many allowed elements (b,i,div,span,...)
    // which are not explicitly in xhtml.xsd
    if (XHTML_NAMESPACE.equals(namespaceUri) && Html5SupplementalElements.ELEMENTS.contains(localName)) {
      return true;
    }
    return repository.modelFor(namespaceUri)
        .map(x -> x.hasElement(localName))
        // fallback, we assume the element exists,
        // so that we dont introduce any false positives
        .orElse(true);
  }

  @Override
  public boolean hasAttribute(XmlElement element, String attributeName) {
    // Every attribute of an XHTML element is accepted without lookup.
    if (XHTML_NAMESPACE.equals(element.namespaceUri())) {
      return true;
    }
    if (isPassThroughAttribute(element, attributeName)) {
      return true;
    }
    String normalized = normalizeAttributeName(attributeName);
    // Namespace declarations and xml: attributes are accepted without lookup.
    if (normalized == null || normalized.isBlank()) {
      return true;
    }
    return repository.hasAttribute(element.namespaceUri(), element.localName(), normalized);
  }

  /**
   * JSF pass-through attributes are defined per element through a namespace
   * such as {@code xmlns:p="http://xmlns.jcp.org/jsf/passthrough"}.
   * The DOM validator must not flag those prefixed attributes as unknown.
   */
  private static boolean isPassThroughAttribute(XmlElement element, String attributeName) {
    if (attributeName == null) {
      return false;
    }
    int separator = attributeName.indexOf(':');
    // No prefix, or a leading colon as in ":x".
    if (separator <= 0) {
      return false;
    }
    String prefix = attributeName.substring(0, separator);
    // The prefix is resolved in the element's own scope, so a declaration on the element or any
    // ancestor counts.
    return Namespaces.FACES_PASS_THROUGH_ATTRIBUTES.isUrn(element.namespaceUriFor(prefix));
  }

  /**
   * Returns the local part of the attribute for looking up which attributes
   * exist for the element.
   * <br>
   * Namespace declarations like {@code xmlns:ui}
   * are not attributes and should be ignored.
   *
   * @param attributeName the original name that occurs in the xml
   * @return the local part of the attribute, null or blank if there is no local part, for example for {@code xmlns:ui}
   */
  private static String normalizeAttributeName(String attributeName) {
    if (attributeName == null) {
      return null;
    }
    String trimmed = attributeName.trim();
    if ("xmlns".equals(trimmed) || trimmed.startsWith("xmlns:") || trimmed.startsWith("xml:")) {
      return null;
    }
    int idx = trimmed.indexOf(':');
    // "f:id" gives "id"; only the first colon splits, so "a:b:c" gives "b:c".
    return idx < 0 ? trimmed : trimmed.substring(idx + 1);
  }
}
