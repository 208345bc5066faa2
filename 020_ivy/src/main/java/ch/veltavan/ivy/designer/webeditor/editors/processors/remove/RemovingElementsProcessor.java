/*
 * Deletes every node selected in the graphical editor, then repairs the structure around each
 * removal. For each selected node it records the mapped parent and removes the node. When the
 * removal touched a tab (a facet removed straight from a tab, or a facet left holding only blank
 * text), it reconverts the parent of the tab element and selects that element. After the loop it
 * reconverts the recorded parents that are flexible containers and clears the selection. It then
 * selects the neighbouring tab chosen before anything was removed. Caret placement from the
 * superclass is skipped inside tab views.
 */
package ch.veltavan.ivy.designer.webeditor.editors.processors.remove;

import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;
import ch.veltavan.ivy.designer.webeditor.editors.ge.helper.TabViewHelper;
import ch.veltavan.ivy.designer.webeditor.editors.se.helpers.SEModelQuery;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RemovingElementsProcessor extends RemovingElementProcessor {

  public RemovingElementsProcessor(GEController geController) {
    super(geController);
  }

  @Override
  public void process() {
    removeSelectedElements();
  }

  private void removeSelectedElements() {
    List<Node> selectedNodesOnGE = getController().getSelectedNodes();
    List<Node> jsfParentOfSelectedNodes = new ArrayList<>();
    // The reselect target is chosen before the loop because it reads the siblings of the selected
    // tabs, which the removals below change.
    Node reselectNode = getReselectTab(selectedNodesOnGE);
    for (Node node : selectedNodesOnGE) {
      // Both lookups run before removeElement, while the node is still in its original place.
      Node deletingNode = getController().getModelManager().getJSFNodeByHtmlNode(node);
      Node jsfParentNode = getParentJSFNode(node);
      Node tabElement = null;
      jsfParentOfSelectedNodes.add(jsfParentNode);
      removeElement(node);
      // Two tab cases. A facet removed directly from a tab makes that tab the element to refresh.
      // A facet that now holds only blank text makes the facet's own parent the element to
      // refresh.
      if (isRemovingFacetFromTab(deletingNode, jsfParentNode)) {
        tabElement = jsfParentNode;
        getController().selectAndRevealElements(Arrays.asList(jsfParentNode));
      } else if (isEmptyFacet(jsfParentNode)) {
        tabElement = jsfParentNode.getParentNode();
      }
      if (tabElement != null) {
        reconvertMappedNodeOnGE(tabElement.getParentNode());
        getController().selectAndRevealElements(Arrays.asList(tabElement));
      }
    }
    // Flexible containers are reconverted once, after all removals, rather than once per removed
    // node.
    reconvertMappedFlexibleContainersOnGE(jsfParentOfSelectedNodes);
    getController().clearSelection();
    if (reselectNode != null) {
      getController().selectAndRevealElements(Arrays.asList(reselectNode));
    }
  }

  /**
   * A facet with no children, or with only blank text children, counts as empty. Any node that is
   * not a facet is never empty.
   */
  private boolean isEmptyFacet(Node jsfParentNode) {
    if (PrimefacesTagConverterHelper.isJSFFacet(jsfParentNode)) {
      Node child = jsfParentNode.getFirstChild();
      while (child != null) {
        if (!DOMHelper.isBlankText(child)) {
          return false;
        }
        child = child.getNextSibling();
      }
      return true;
    }
    return false;
  }

  private boolean isRemovingFacetFromTab(Node deletingNode, Node jsfParentNode) {
      if (PrimefacesTagConverterHelper.isJSFFacet(deletingNode)) {
        if (PrimefacesHelper.isTab(jsfParentNode)) {
          return true;
        }
      }
    return false;
  }

  /**
   * The last selected tab in the list wins. Its next sibling is preferred, and its previous
   * sibling is used only when the tab is the last child.
   */
  private Node getReselectTab(List<Node> selectedNodesOnGE) {
    Node reselectNode = null;
    for (Node node : selectedNodesOnGE) {
      if (node instanceof Element && TabViewHelper.isTabElement((Element) node)) {
        Node nextSibling = node.getNextSibling();
        Node previousSibling = node.getPreviousSibling();
        if (node.getNextSibling() == null) {
          reselectNode = getController().getModelManager().getJSFNodeByHtmlNode(previousSibling);
        } else {
          reselectNode = getController().getModelManager().getJSFNodeByHtmlNode(nextSibling);
        }
      }
    }
    return reselectNode;
  }

  /**
   * Keeps only the recorded parents that are flexible containers, narrows them with
   * DOMHelper.filterParentNodes, and reconverts each one that remains.
   */
  private void reconvertMappedFlexibleContainersOnGE(List<Node> jsfNodes) {
    List<Node> flexibleContainers =
            jsfNodes.stream()
                    .filter(node -> SEModelQuery.isFlexibleContainer(node))
                    .collect(Collectors.toList());
    List<Node> filterJsfParentNodes = DOMHelper.filterParentNodes(flexibleContainers);
    for (Node jsfParentNode : filterJsfParentNodes) {
      reconvertMappedNodeOnGE(jsfParentNode);
    }
  }

  @Override
  protected void setCaretPosition(Node parentNode, int position) {
      // Non-Element parents and parents outside a tab view fall through to the superclass; inside
      // a tab view the caret is left where it is.
      if (!(parentNode instanceof Element) || !TabViewHelper.isInsideTabView((Element) parentNode)) {
          super.setCaretPosition(parentNode, position);
    }
  }

}
