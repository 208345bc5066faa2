/*
 * Gathers template elements from a fixed list of classpath XML resources, or from given documents,
 * into one ordered list. Lookups filter that list by the "context" attribute ("html_tag" for tags,
 * "html_new" for views) and then by name, and wrap each hit in a fresh XmlTemplate.
 */
package ch.veltavan.ivy.dialog.view.layout.template.resource;

import ch.veltavan.ivy.dialog.view.layout.template.TemplateRepo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * {@link TemplateRepo} which parses template metadata from XML documents.
 */
public class XmlTemplateRepo implements TemplateRepo<XmlTemplate>
{
  private final List<Element> templatesXml;
  private final static List<String> RESOURCES = List.of(
          "/fields/form.xml",
          "/fields/offlineForm.xml",
          "/view/component.xml",
          "/view/grid2.xml",
          "/view/grid2offline.xml",
          "/view/grid2page.xml",
          "/view/grid2top.xml",
          "/view/grid4.xml");

  public static TemplateRepo<XmlTemplate> fromClasspath()
  {
    // The stream is lazy, so resources are read only when ofDocs collects it. A missing or
    // unparsable resource surfaces as a RuntimeException from the loader.
    var docs = RESOURCES.stream().map(XmlResourceLoader::loadXml);
    return ofDocs(docs);
  }

  public static TemplateRepo<XmlTemplate> ofDocs(Stream<Document> docs)
  {
    var parser = new XmlTemplatesParser();
    // The list keeps document order and the element order within each document.
    List<Element> templates = docs
            .flatMap(doc -> parser.parse(doc).stream())
            .toList();
    return new XmlTemplateRepo(templates);
  }

  public XmlTemplateRepo(List<Element> templatesXml)
  {
    // The list is kept by reference. The one built by ofDocs comes from Stream.toList and is
    // unmodifiable.
    this.templatesXml = templatesXml;
  }

  @Override
  public Optional<XmlTemplate> findTag(String name)
  {
    // If several tag templates share the name, findAny may return any of them.
    return find("html_tag")
            .map(XmlTemplate::new)
            .filter(candidate -> Objects.equals(candidate.name(), name))
            .findAny();
  }

  @Override
  public List<XmlTemplate> findViewPrefixed(String prefix)
  {
    // An empty prefix matches every "html_new" template.
    return find("html_new")
            .map(XmlTemplate::new)
            .filter(candidate -> candidate.name().startsWith(prefix))
            .toList();
  }

  private Stream<Element> find(String context)
  {
    // getAttribute yields "" for a missing attribute, so elements without a context never match.
    return templatesXml.stream()
            .filter(candidate -> Objects.equals(candidate.getAttribute("context"), context));
  }

}
