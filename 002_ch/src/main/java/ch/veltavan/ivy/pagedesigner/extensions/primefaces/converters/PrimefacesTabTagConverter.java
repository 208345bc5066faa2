/*
 * Converts a tab with the default converter and overrides only child copying, so that the copied
 * children land in the container the encoder selects inside the converted element.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesTabTagConverter extends DefaultPrimefacesTagConverter {
  public PrimefacesTabTagConverter(Element host, IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
  }

  /**
   * Copies the non-facet children that the encoder accepts into the encoder's children container.
   */
  @Override
  protected void copyChildren(Element src, Element dest) {
    Element childrenContainer = getComponentEncoder().getChildrenContainer(dest);
    int i = 0;
    // sync the contents
    for (Node child = src.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Facets are skipped and the encoder can reject further nodes; i advances only for copied
      // nodes, so children a and b around a skipped facet land at positions 0 and 1.
      if (!PrimefacesTagConverterHelper.isJSFFacet(child) && getComponentEncoder().shouldCopy(child)) {
        addChild(child, new ConvertPosition(childrenContainer, i++));
      }
    }
  }
}
