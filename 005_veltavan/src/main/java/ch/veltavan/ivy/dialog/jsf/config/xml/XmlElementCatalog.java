/*
 * Tells which elements a document may contain; by default, every attribute is accepted.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

public interface XmlElementCatalog {

  boolean hasElement(XmlDocument document, String namespaceUri, String localName);

  default boolean hasAttribute(XmlElement element, String attributeName) {
    return true;
  }
}
