/*
 * Builds a JSF tabView whose child tabs come from its DOM element instead of the component tree.
 * getChildren lazily turns each tab child element into a PTab, applying the element's attributes
 * and any title facet. Dynamic loading, var iteration and content-load requests are switched off,
 * so every tab is encoded at once.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesTagConverterHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.utils.ComponentAttributesSetter;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.NotEmpty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.TabView;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * TabView is always rendered as non-dynamic.
 */
@NotEmpty(acceptOnly = @ElementNode(namespaces = "http://primefaces.org/ui", name = "tab"))
public class PTabView extends TabView implements IContentEditableComponent, IRequiredElementComponent {
  /**
   * Prefix for the per-tab facet placeholder class, e.g. "facet-title-2" for tab 2.
   */
  private static final String FACET_PLACEHOLDER_PREFIX = "facet-title-";

  private String fClientId = UUID.randomUUID().toString();
  /**
   * Built on the first getChildren call and cached after that, so later changes to the element are
   * not picked up.
   */
  private List<UIComponent> fChildren;
  private Element fElement;

  @Override
  public String getClientId(FacesContext context) {
    return fClientId;
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    fClientId = id;
  }

  @Override
  public boolean isContentEditable() {
    return true;
  }

  @Override
  public boolean isContentLoadRequest(FacesContext context) {
    return false;
  }

  @Override
  public boolean isDynamic() {
    return false;
  }

  @Override
  public String getVar() {
    return null;
  }

  @Override
  public int getChildCount() {
    // Counts the children derived from the element, building the cache if it is not there yet.
    return getChildren().size();
  }

  @Override
  public List<UIComponent> getChildren() {
    if (fChildren == null) {
      fChildren = new ArrayList<>();
      // Requires setRequiredElement before this first call.
      NodeList childNodes = fElement.getChildNodes();
      for (int index = 0; index < childNodes.getLength(); index++) {
        Node node = childNodes.item(index);
        if (PrimefacesHelper.isTab(node)) {
          fChildren.add(createTabFromElement((Element) node));
        }
      }
    }
    return fChildren;
  }

  @Override
  public void setRequiredElement(Element element) {
    fElement = element;
  }

  private PTab createTabFromElement(Element element) {
    PTab tab = new PTab();
    // Read before the attribute setter runs, from the original element.
    List<Element> facets = PrimefacesTagConverterHelper.getChildrenFacetByName(element, "title");
    ComponentAttributesSetter setter = new ComponentAttributesSetter(element, tab);
    setter.process();
    // The element is attached so the tab's getTitle validation and isActiveTab can refer to it.
    tab.setRequiredElement(element);

    if (!facets.isEmpty()) {
      // A facet title is set after the attributes, so it replaces any title already stored.
      // Several facets are joined with no separator: "A" and "B" give "AB".
      tab.setTitle(facets.stream().map(Node::getTextContent).collect(Collectors.joining()));
    }
    return tab;
  }

  public static String getFacetPlaceholderClass(int tabIndex) {
    return FACET_PLACEHOLDER_PREFIX + tabIndex;
  }
}
