/*
 * Renders a PrimeFaces dataTable in the designer in two stages. First the DataTable component is
 * configured with placeholder columns and widgets. Then the rendered table is filled with the
 * host's real facets and column content. The constructor reserves random ids for the table header
 * and footer and switches off interactive table features. It also records facet elements and
 * replaces the component's columns. After rendering, copyChildren finds each placeholder div by
 * id, removes it and copies the matching facets into its parent. It then fills the empty-message
 * cell and copies non-facet column children into body cells.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.constant.IPrimefacesConstants;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.DOMQuery;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable.EmptyColumn;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.dataTable.PlaceHolderColumn;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.facet.PlaceHolderFacet;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid.PlaceHolderWidget;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrimefacesDataTableTagConverter extends ContainerPrimefacesTagConverter
{

  /**
   * Random ids that link a PlaceHolderWidget set on the component to the rendered div that
   * prepareFacetsContainer later looks up.
   */
  private final String fHeaderPlaceholderId;
  private final String fFooterPlaceholderId;
  /**
   * Collected once in the constructor from the host's direct facets and reused by copyChildren.
   */
  private List<Element> fHeaderFacetsInDataTable;
  private List<Element> fFooterFacetsInDataTable;
  private List<Element> fEmptyFacetsInDataTable;
  /**
   * Maps each per-column header or footer placeholder id to that column's facet elements. HashMap
   * iteration order is unspecified, but each entry targets its own div.
   */
  private final Map<String, List<Element>> fColumnFacetMap = new HashMap<>();

  public PrimefacesDataTableTagConverter(Element host, IComponentEncoder componentEncoder)
  {
    super(host, componentEncoder);
    // The ids must exist before handleFacetInDataTable, which passes them into the
    // PlaceHolderWidgets.
    this.fHeaderPlaceholderId = issuePlaceholderId();
    this.fFooterPlaceholderId = issuePlaceholderId();

    // The super constructor has already copied host attributes onto the component, so these
    // defaults override any host value for the same properties.
    initDefaultSettings();

    initFacets();
    // The component renders from this list: one column per p:column child, or a single empty
    // column when there are none.
    List<UIColumn> placeHolderColumns = generatePlaceHolderColumn(host);
    getDataTable().setColumns(placeHolderColumns);
  }

  private DataTable getDataTable()
  {
    return (DataTable) getComponentEncoder().getComponent();
  }

  /**
   * Disables lazy loading, pagination, scrolling, sticky headers, frozen rows, row editing,
   * dragging and live resizing. With these off, the component renders as a plain table.
   */
  private void initDefaultSettings()
  {
    DataTable dataTable = getDataTable();
    dataTable.setLazy(false);
    dataTable.setPaginator(false);
    dataTable.setScrollable(false);
    dataTable.setResizableColumns(false);
    dataTable.setStickyHeader(false);
    dataTable.setFrozenRows(0);
    dataTable.setLiveScroll(false);
    dataTable.setEditingRow(false);
    dataTable.setExpandedRow(false);
    dataTable.setDraggableColumns(false);
    dataTable.setLiveResize(false);
    dataTable.setDraggableRows(false);
    dataTable.setEditable(false);

    dataTable.setRowIndexVar(null);
  }

  private void initFacets()
  {
    handleFacetInDataTable(getHostElement());
  }

  /**
   * Header and footer widgets are set only when the host has such facets, so no placeholder div is
   * rendered otherwise. The emptyMessage facet gets no placeholder and is found later by CSS
   * class.
   */
  private void handleFacetInDataTable(Element hostElement)
  {
    DataTable dataTable = getDataTable();
    fHeaderFacetsInDataTable = PrimefacesTagConverterHelper.getChildrenFacetByName(hostElement,
            IPrimefacesConstants.FACET_HEADER);
    fFooterFacetsInDataTable = PrimefacesTagConverterHelper.getChildrenFacetByName(hostElement,
            IPrimefacesConstants.FACET_FOOTER);
    fEmptyFacetsInDataTable = PrimefacesTagConverterHelper.getChildrenFacetByName(hostElement,
            IPrimefacesConstants.FACET_EMPTY_MESSAGE);
    if (CollectionUtils.isNotEmpty(fHeaderFacetsInDataTable))
    {
      dataTable.setHeader(new PlaceHolderWidget(this.fHeaderPlaceholderId));
    }
    if (CollectionUtils.isNotEmpty(fFooterFacetsInDataTable))
    {
      dataTable.setFooter(new PlaceHolderWidget(this.fFooterPlaceholderId));
    }
  }

  /**
   * Each p:column child becomes a PlaceHolderColumn carrying that child's attributes. Every header
   * or footer facet group gets its own id, so two columns with headers give two map entries.
   */
  private List<UIColumn> generatePlaceHolderColumn(Element host)
  {
    List<UIColumn> columns = new ArrayList<>();
    List<Element> columnElementList = PrimefacesTagConverterHelper.getChildElements(host, IPrimefacesConstants.TAG_COLUMN);
    if (CollectionUtils.isNotEmpty(columnElementList))
    {
      for (Element columnElement : columnElementList)
      {
        PlaceHolderColumn column = new PlaceHolderColumn();
        new ComponentAttributesSetter(columnElement, column).process();
        List<Element> headerFacetElements = PrimefacesTagConverterHelper.getChildrenFacetByName(columnElement,
                IPrimefacesConstants.FACET_HEADER);
        if (CollectionUtils.isNotEmpty(headerFacetElements))
        {
          // Add a place holder for each column
          String headerPlaceholderId = issuePlaceholderId();
          this.fColumnFacetMap.put(headerPlaceholderId, headerFacetElements);
          column.setFacetHeader(new PlaceHolderFacet(headerPlaceholderId));
        }
        List<Element> footerFacetElements = PrimefacesTagConverterHelper.getChildrenFacetByName(columnElement,
                IPrimefacesConstants.FACET_FOOTER);
        if (CollectionUtils.isNotEmpty(footerFacetElements))
        {
          // Add a place holder for each column
          String footerPlaceholderId = issuePlaceholderId();
          this.fColumnFacetMap.put(footerPlaceholderId, footerFacetElements);

          column.setFacetFooter(new PlaceHolderFacet(footerPlaceholderId));
        }
        columns.add(column);
      }
      return columns;
    }
    // Without column children, one EmptyColumn is returned so the table still renders a column.
    Column column = new EmptyColumn();
    columns.add(column);
    return columns;
  }

  /**
   * Each call returns a new random UUID string, used as the id of a placeholder div.
   */
  private String issuePlaceholderId()
  {
    return UUID.randomUUID().toString();
  }

  /**
   * Replaces the parent's child copy completely. Host facets go into their placeholders and column
   * content into body cells. Host children that are neither facets nor p:column elements are not
   * copied.
   */
  @Override
  protected void copyChildren(Element src, Element dest)
  {
    copyHeaderFacetInDataTables(dest);

    copyFooterFacetsInDataTable(dest);

    copyEmptyFacetsInDataTable(dest);

    copyFacetInColumns(dest);

    copyColumnElementChild(src, dest);
  }

  private void copyFacetInColumns(Element dest)
  {
    this.fColumnFacetMap.forEach((placeholderId, facetElements) ->
    {
      Element generatedFacetElement = prepareFacetsContainer(dest, placeholderId);
      if (generatedFacetElement != null)
      {
        copyFacets(facetElements, generatedFacetElement);
      }
    });
  }

  private void copyFooterFacetsInDataTable(Element dest)
  {
    // Returns null when no footer placeholder was rendered, which is always the case when the host
    // had no footer facets.
    Element footer = prepareFacetsContainer(dest, this.fFooterPlaceholderId);
    if (footer != null)
    {
      copyFacets(this.fFooterFacetsInDataTable, footer);
    }
  }

  private void copyHeaderFacetInDataTables(Element dest)
  {
    Element header = prepareFacetsContainer(dest, this.fHeaderPlaceholderId);
    if (header != null)
    {
      copyFacets(this.fHeaderFacetsInDataTable, header);
    }
  }

  private void copyEmptyFacetsInDataTable(Element dest)
  {
    // The empty-message row is found by its PrimeFaces CSS class. Its first td is emptied and
    // receives the emptyMessage facets. Without such facets, the rendered default message stays.
    Element trEmptyMessage = DOMQuery.getFirstElementHasClass(dest, "ui-datatable-empty-message");
    if (trEmptyMessage != null)
    {
      NodeList tdElements = trEmptyMessage.getElementsByTagName("td");
      if (tdElements.getLength() > 0)
      {
        Element tdElement = (Element) tdElements.item(0);
        if (!this.fEmptyFacetsInDataTable.isEmpty())
        {
          while (tdElement.getFirstChild() != null)
          {
            tdElement.removeChild(tdElement.getFirstChild());
          }
          copyFacets(this.fEmptyFacetsInDataTable, tdElement);
        }
      }
    }
  }

  /**
   * Finds the div whose id is the placeholder id, detaches it and returns its former parent as the
   * target for facets. The parent's other children stay.
   */
  private Element prepareFacetsContainer(Element dest, String facetPlaceholderId)
  {
    Element facetPlaceholder = PrimefacesTagConverterHelper.getElementById(dest, facetPlaceholderId, "div");
    if (facetPlaceholder != null)
    {
      Element facetContainer = (Element) facetPlaceholder.getParentNode();
      facetContainer.removeChild(facetPlaceholder);
      return facetContainer;
    }
    return null;
  }

  private void copyColumnElementChild(Element src, Element dest)
  {
    // With zero rows there is no data row to take column content, so nothing is copied.
    if (getDataTable().getRowCount() == 0)
    {
      return;
    }
    List<Node> tdElementInsideBody = PrimefacesTagConverterHelper.getTdElementInsideTbody(dest);
    if (tdElementInsideBody.isEmpty())
    {
      return;
    }
    int index = 0;
    // Matches the nth p:column to the nth td found in tbody, so with two columns only tds 0 and 1
    // are used. That means only the first row's cells receive content.
    List<Element> columnElementList = PrimefacesTagConverterHelper.getChildElements(src, IPrimefacesConstants.TAG_COLUMN);
    if (CollectionUtils.isNotEmpty(columnElementList))
    {
      for (Element columnElement : columnElementList)
      {
        List<Element> elementsWithoutFacet = getElementsWithoutFacetInColumn(columnElement);
        for (int i = 0; i < elementsWithoutFacet.size(); i++)
        {
          Node nodeInColumn = elementsWithoutFacet.get(i);
          Element tdNode = (Element) tdElementInsideBody.get(index);
          // Each column's non-facet children are placed at positions 0, 1, ... inside its td.
          ConvertPosition convertPosition = new ConvertPosition(tdNode, i);
          addChild(nodeInColumn, convertPosition);
        }
        // Advances once per column even when the column has no non-facet children, keeping columns
        // aligned with cells.
        index++;
      }
    }
  }

  /**
   * Keeps element children only, so text directly inside a column is not copied. Facets are
   * excluded because they go through placeholders instead.
   */
  private List<Element> getElementsWithoutFacetInColumn(Element columnElement)
  {
    List<Element> elementInColumn = DOMUtil.getElementChildren(columnElement);
    return elementInColumn.stream().filter((element) -> !PrimefacesTagConverterHelper.isJSFFacet(element))
            .collect(Collectors.toList());
  }

}
