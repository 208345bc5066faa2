/*
 * Converts an output-panel container by copying each of the host's non-facet child nodes, in host
 * order, into the converted element.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;

import java.util.List;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesOutputPanelTagConverter extends ContainerPrimefacesTagConverter {

  public PrimefacesOutputPanelTagConverter(Element host, IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
  }
  
  @Override
  protected void copyChildren(Element host, Element dest) {
    List<Node> nodes = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(host);
    int index = 0;
    for (Node child : nodes) {
      // The index rises by one per node, so the copies take positions 0, 1, 2 and so on in dest.
      addChild(child, new ConvertPosition(dest, index++));
    }
  }
}
