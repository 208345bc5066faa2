/*
 * Renders a PrimeFaces fieldset in the designer. Legend facets go into the rendered legend and
 * other children into the content area. When the host has legend facets, the constructor registers
 * a PlaceHolderWidget as the component's legend facet before rendering. copyChildren later fills
 * the rendered legend element.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant.IPrimefacesConstants;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.DOMQuery;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid.PlaceHolderWidget;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesFieldsetTagConverter extends ContainerPrimefacesTagConverter
{

  public PrimefacesFieldsetTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host, componentEncoder);
    if (!getLegends(host).isEmpty())
    {
      getFacetMap().put(IPrimefacesConstants.FACET_LEGEND, new PlaceHolderWidget());
    }
  }

  @Override
  protected void copyChildren(Element host, Element dest)
  {
    copyFacetChildren(host, dest);
    // Children go into the first element with class ui-fieldset-content when the markup has one,
    // otherwise straight into the root. In both cases they are appended after existing nodes.
    Element container = DOMQuery.getFirstElementHasClass(dest, "ui-fieldset-content");
    if (container != null)
    {
      super.copyChildren(host, container);
    }
    else
    {
      super.copyChildren(host, dest);
    }
  }

  private void copyFacetChildren(Element host, Element dest)
  {
    List<Element> legends = getLegends(host);
    // Only the first legend element is used. If none was rendered, legend facets are not copied.
    Node legendElement = dest.getElementsByTagName("legend").item(0);
    if (legendElement instanceof Element)
    {
      copyFacets(legends, (Element) legendElement);
    }
  }

  private List<Element> getLegends(Element host)
  {
    return PrimefacesTagConverterHelper.getChildrenFacetByName(host, IPrimefacesConstants.FACET_LEGEND);
  }

  private Map<String, UIComponent> getFacetMap()
  {
    return getComponentEncoder().getComponent().getFacets();
  }

}
