/*
 * Serves as the base for converters whose component holds other content. Fixing isContainer to
 * true makes failed NotEmpty or RequiredChildren validations get the empty-container marker and
 * full-width styling. Subclasses use copyFacets to move facet elements into the rendered markup.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;

import java.util.List;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;

public abstract class ContainerPrimefacesTagConverter extends DefaultPrimefacesTagConverter
{

  public ContainerPrimefacesTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host, componentEncoder);
  }

  @Override
  protected final boolean isContainer()
  {
    return true;
  }

  /**
   * Marks the target as not editable. Then each facet is queued for conversion at positions 0, 1,
   * 2, ... inside container, so facets keep their source order.
   */
  protected void copyFacets(List<Element> facets, Element container)
  {
    container.setAttribute("contenteditable", String.valueOf(false));
    for (int i = 0; i < facets.size(); i++)
    {
      addChild(facets.get(i), new ConvertPosition(container, i));
    }
  }
}
