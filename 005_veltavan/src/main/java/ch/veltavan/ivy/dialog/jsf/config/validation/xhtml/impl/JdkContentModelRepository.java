package ch.veltavan.ivy.dialog.jsf.config.validation.xhtml.impl;

import java.net.URI;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;

/**
 * Resolves namespace URIs to schemas through a JAXP XML Catalog. Only namespaces the catalog maps
 * have a model; parsed models are cached per schema file.
 */
public class JdkContentModelRepository implements ContentModelRepository {

  private final URI catalogUri;
  private final Catalog catalog;
  /**
   * Models are keyed by the resolved system id, so namespaces that map to the same schema file
   * share one parsed model.
   */
  private final Map<String, XsdContentModel> modelsByFile = new ConcurrentHashMap<>();

  /**
   * @param catalogUri URI of the catalog file, relative schema locations are resolved against it
   */
  public JdkContentModelRepository(URI catalogUri) {
    this.catalogUri = catalogUri;
    this.catalog = CatalogManager.catalog(CatalogFeatures.defaults(), catalogUri);
  }

  @Override
  public Optional<XsdContentModel> modelFor(String namespaceUri) {
    if (namespaceUri == null) {
      return Optional.empty();
    }
    var resolved = resolve(namespaceUri);
    if (resolved.isEmpty()) {
      return Optional.empty();
    }
    var systemId = resolved.get();
    // A broken schema caches an empty model. It is not parsed again, and lookups still return a
    // present, empty model.
    var model = modelsByFile.computeIfAbsent(systemId, this::parseOrEmpty);
    return Optional.of(model);
  }

  private Optional<String> resolve(String namespaceUri) {
    // Lookup order is URI entries, then system entries, then public entries, and the first match
    // wins.
    var byUri = catalog.matchURI(namespaceUri);
    if (byUri != null) {
      return Optional.of(byUri);
    }
    var bySystem = catalog.matchSystem(namespaceUri);
    if (bySystem != null) {
      return Optional.of(bySystem);
    }
    var byPublic = catalog.matchPublic(namespaceUri);
    return Optional.ofNullable(byPublic);
  }

  private XsdContentModel parseOrEmpty(String systemId) {
    try {
      return XsdContentModel.parse(resolvedSystemId(systemId));
    } catch (Exception ex) {
      // a broken schema yields an empty model
      return new XsdContentModel();
    }
  }

  /**
   * Absolute system ids are kept, relative ones are resolved against the catalog URI.
   */
  private String resolvedSystemId(String systemId) {
    try {
      var uri = URI.create(systemId);
      if (uri.isAbsolute()) {
        return uri.toString();
      }
      // For example, catalog "file:/x/catalog.xml" and "a.xsd" resolve to "file:/x/a.xsd".
      return catalogUri.resolve(uri).toString();
    } catch (IllegalArgumentException ex) {
      // not a valid URI, leave it as is
      return systemId;
    }
  }
}
