/*
 * Maps a panelGrid element onto its rendered table preview. copyChildren fills the first th with
 * header facet content, the first td with footer facet content if there is any, and the following
 * td cells with the non-facet children in order. removeRedanduntCell then drops spare body cells.
 * The column count comes from the JSFPanelGrid held by the encoder.
 */
package ch.veltavan.ivy.pagedesigner.extensions.jsf.converters;

import ch.veltavan.ivy.pagedesigner.extensions.jsf.JSFPanelGrid;
import ch.veltavan.ivy.pagedesigner.extensions.jsf.renderers.JSFPanelGridEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters.PrimefacesPanelGridTagConverter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tag converter for the JSFPanelGrid.
 */
public class JSFPanelGridTagConverter extends PrimefacesPanelGridTagConverter {

  public JSFPanelGridTagConverter(Element host, JSFPanelGridEncoder componentEncoder) {
    super(host, componentEncoder);
  }

  @Override
  protected void copyChildren(Element src, Element dest) {
    // The header goes into its own th list, so its returned index is dropped and td placement
    // still starts at 0. With a footer and 3 children, the footer takes td 0 and the children take
    // td 1, 2 and 3.
    int holderIndex = 0;
    NodeList header = dest.getElementsByTagName("th");
    copyFacet(header, "header", holderIndex);
    NodeList tdNodeList = dest.getElementsByTagName("td");
    holderIndex = copyFacet(tdNodeList, "footer", holderIndex);
    List<Node> nodesSkipFacets = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(src);
    for (Node childElement : nodesSkipFacets) {
      Element tdNode = (Element) tdNodeList.item(holderIndex++);
      ConvertPosition convertPosition = new ConvertPosition(tdNode, 0);
      addChild(childElement, convertPosition);
    }
  }

  /**
   * All descendants of every facet with this name, minus rows and columns, go into one holder at
   * positions 0, 1, 2 and so on. The index moves forward by one only when such a facet exists.
   */
  private int copyFacet(NodeList placeHolderList, String facetName, int holderIndex) {
    int index = holderIndex;
    List<Element> facets = PrimefacesTagConverterHelper.getChildrenFacetByName(
        getHostElement(), facetName);
    if (!facets.isEmpty()) {
      Node facetHolder = placeHolderList.item(index++);
      List<Node> descendants = new ArrayList<Node>();
      for (int i = 0; i < facets.size(); i++) {
        descendants.addAll(getAllDescendantsWithoutRowAndColumn(facets.get(i)));
      }

      for (int i = 0; i < descendants.size(); i++) {
        addChild(descendants.get(i), new ConvertPosition(facetHolder, i));
      }

      return index;
    }
    return index;
  }

  @Override
  protected void removeRedanduntCell(Element element, List<Node> children) {
    Element body = (Element) element.getElementsByTagName("tbody").item(0);
    NodeList convertedCells = body.getElementsByTagName("td");
    // Only tbody cells are counted. The loop walks backwards so that removing from the live
    // NodeList does not shift cells not yet visited. With 5 cells and 3 children, it removes cells
    // 4 and then 3.
    for (int i = convertedCells.getLength() - 1; i >= children.size(); i--) {
      Node redanduntCell = convertedCells.item(i);
      redanduntCell.getParentNode().removeChild(redanduntCell);
    }
  }

  @Override
  protected int getColumns() {
    // The constructor only accepts a JSFPanelGridEncoder, which creates a JSFPanelGrid. setColumns
    // ignores values of zero or less, so the result is at least 1.
    JSFPanelGrid panel = (JSFPanelGrid) getComponentEncoder().getComponent();
    return panel.getColumns();
  }

  @Override
  protected boolean isColumnAttSet(Element host) {
    // The default value in the component is always set.
    return true;
  }
}
