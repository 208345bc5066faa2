/*
 * Converts a panel whose converted element holds header, content and footer divs identified from
 * the converted element's own id. The constructor collects the header and footer facets and sets
 * an empty header or footer string on the PPanel when such facets exist. copyChildren then fills
 * the header's first child element and the footer div with facet content, and fills the content
 * div with every non-facet child.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panel.PPanel;

import java.util.List;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PrimefacesPanelTagConverter extends ContainerPrimefacesTagConverter {

  private static final String CONTENT_STRING = "content";
  private List<Element> fHeaderFacets;
  private List<Element> fFooterFacets;

  public PrimefacesPanelTagConverter(Element host, IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
    initFacets();
  }

  private void initFacets() {
    fHeaderFacets = PrimefacesTagConverterHelper.getChildrenFacetByName(getHostElement(),
        "header");
    fFooterFacets = PrimefacesTagConverterHelper.getChildrenFacetByName(getHostElement(),
        "footer");

    PPanel panel = (PPanel) getComponentEncoder().getComponent();
    // The empty string only marks that a header facet exists; the facet's actual content is copied
    // into the header div later by copyChildren.
    if (fHeaderFacets != null && !fHeaderFacets.isEmpty()) {
      panel.setHeader("");
    }
    if (fFooterFacets != null && !fFooterFacets.isEmpty()) {
      panel.setFooter("");
    }
  }

  @Override
  protected void copyChildren(Element host, Element dest) {
    String parentId = dest.getAttribute("id");
    // For a converted element with id "p1", the target div ids are "p1_header", "p1_content" and
    // "p1_footer".
    String headerId = parentId + "_header";
    String contentId = parentId + "_content";
    String footerId = parentId + "_footer";

    Element header = PrimefacesTagConverterHelper.getElementById(dest, headerId, "div");
    if (header != null && header.getFirstChild() instanceof Element) { // facets go into the header's first child element
      copyFacets(fHeaderFacets, (Element) header.getFirstChild());
    }
    
    Element footer = PrimefacesTagConverterHelper.getElementById(dest, footerId, "div");
    // Unlike the header, footer facets go straight into the footer div itself.
    if (footer != null) {
      copyFacets(fFooterFacets, footer);
    }
    
    Element content = PrimefacesTagConverterHelper.getElementById(dest, contentId, "div");
    List<Node> nodes = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(host);
    int index = 0;
    // Non-facet children fill the content div at positions 0, 1, 2 in host order.
    for (Node child : nodes) {
      addChild(child, new ConvertPosition(content, index++));
    }
  }
}
