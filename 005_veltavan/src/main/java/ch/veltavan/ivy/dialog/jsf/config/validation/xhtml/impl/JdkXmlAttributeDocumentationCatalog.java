package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttribute;
import ch.veltavan.ivy.dialog.jsf.config.xml.XmlAttributeDocumentationCatalog;

import java.util.Optional;

/**
 * Provides attribute documentation from the content models of the owner element's namespace.
 */
public class JdkXmlAttributeDocumentationCatalog implements XmlAttributeDocumentationCatalog {

  private final ContentModelRepository repository;

  /**
   * @param repository the repository delivering the schemas whose attribute documentation is used
   */
  public JdkXmlAttributeDocumentationCatalog(ContentModelRepository repository) {
    this.repository = repository;
  }

  @Override
  public Optional<String> documentation(XmlAttribute attribute) {
    var owner = attribute.ownerElement();
    // Without an owner element there is no namespace to look documentation up in.
    if (owner == null) {
      return Optional.empty();
    }
    // Empty when the namespace has no model or the model has no documentation for this element and
    // attribute pair.
    return repository.modelFor(owner.namespaceUri())
            .flatMap(model -> model.attributeDocumentation(owner.localName(), attribute.name()));
  }

}
