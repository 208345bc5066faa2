// Stand-in for the Eclipse JSF tooling facelet support (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.facelet.core.internal.registry.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglib;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibFactory;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTagAttribute;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.IdentifiableStringValue;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reads a facelet tag library document (facelet-taglib) into the tag library model. */
final class FaceletTaglibParser
{
  private FaceletTaglibParser()
  {
  }

  /** the library, or null when the document can't be read or declares no namespace */
  static FaceletTaglib parse(InputStream in)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // With this feature on, a document that carries a DOCTYPE fails to parse and gives null, so
      // a facelet taglib written to the older DTD-based format, which opens with a DOCTYPE, gives
      // no library here.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      String namespace = childText(root, "namespace");
      if (namespace == null)
      {
        return null;
      }
      FaceletTaglib taglib = FaceletTaglibFactory.eINSTANCE.createFaceletTaglib();
      taglib.setNamespaceUri(namespace);
      for (Element tagElement : children(root, "tag"))
      {
        // Only tag-name, handler-class, source and attribute are read from a tag; the component,
        // converter, validator or behavior that the facelet-taglib schema lets a tag declare, and
        // the library's functions, are not kept in this stub.
        FaceletTaglibTag tag = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTag();
        tag.setTagName(childText(tagElement, "tag-name"));
        tag.setHandlerClass(childText(tagElement, "handler-class"));
        String source = childText(tagElement, "source");
        if (source != null)
        {
          IdentifiableStringValue value = FaceletTaglibFactory.eINSTANCE.createIdentifiableStringValue();
          value.setValue(source);
          tag.setSource(value);
        }
        for (Element attributeElement : children(tagElement, "attribute"))
        {
          FaceletTaglibTagAttribute attribute = FaceletTaglibFactory.eINSTANCE.createFaceletTaglibTagAttribute();
          attribute.setName(childText(attributeElement, "name"));
          attribute.setType(childText(attributeElement, "type"));
          attribute.setMethodSignature(childText(attributeElement, "method-signature"));
          attribute.setRequired(Boolean.parseBoolean(childText(attributeElement, "required")));
          tag.getAttribute().add(attribute);
        }
        if (tag.getTagName() != null)
        {
          taglib.getTag().add(tag);
        }
      }
      return taglib;
    }
    catch (IOException | ParserConfigurationException | SAXException ex)
    {
      return null;
    }
  }

  /** the record of a library */
  static IFaceletTagRecord toRecord(FaceletTaglib taglib, IFaceletTagRecord.TagRecordDescriptor descriptor)
  {
    return new JSFResourceBasedTagRecord(taglib.getNamespaceUri(), taglib.getTag(), descriptor);
  }

  private static List<Element> children(Element parent, String localName)
  {
    List<Element> result = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element element && localName.equals(element.getLocalName()))
      {
        result.add(element);
      }
    }
    return result;
  }

  private static String childText(Element parent, String localName)
  {
    List<Element> elements = children(parent, localName);
    return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
  }
}
