// Stand-in for the Eclipse JSF tooling (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.jsf.core.internal.region;

import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.jst.jsf.common.dom.DOMAdapter;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IDOMContextResolver;
import org.eclipse.jst.jsf.context.resolver.structureddocument.IStructuredDocumentContextResolverFactory;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Document;

/** A start tag of a structured document seen as an element: name, namespace and attributes. */
public class Region2ElementAdapter extends DOMAdapter
{
  private final IStructuredDocumentRegion region;
  private final String nodeName;
  private final Map<String, Region2AttrAdapter> attributes = new LinkedHashMap<>();

  public Region2ElementAdapter(IStructuredDocumentRegion region) throws NoElementException
  {
    this.region = region;
    String name = null;
    ITextRegionList regions = region.getRegions();
    Region2AttrAdapter current = null;
    for (int i = 0; i < regions.size(); i++)
    {
      ITextRegion textRegion = regions.get(i);
      String type = textRegion.getType();
      if (DOMRegionContext.XML_TAG_NAME.equals(type) && name == null)
      {
        name = region.getFullText(textRegion);
      }
      else if (DOMRegionContext.XML_TAG_ATTRIBUTE_NAME.equals(type))
      {
        current = new Region2AttrAdapter(this, region.getFullText(textRegion), region.getStartOffset() + textRegion.getStart());
        attributes.put(current.getNodeName(), current);
      }
      else if (DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE.equals(type) && current != null)
      {
        current.setValue(unquote(region.getFullText(textRegion)));
        current = null;
      }
    }
    if (name == null)
    {
      throw new NoElementException();
    }
    this.nodeName = name;
  }

  private static String unquote(String value)
  {
    if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'")))
    {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  @Override
  public String getNodeName()
  {
    return nodeName;
  }

  /** the namespace that the document declares for the tag's prefix, or null */
  @Override
  public String getNamespace()
  {
    IDOMContextResolver resolver = IStructuredDocumentContextResolverFactory.INSTANCE.getDOMContextResolver(getDocumentContext());
    Document document = resolver == null ? null : resolver.getDOMDocument();
    if (document == null || document.getDocumentElement() == null)
    {
      return null;
    }
    return document.getDocumentElement().lookupNamespaceURI(getPrefix());
  }

  /** the attributes by name, in document order */
  public Map<String, Region2AttrAdapter> getAttributes()
  {
    return attributes;
  }

  /** the region of the start tag */
  public IStructuredDocumentRegion getTextRegion()
  {
    return region;
  }

  /** the context at the start of the tag */
  public IStructuredDocumentContext getDocumentContext()
  {
    return IStructuredDocumentContextFactory.INSTANCE.getContext(region.getParentDocument(), region.getStartOffset());
  }

  /** the region holds no element (no tag name) */
  public static class NoElementException extends Exception
  {
    private static final long serialVersionUID = 1L;
  }
}
