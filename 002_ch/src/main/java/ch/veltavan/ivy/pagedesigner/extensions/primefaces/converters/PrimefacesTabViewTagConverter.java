/*
 * Converts a PrimeFaces tab view tag. It first moves each tab child's "title" facets into the
 * matching header placeholders found near the destination element, then copies the children the
 * way the container base class does.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.DOMQuery;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView.PTabView;

import java.util.List;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesTabViewTagConverter extends ContainerPrimefacesTagConverter
{

  public PrimefacesTabViewTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host, componentEncoder);
  }

  @Override
  protected void copyChildren(Element src, Element dest)
  {
    // Only tab children advance this counter, so the nth tab maps to the nth placeholder class
    // whatever other nodes sit between the tabs.
    int index = 0;
    for (Node child = src.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (PrimefacesHelper.isTab(child))
      {
        String facetHolderClass = PTabView.getFacetPlaceholderClass(index++);
        // The search starts at the destination's parent; if no element carries that class, this
        // tab's title facets are skipped.
        Node node = DOMQuery.getFirstElementHasClass((Element) dest.getParentNode(), facetHolderClass);
        if (node != null) {
          List<Element> titleFacets = PrimefacesTagConverterHelper.getChildrenFacetByName((Element) child, "title");
          for (Element element : titleFacets)
          {
            // The position is the facet's index within the title list, so two title facets land at
            // positions 0 and 1 inside the placeholder.
            addChild(element, new ConvertPosition(node, titleFacets.indexOf(element)));
          }
        }

      }
    }
    super.copyChildren(src, dest);
  }

}
