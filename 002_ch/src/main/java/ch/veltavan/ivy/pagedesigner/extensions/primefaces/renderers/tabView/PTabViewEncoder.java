/*
 * Encodes a tabView for the designer and tells the base encoder where tab children go and which
 * children to copy. The children container is the first div whose class contains "ui-tabs-panels",
 * and only tab nodes are copied into it.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.AbstractComponentEncoder;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PTabViewEncoder extends AbstractComponentEncoder {
  private static final String UI_TABS_PANELS = "ui-tabs-panels";

  public PTabViewEncoder() {
    setComponent(new PTabView());
  }

  @Override
  protected void encode() throws IOException {
    new PTabViewRenderer().encodeEnd(getFacesContext(), getComponent());
  }

  @Override
  public Element getChildrenContainer(Element convertedElement) {
    // Searches every descendant div in document order, not only direct children.
    NodeList divNodes = convertedElement.getElementsByTagName("div");
    for (int i = 0; i < divNodes.getLength(); i++) {
      Element div = (Element) divNodes.item(i);
      String attrClass = div.getAttribute("class");
      // The contains check also matches a class such as "ui-tabs-panels-x".
      if (attrClass != null && attrClass.contains(UI_TABS_PANELS)) {
        return div;
      }
    }
    // Without a panels div, the base encoder's container is used.
    return super.getChildrenContainer(convertedElement);
  }

  @Override
  public boolean shouldCopy(Node child) {
    // Copies a child node only if PrimefacesHelper.isTab accepts it; any other node is left out.
    if (PrimefacesHelper.isTab(child)) {
      return true;
    }
    return false;
  }
}
