package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.util.Optional;

/**
 * Resolves the content model of an XML vocabulary by its target namespace.
 */
public interface ContentModelRepository {

  /**
   * @param namespaceUri the target namespace
   * @return the model, empty when this namespace has no schema to validate against
   */
  Optional<XsdContentModel> modelFor(String namespaceUri);

  /**
   * @return the model's answer for this element and attribute; true when the namespace has no
   *      model, so that unknown namespaces are accepted
   */
  default boolean hasAttribute(String namespaceUri, String elementLocalName, String attributeName) {
    // An unknown namespace answers true, so attributes of elements from unmapped vocabularies are
    // never reported as unknown.
    return modelFor(namespaceUri)
            .map(model -> model.hasAttribute(elementLocalName, attributeName))
            .orElse(true);
  }
}
