// Stand-in for org.eclipse.lemminx.extensions.contentmodel.model.ContentModelManager of the Eclipse LemMinX XML language server (org.eclipse.lemminx, not on Maven Central): only the members that the xhtml language server calls.
package org.eclipse.lemminx.extensions.contentmodel.model;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.lemminx.dom.DOMDocument;
import org.eclipse.lemminx.uriresolver.URIResolverExtension;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Finds the XML schemas bound to a namespace (through the resolvers, then the catalogs) and reads their global elements. */
public class ContentModelManager
{
  private final URIResolverExtension resolver;
  private volatile Catalog catalog;

  public ContentModelManager(URIResolverExtension resolver)
  {
    this.resolver = resolver;
  }

  public void setCatalogs(String[] catalogs)
  {
    if (catalogs == null || catalogs.length == 0)
    {
      catalog = null;
      return;
    }
    var uris = Arrays.stream(catalogs).map(c -> Path.of(c).toUri()).toArray(URI[]::new);
    var features = CatalogFeatures.builder().with(CatalogFeatures.Feature.RESOLVE, "continue").build();
    catalog = CatalogManager.catalog(features, uris);
  }

  public Collection<CMDocument> findCMDocument(DOMDocument document, String namespaceURI)
  {
    String location = resolver.resolve(document.getDocumentURI(), namespaceURI, null);
    if (location == null && catalog != null && namespaceURI != null)
    {
      location = catalog.matchURI(namespaceURI);
    }
    if (location == null)
    {
      return List.of();
    }
    try
    {
      return List.of(readSchema(location));
    }
    catch (Exception ex)
    {
      return List.of();
    }
  }

  private static CMDocument readSchema(String location) throws Exception
  {
    var factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    URI uri = location.contains(":/") ? URI.create(location) : Path.of(location).toUri();
    var schema = factory.newDocumentBuilder().parse(uri.toString()).getDocumentElement();
    String targetNamespace = schema.getAttribute("targetNamespace");
    var elements = new ArrayList<CMElementDeclaration>();
    for (Node child = schema.getFirstChild(); child != null; child = child.getNextSibling())
    {
      // Only named top-level xs:element children of the schema root are read, with no includes,
      // imports, local elements or attributes, unlike LemMinX, which builds the full schema model.
      if (child instanceof Element element && XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(element.getNamespaceURI())
              && "element".equals(element.getLocalName()) && element.hasAttribute("name"))
      {
        var documentation = element.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "documentation");
        elements.add(new CMElementDeclaration(element.getAttribute("name"), targetNamespace,
                documentation.getLength() == 0 ? null : documentation.item(0).getTextContent().trim()));
      }
    }
    return new CMDocument(elements);
  }
}
