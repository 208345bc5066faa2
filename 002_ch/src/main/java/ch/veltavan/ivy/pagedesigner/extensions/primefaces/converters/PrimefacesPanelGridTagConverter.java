package ch.veltavan.ivy.pagedesigner.extensions.primefaces.converters;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.DOMQuery;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IComponentEncoder;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.column.PColumn;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid.PPanelGrid;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.panelGrid.PlaceHolderWidget;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.row.PRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.jst.pagedesigner.converter.ConvertPosition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The constructor fills the component with PlaceHolderWidget children and facet placeholders
 * before encoding. copyChildren later finds these placeholders in the rendered DOM and converts
 * the real host children into them.
 */
public class PrimefacesPanelGridTagConverter extends ContainerPrimefacesTagConverter {

  /**
   * A fresh random id per converter instance lets the header and footer placeholder divs be found
   * again in dest without clashing.
   */
  private final String fHeaderPlaceholderId = UUID.randomUUID().toString();

  private final String fFooterPlaceholderId = UUID.randomUUID().toString();
  private static final String PLACEHOLDER = "placeholder";
  private static final String GRID_CELL = "ui-panelgrid-cell";
  private static final String WIDGET_HEADER = "ui-widget-header";

  /* The panelgrid component have two modes: 1 - getColumns > 0 allow handling dynamic PRows & PColums components 
   * and vice versa 2 - getColumns == 0 allow handling static PRows & PColums components.
   */
  private final boolean fIsColumnAttrSet;

  private final List<Element> fHeaderFacets;
  private final List<Element> fFooterFacets;

  public PrimefacesPanelGridTagConverter(Element host, IComponentEncoder componentEncoder) {
    super(host, componentEncoder);
    // This must be set before the placeholder preparation below, which branches on it.
    fIsColumnAttrSet = isColumnAttSet(host);

    // Placeholders are added here, before rendering, because copyChildren depends on finding them
    // in the output.
    preparePlaceHoldersFacet(host);
    preparePlaceHoldersNotFacet(host);
    fHeaderFacets = PrimefacesTagConverterHelper.getChildrenFacetByName(host, "header");
    fFooterFacets = PrimefacesTagConverterHelper.getChildrenFacetByName(host, "footer");
  }

  protected boolean isColumnAttSet(Element host) {
    // NumberUtils.toInt gives 0 for a non-numeric value, so such a value, like zero or a negative
    // count, selects static mode.
    if (host.hasAttribute("columns") && NumberUtils.toInt(host.getAttribute("columns")) > 0) {
      return true;
    }
    return false;
  }

  private void preparePlaceHoldersFacet(Element host) {
    addPlaceHolderHeader(host);
    addPlaceHolderFooter(host);
  }

  private void addPlaceHolderHeader(Element host) {
    addPlaceHolderByType(host, "header", fHeaderPlaceholderId);
  }

  private void addPlaceHolderFooter(Element host) {
    addPlaceHolderByType(host, "footer", fFooterPlaceholderId);
  }

  private void addPlaceHolderByType(Element host, String facetName, String tagId) {
    List<Element> facets = PrimefacesTagConverterHelper.getChildrenFacetByName(host, facetName);
    // A panelGrid without this facet gets no facet entry, so nothing is rendered for it.
    if (!facets.isEmpty()) {
      // Dynamic mode uses one placeholder widget with the fixed random id. Static mode uses a
      // UIPanel of PRows whose cells carry per-cell ids.
      if (fIsColumnAttrSet) {
        addPlaceHolderWidgetIntoFacetMap(facetName, tagId);
      } else {
        addUIPanelContainerIntoFacetMap(facets, facetName);
      }
    }
  }

  /**
   * <pre>
   * {@code
   *  <h:panelGrid columns="1">
   *     <f:facet name="header">
   *        <p:inputText..../>
   *     </f:facet>
   *  </h:panelGrid>
   *  }
   *  </pre>
   */
  private void addPlaceHolderWidgetIntoFacetMap(String facetName, String tagId) {
    getFacetMap().put(facetName, new PlaceHolderWidget(tagId));
  }

  private void addUIPanelContainerIntoFacetMap(List<Element> facets, String facetName) {
    UIPanel container = prepareContainerForPRows(facets, facetName);
    ((Map) getFacetMap()).put(facetName, container);
  }

  /**
   * <pre>
   * {@code
   *  <h:panelGrid >
   *     <f:facet name="header">
   *        <p:row>
   *          <p:column>
   *             <h:outputLabel value="..." />
   *          </p:column>
   *       </p:row>
   *       <p:row>
   *          <p:column>
   *             <h:outputLabel value="..." />
   *          </p:column>
   *       </p:row>
   *     </f:facet>
   *  </h:panelGrid>
   *  }
   *  </pre>
   * 
   * convert to
   * 
   * <pre>
   * {@code
   *  <div class="ui-panelgrid-header ui-widget-header">
   *        <table role="presentation" cellpadding="0" cellspacing="0">
   *                 <tbody>
   *                 <tr class="ui-panelgrid-row">
   *                      <td class="ui-panelgrid-cell ui-widget-header"">
   *                            (((TODO))) place holder PLACEHOLDER 00
   *                       </td>
   *                       <td class="ui-panelgrid-cell ui-widget-header"">
   *                             (((TODO))) place holder PLACEHOLDER 01
   *                       </td>
   *                 </tr>
   *                 <tr class="ui-panelgrid-row">
   *                      <td class="ui-panelgrid-cell ui-widget-header"">
   *                            (((TODO))) place holder PLACEHOLDER 10
   *                       </td>
   *                       <td class="ui-panelgrid-cell ui-widget-header"">
   *                             (((TODO))) place holder PLACEHOLDER 11
   *                       </td>
   *                 </tr>
   *         </tbody>
   *    </table>
   *  </div>
   *  }
   *  </pre>
   */
  private UIPanel prepareContainerForPRows(List<Element> facets, String facetName) {
    UIPanel container = new UIPanel();
    // The facet name becomes the id prefix, so a header cell gets an id like "header0-1".
    // copyStaticFacetChildren looks them up with the same prefix.
    List<UIComponent> pRows = convertRowsInElementsToPRows(facets, facetName);
    container.getChildren().addAll(pRows);
    return container;
  }

  /**
   * @param elements
   * @param prefix prefix of the placeholder ids.<br />
   * In each cell, we set place holder (widget) with the value of prefix + rowIndex + "-" + columnIndex.
   */
  private List<UIComponent> convertRowsInElementsToPRows(List<Element> elements, String prefix) {
    List<UIComponent> pRows = new ArrayList<>();
    // Rows from all given containers are concatenated, so rowIndex runs on across them. Two
    // containers with two rows each give indexes 0 to 3.
    List<Element> rows = getAllChildNodeTypeRows(elements);
    for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
      PRow pRow = getPRowFromRowElement(rows.get(rowIndex), prefix, rowIndex);
      pRows.add(pRow);
    }
    return pRows;
  }

  private List<Element> getAllChildNodeTypeRows(List<Element> containers) {
    List<Element> rows = new ArrayList<>();
    for (Element container : containers) {
      rows.addAll(
              PrimefacesTagConverterHelper.getChildElements(container, "row"));
    }
    return rows;
  }

  private PRow getPRowFromRowElement(Element row, String prefix, int rowIndex) {
    PRow pRow = new PRow();
    setComponentAttributes(row, pRow);
    List<Element> columns = PrimefacesTagConverterHelper.getChildElements(row,
            "column");
    for (int colIndex = 0; colIndex < columns.size(); colIndex++) {
      PColumn pColumn = getPColumnFromColumnElement(columns.get(colIndex), prefix, rowIndex, colIndex);
      pRow.addChild(pColumn);
    }
    return pRow;
  }

  private PColumn getPColumnFromColumnElement(Element column, String prefix, int rowIndex, int colIndex) {
    PColumn pColumn = new PColumn();
    setComponentAttributes(column, pColumn);
    // Example: prefix "placeholder", row 1, column 2 gives id "placeholder1-2".
    // getPlaceholderWithId later matches it by the suffix "1-2".
    pColumn.addChild(new PlaceHolderWidget(prefix + rowIndex + "-" + colIndex));
    return pColumn;
  }

  /**
   * <pre>
   * {@code
   * <h:panelGrid columns="1">
   *   <p:commandButton value="action button" />
   * </h:panelGrid>
   * }
   * </pre>
   * convert to:
   * 
   * <pre>
   * {@code
   * 	<div class="ui-panel ui-widget ui-widget-content ui-corner-all" id="j_idt47_container">
   *     <div class="ui-panel-content ui-widget-content">
   *     <table role="presentation" cellpadding="0" cellspacing="0">
   *     <tbody>
   *     <tr class="ui-panelgrid-row">
   *     <td class="ui-panelgrid-cell">
   *     [((Widget Place holder("9485953f-5f8c-4573-bbf7-8968e8795a56")))]
   *     </td>
   *     </tr>
   *    </tbody>
   *  </table>
   *  </div>
   *    </div>
   *  }
   *  </pre>
   */
  private void preparePlaceHoldersNotFacet(Element host) {
    // Dynamic mode wins. Static body placeholders are created only when the component is a
    // PPanelGrid; otherwise none are added.
    if (fIsColumnAttrSet) {
      prepareDynamicPlaceHoders(host);
    } else if (getComponentEncoder().getComponent() instanceof PPanelGrid) {
      prepareStaticPlaceHolders(host);
    }
  }

  private void prepareDynamicPlaceHoders(Element host) {
    List<Node> nodesSkipFacets = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(host);
    // The child count is rounded up to whole rows so every rendered row is complete. The surplus
    // cells are removed again in removeRedanduntCell.
    int totalChildNodesSkipFacets = calculateTotalChildNodesSkipFacets(nodesSkipFacets, getColumns());
    for (int i = 0; i < totalChildNodesSkipFacets; i++) {
      getComponentEncoder().getComponent().getChildren().add(new PlaceHolderWidget());
    }
  }

  /**
   * Rounds the count up to the next multiple of the column count. Example: 5 children with 3
   * columns gives 5 % 3 = 2, so 5 + (3 - 2) = 6. A column count of 0 with children present throws
   * ArithmeticException.
   */
  private int calculateTotalChildNodesSkipFacets(List<Node> nodesSkipFacets, int totalPanelGridColumn) {
    int totalChildNodesSkipFacets = nodesSkipFacets.size();
    // Zero children skip the modulo and give zero placeholders.
    if (totalChildNodesSkipFacets > 0) {
      int remaining = totalChildNodesSkipFacets % totalPanelGridColumn;
      if (remaining != 0) {
        totalChildNodesSkipFacets = totalChildNodesSkipFacets + (totalPanelGridColumn - remaining);
      }
    }

    return totalChildNodesSkipFacets;
  }

  /**
   * when p:row & p:column don't have value should create placeholder widget
   * 
   * <pre>
   * {@code
   * <p:row>
   * 	<p:column>
   *    </p:column>
   * </p:row>
   * }
   * </pre>
   * 
   * convert to:
   * 
   * <pre>
   * {@code
   *  <tbody>
   *  <tr class="ui-panelgrid-row">
   *  <td class="ui-panelgrid-cell">
   *  [((Widget Place holder("ee183325-c778-4c25-b001-82918939d5f8-0")))]
   *  </td>
   *  </tr>
   *    </tbody>
   *  }
   *  </pre>
   */
  private void prepareStaticPlaceHolders(Element host) {
    // The host is the only container, so its direct p:row children become PRows whose cell ids
    // start with "placeholder".
    List<UIComponent> listPRows = convertRowsInElementsToPRows(Arrays.asList(host), PLACEHOLDER);
    getComponentEncoder().getComponent().getChildren().addAll(listPRows);
  }

  @Override
  protected void copyChildren(Element host, Element dest) {
    // This must branch on the same flag the constructor used, or the copy would look for
    // placeholders that were never rendered.
    if (fIsColumnAttrSet) {
      copyChildrenWithColumnAttribute(host, dest);
    } else {
      copyChildrenWithoutColumnAttribute(host, dest);
    }
  }

  /**
   * <pre>
   * {@code
   * <h:panelGrid>
   *   <f:facet name="header">
   *              				<p:inputText id="info" required="#{true}"
   *              					requiredMessage="Info of content is required.">
   *              				</p:inputText>
   *             </f:facet>
   *             <h:outputLabel value="A sample end-user" />
   *             <p:inputText id="lastName" value="#{editUserMBean.user.lastName}" />
   *             <div class="center-content section">
   *              	<h:panelGrid columns="1">
   *              		<p:row>
   *              			<p:column>
   *              				<h:outputLabel value="A sample end-user" />
   *              			</p:column>
   *              		</p:row>
   *              		<p:row>
   *              			<p:column>
   *              				<p:inputText id="firstName" value="#{editUserMBean.user.firstName}"
   *              					required="#{true}" requiredMessage="First name of end-user is required.">
   *              				</p:inputText>
   *              			</p:column>
   *              		</p:row>
   *              		<p:row>
   *              			<p:column>
   *              				<p:inputText id="lastName" value="#{editUserMBean.user.lastName}"
   *              					required="#{true}" requiredMessage="Last name of end-user is required.">
   *              				</p:inputText>
   *              			</p:column>
   *              		</p:row>
   *              		<p:row>
   *              			<p:column>
   *              				<h:outputLabel value="All content below will be visible when expand" />
   *              			</p:column>
   *              		</p:row>
   *              		<p:row>
   *              			<p:column>
   *              				<h:outputLabel value="Password" />
   *              			</p:column>
   *              		</p:row>
   *              		<p:row>
   *              			<p:column>
   *              				<p:inputText type="password" id="password" value="#{editUserMBean.user.password}"
   *              					required="true" requiredMessage="Password is required.">
   *              					<f:validateRegex pattern="(?=.*\d)(?=.*[a-z])(?=.*[A-Z]).{8,}" />
   *              				</p:inputText>
   *              				<div class="validation-msg">
   *              					<p:message for="password" id="passwordMsg" />
   *              				</div>
   *              			</p:column>
   *              		</p:row>
   *              	</h:panelGrid>
   *              </div>
   *              <f:facet name="footer">
   *              				<p:inputText id="info" required="#{true}"
   *              					requiredMessage="Info of content is required.">
   *              				</p:inputText>
   *             </f:facet>
   * </h:panelGrid>
   * }
   * </pre>
   * 
   * convert to:
   * 
   * <pre>
   * {@code
   * <div class="ui-panelgrid ui-widget" id="formUser:j_idt7">
   *      <div class="ui-panelgrid-header ui-widget-header">
   *         table role="presentation" cellpadding="0" cellspacing="0">
   *                  <tbody>
   *                       <tr class="ui-panelgrid-row">
   *                             <td class="ui-panelgrid-cell ui-widget-header">
   *                                      [((Widget Block - placeholder)))]
   *                                 </td>
   *                       </tr>
   *                 </tbody>
   *         </table>
   *     </div>
   *
   *     <table role="presentation" cellpadding="0" cellspacing="0">
   *                <tbody>
   *               <tr class="ui-panelgrid-row">
   *                    <td class="ui-panelgrid-cell">
   *                           [((Widget Text - jsf_outputlabel)))]
   *                  </td>
   *                </tr>
   *            <tr class="ui-panelgrid-row">
   *                  <td class="ui-panelgrid-cell">
   *                       [((Widget Input - jsf_inputtext)))]
   *                   </td>
   *            </tr>
   *             <tr class="ui-panelgrid-row">
   *                <td class="ui-panelgrid-cell">
   *                      [((Widget Div - jsf_container_html_div)))]
   *                            <tbody>
   *                            <tr class="ui-panelgrid-row">
   *                                  <td class="ui-panelgrid-cell">
   *                                       [((Widget Text - jsf_outputlabel)))]
   *                                 </td>
   *                            </tr>
   *                            <tr class="ui-panelgrid-row">
   *                                   <td class="ui-panelgrid-cell">
   *                                           [((Widget Input - jsf_inputtext)))]
   *                                  </td>
   *                             </tr>
   *                           <tr class="ui-panelgrid-row">
   *                                   <td class="ui-panelgrid-cell">
   *                                          [((Widget Input - jsf_inputtext)))]
   *                                   </td>
   *                           </tr>
   *                           <tr class="ui-panelgrid-row">
   *                                   <td class="ui-panelgrid-cell">
   *                                      [((Widget Text - jsf_outputlabel)))]
   *                                   </td>
   *                           </tr>
   *                           <tr class="ui-panelgrid-row">
   *                                  <td class="ui-panelgrid-cell">
   *                                     [((Widget Input - jsf_inputtext)))]
   *                               </td>
   *                            </tr>
   *                            </tbody>
   *                    </table>
   *             </div>
   *            </td>
   *         </tr >
   *      </tbody>
   *    </table>
   *
   * 	  <div class="ui-panelgrid-footer ui-widget-header">
   *         <table role="presentation" cellpadding="0" cellspacing="0">
   *               <tbody>
   *                    <tr class="ui-panelgrid-row">
   *                         <td class="ui-panelgrid-cell ui-widget-header">
   *                               [((Widget Block - placeholder)))]
   *                         </td>
   *                    </tr>
   *               </tbody>
   *          </table>
   *     </div>
   *  </div>
   *  }
   *  </pre>
   */
  private void copyChildrenWithoutColumnAttribute(Element host, Element dest) {
    // Header and footer use their own prefixes. getAllPlacehoders filters by prefix, which keeps
    // "header0-0" apart from "placeholder0-0" even though the suffix lookup matches both.
    copyStaticFacetChildren(host, dest, "header");
    copyStaticFacetChildren(host, dest, "footer");
    List<Element> rows = PrimefacesTagConverterHelper.getChildElements(host,
            "row");
    // In static mode only the host's direct p:row children are copied into the body.
    copyStaticChildren(dest, rows, PLACEHOLDER);
  }

  /**
   * <pre>
   * {@code
   * <h:panelGrid columns="3">
   *   <f:facet name="header">
   *   	<h:outputLabel value="header" />
   *   </f:facet>
   *   <!-- comment -->
   *   <p:commandButton value="action"/>
   *   <h:outputLabel value="label" />
   *   <f:facet name="footer">
   *   	<p:commandButton value="action" />
   *   </f:facet>
   *   <f:facet name="header">
   *   	<h:outputLabel value="header" />
   *   </f:facet>
   * </h:panelGrid>
   * }
   * </pre>
   * 
   * copy to:
   * 
   * <pre>
   * {@code
   * <div class="ui-panelgrid ui-widget" id="j_idt27">
   * <div class="ui-panelgrid-header ui-widget-header">
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * <tr class="ui-panelgrid-row">
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * </tr>
   * </tbody>
   * </table>
   * </div>
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * <tr class="ui-panelgrid-row">
   * <td class="ui-panelgrid-cell">
   * [((Widget Button - jsf_commandbutton)))]
   * </td>
   * <td class="ui-panelgrid-cell">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell">
   * [((Widget Button - jsf_commandbutton)))]
   * </td>
   * </tr>
   * </tbody>
   * </table>
   * <div class="ui-panelgrid-footer ui-widget-header">
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * <tr class="ui-panelgrid-row">
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * </tr>
   * </tbody>
   * </table>
   * </div>
   * </div>
   * }
   * </pre>
   */
  private void copyChildrenWithColumnAttribute(Element host, Element dest) {
    // Facet content is placed before the body cells are filled.
    copyChildrenForFacetNodes(dest);
    copyChildrenForNotFacetNodes(host, dest);
  }

  /**
   * <pre>
   * {@code
   * <h:panelGrid columns="3">
   * <f:facet name="header">
   * <p:row>
   * <p:column>
   * <h:outputLabel value="header" />
   * </p:column>
   * <p:column>
   * <h:outputLabel value="header" />
   * </p:column>
   * </p:row>
   * </f:facet>
   * <f:facet name="footer">
   * <h:outputLabel value="footer" />
   * <h:outputLabel value="footer" />
   * <f:facet name="header">
   * <h:outputLabel value="header" />
   * </f:facet>
   * </f:facet>
   * </h:panelGrid>
   * }
   * </pre>
   * 
   * convert to:
   * 
   * <pre>
   * <div class="ui-panelgrid ui-widget" id="j_idt5">
   * <div class="ui-panelgrid-header ui-widget-header">
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * <tr class="ui-panelgrid-row">
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget Text - jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">(((TODO))) place holder absourd cell
   * [((Widget Placeholder - placeholder)))]
   * </td>
   * </tr>
   * </tbody>
   * </table>
   * </div>
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * </tbody>
   * </table>
   * <div class="ui-panelgrid-footer ui-widget-header">
   * <div class="ui-panelgrid-footer ui-widget-header">
   * <table role="presentation" cellpadding="0" cellspacing="0">
   * <tbody>
   * <tr class="ui-panelgrid-row">
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">
   * [((Widget jsf_outputlabel)))]
   * </td>
   * <td class="ui-panelgrid-cell ui-widget-header">(((TODO))) place holder absourd cell
   * [((Widget jsf_outputlabel)))]
   * </td>
   * </tr>
   * </tbody>
   * </table>
   * </div>
   * </div>
   * </div>
   * </pre>
   */
  private void copyChildrenForFacetNodes(Element dest) {
    // Each facet is located by its random placeholder id. When that placeholder was not rendered,
    // nothing is copied for that facet.
    copyChildrenForFacetContainer(dest, fHeaderFacets, fHeaderPlaceholderId);
    copyChildrenForFacetContainer(dest, fFooterFacets, fFooterPlaceholderId);
  }

  private void copyChildrenForFacetContainer(Element dest, List<Element> facets, String facetPlaceHolderId) {
    // The placeholder div is removed and its parent becomes the target, so facet content takes the
    // placeholder's place.
    Element facetContainer = prepareFacetsContainer(dest, facetPlaceHolderId);
    if (facetContainer != null) {
      // One running index across all facets of this name keeps their content in document order
      // within the same container.
      int index = 0;
      for (Element facet : facets) {
        if (isContainPRowInFacet(facet)) {
          // Rows and columns are flattened so that only their contents are copied. Whitespace-only
          // text is dropped.
          List<Node> descendants = new ArrayList<>(getAllDescendantsWithoutRowAndColumn(facet));
          for (Node childNode : descendants) {
            addChild(childNode, new ConvertPosition(facetContainer, index++));
          }
        } else {
          // A facet without a p:row is converted whole, as a single child.
          addChild(facet, new ConvertPosition(facetContainer, index++));
        }
      }
    }
  }

  private void copyChildrenForNotFacetNodes(Element host, Element dest) {
    List<Node> nodesWithoutFacets = PrimefacesTagConverterHelper.getChildNodesWithoutFacet(host);
    copyDynamicChildren(dest, nodesWithoutFacets);
  }

  private boolean isContainPRowInFacet(Element facet) {
    // Only direct children are checked. A p:row nested deeper does not count.
    for (Node childNode = facet.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
      if (PrimefacesHelper.isPRow(childNode)) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected Element doConvertRefresh() {
    Element convertedElement = super.doConvertRefresh();
    // Trimming applies only in dynamic mode, where the cells were padded to whole rows.
    if (!isHostElementInvalid() && fIsColumnAttrSet) {
      List<Node> nodesSkipFacets = PrimefacesTagConverterHelper
              .getChildNodesWithoutFacet(getHostElement());
      if (nodesSkipFacets.size() > 0) {
        removeRedanduntCell(convertedElement, nodesSkipFacets);
      }
    }

    return convertedElement;
  }

  /**
   * Removes the converted cells beyond the number of non-facet child nodes.
   * 
   * @param element
   * @param nodesSkipFacets
   */
  protected void removeRedanduntCell(Element element, List<Node> nodesSkipFacets) {
    // Cells from index nodesSkipFacets.size() onward are detached. For 5 children padded to 6
    // cells, the sixth cell goes.
    List<Element> convertedCells = DOMQuery.getElementsHasClass(element, GRID_CELL, WIDGET_HEADER);
    for (int i = nodesSkipFacets.size(); i < convertedCells.size(); i++) {
      Node redanduntTd = convertedCells.get(i);
      redanduntTd.getParentNode().removeChild(redanduntTd);
    }
  }

  protected int getColumns() {
    // This cast assumes the encoder's component is a PPanelGrid; any other type throws
    // ClassCastException.
    PPanelGrid panelGrid = (PPanelGrid) getComponentEncoder().getComponent();
    return panelGrid.getColumns();
  }

  private Element prepareFacetsContainer(Element dest, String facetPlaceholderId) {
    // Returns null when no div with the placeholder id was rendered into dest.
    Element facetPlaceholder = PrimefacesTagConverterHelper.getElementById(dest, facetPlaceholderId, "div");
    if (facetPlaceholder != null) {
      Element facetContainer = (Element) facetPlaceholder.getParentNode();
      facetContainer.removeChild(facetPlaceholder);
      return facetContainer;
    }
    return null;
  }

  /**
   * <pre>
   * {@code
   * <f:facet name="header">
   *   <f:facet name="header">
   *     <h:outputLabel value="label header" />
   *   </f:facet>
   *   <p:commandButton value="action view" />
   * </f:facet>
   * }
   * </pre>
   * Collects the children of the parent, replacing p:row and p:column elements by their content.
   */
  protected List<Node> getAllDescendantsWithoutRowAndColumn(Element parent) {
    // p:row children are replaced by their flattened column contents. Whitespace-only text nodes
    // are dropped at every level.
    List<Node> descendants = new ArrayList<>();
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (PrimefacesHelper.isPRow(child)) {
        descendants.addAll(getDescendantsOfRowsToCopy(child));
      } else {
        addItemIntoDescendantList(descendants, child);
      }
    }
    return descendants;
  }

  private void copyStaticFacetChildren(Element host, Element dest, String facetName) {
    List<Element> facets = PrimefacesTagConverterHelper.getChildrenFacetByName(host, facetName);
    if (!facets.isEmpty()) {
      // Only the facets' p:row children are copied. Other content in the facets is not.
      List<Element> facetChildren = getAllChildNodeTypeRows(facets);
      copyStaticChildren(dest, facetChildren, facetName);
    }
  }

  private void copyDynamicChildren(Element dest, List<Node> nodesSkipFacets) {
    // Children fill cells by position: the n-th non-facet child goes into the n-th cell. This
    // needs at least as many cells as children, which the padding in prepareDynamicPlaceHoders
    // provides.
    List<Element> convertedCells = DOMQuery.getElementsHasClass(dest, GRID_CELL, WIDGET_HEADER);
    int index = 0;
    for (Node childElement : nodesSkipFacets) {
      Element gridCell = convertedCells.get(index++);
      // A p:row fills a single cell with all of its column contents, in order.
      if (PrimefacesHelper.isPRow(childElement)) { // row inside

        List<Node> allRowDescendants = getDescendantsOfRowsToCopy(childElement);
        for (int i = 0; i < allRowDescendants.size(); i++) {
          ConvertPosition convertPosition = new ConvertPosition(gridCell, i);
          addChild(allRowDescendants.get(i), convertPosition);
        }
      } else {
        ConvertPosition convertPosition = new ConvertPosition(gridCell, 0);
        addChild(childElement, convertPosition);
      }
    }
  }
  
  private List<Node> getDescendantsOfRowsToCopy(Node childElement) {
    List<Node> descendants = new ArrayList<>();
    // Direct non-column children of the row are kept as well as the column contents.
    NodeList rowChildren = childElement.getChildNodes();
    for (int i = 0; i < rowChildren.getLength(); i++) {
      Node rowChild = rowChildren.item(i);
      if (PrimefacesHelper.isPColumn(rowChild)) { // column inside
        NodeList colChildren = rowChild.getChildNodes();
        for (int j = 0; j < colChildren.getLength(); j++) {
          Node colChild = colChildren.item(j);
          addItemIntoDescendantList(descendants, colChild);
        }
      } else {
        addItemIntoDescendantList(descendants, rowChild);
      }
    }
    return descendants;
  }

  private void copyStaticChildren(Element dest, List<Element> rows, String prefix) {
    // Placeholders are collected once, by id prefix, over the whole dest subtree in document
    // order.
    List<Element> placeholders = getAllPlacehoders(dest, prefix);
    for (int i = 0; i < rows.size(); i++) {
      Node node = rows.get(i);
      List<Element> columns = PrimefacesTagConverterHelper.getChildElements(node,
              "column"); //Children in primefaces row tag are only column tag
      for (int j = 0; j < columns.size(); j++) {
        // The lookup uses the "row-column" suffix; for example i=1, j=0 matches "placeholder1-0".
        // Without a matching placeholder, that column is not copied.
        Element holder = getPlaceholderWithId(placeholders, i + "-" + j);
        if (holder != null) {
          // The holder is detached before converting, so the cell ends up holding only the
          // column's content.
          Node cell = holder.getParentNode();
          cell.removeChild(holder);
          Element col = columns.get(j);
          convertCellChildren(cell, col);
        }
      }
    }
  }

  private void convertCellChildren(Node cell, Element col) {
    NodeList childNodes = col.getChildNodes();
    // Every child node, whitespace text included, is converted at its own index k.
    for (int k = 0; k < childNodes.getLength(); k++) {
      ConvertPosition convertPosition = new ConvertPosition(cell, k);
      addChild(childNodes.item(k), convertPosition);
    }
  }

  private List<Element> getAllPlacehoders(Element dest, String prefix) {
    List<Element> results = new ArrayList<>();
    NodeList children = dest.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child instanceof Element) {
        Element ele = (Element) child;
        String eleId = ele.getAttribute("id");
        if (eleId != null && eleId.startsWith(prefix)) {
          results.add(ele);
        }
        // The recursion descends into every element, matching or not, so nested placeholders are
        // found too.
        results.addAll(getAllPlacehoders(ele, prefix));
      }
    }
    return results;
  }

  private Element getPlaceholderWithId(List<Element> placeholders, String id) {
    for (Element element : placeholders) {
      String eleId = element.getAttribute("id");
      // The first element in list order whose id ends with the suffix wins.
      if (eleId != null && eleId.endsWith(id)) {
        return element;
      }
    }
    return null;
  }

  private Map<String, UIComponent> getFacetMap() {
    // Entries put into this map become the component's facets, which decides which facet areas the
    // encoder renders.
    return getComponentEncoder().getComponent().getFacets();
  }

  /*
   * DON'T CONVERT THE WHITESPACE OR NEW CHARACTERS Lead to many duplicates on component creation
   */
  private void addItemIntoDescendantList(List<Node> descendants, Node childNode) {
    // Non-text nodes are always kept. Text nodes are kept only when they hold non-blank content,
    // so indentation and newlines are dropped.
    if (childNode.getNodeType() != Node.TEXT_NODE ||
            (childNode.getNodeType() == Node.TEXT_NODE && !StringUtils.isBlank(childNode.getTextContent()))) {
      descendants.add(childNode);
    }
  }
}
