/*
 * Looks up optional documentation text for a given XML attribute.
 */
package ch.veltavan.ivy.dialog.jsf.config.xml;

import java.util.Optional;

public interface XmlAttributeDocumentationCatalog {

  Optional<String> documentation(XmlAttribute attribute);

}
