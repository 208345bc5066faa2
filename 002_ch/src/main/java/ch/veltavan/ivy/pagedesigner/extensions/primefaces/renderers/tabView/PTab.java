/*
 * Models one PrimeFaces tab that is backed by its DOM element. The element is set through
 * setRequiredElement, and the title, the active state and the annotation's parent check all depend
 * on it. getTitle validates the stored title against that element, and isActiveTab counts the tab
 * siblings under the parent tabView to compare against its activeIndex. The static
 * shouldActiveTabWithIndex rule is shared with PTabViewRenderer, so headers and content agree on
 * which tab falls back to active.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import ch.veltavan.ivy.pagedesigner.extensions.primefaces.helper.PrimefacesHelper;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IContentEditableComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.IRequiredElementComponent;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.AttributeValidator;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.ValidationLevel;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.ElementNode;
import ch.veltavan.ivy.pagedesigner.extensions.primefaces.validation.annotations.RequiredParent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.Tab;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RequiredParent(parent = @ElementNode(namespaces = "http://primefaces.org/ui", name = "tabView", nameAlt = "tabView"),
                level = ValidationLevel.WARNING)
public class PTab extends Tab implements IContentEditableComponent, IRequiredElementComponent {
  /**
   * CSS selector for the anchor directly inside each list item that has role tab.
   */
  public static final String TAB_TITLE_SELECTOR = "li[role='tab']>a";

  private String fClientId = UUID.randomUUID().toString();
  /**
   * The source DOM element; it must be set before getTitle or isActiveTab is called.
   */
  private Element fElement;
  /**
   * The raw title; it is only returned after validation in getTitle.
   */
  private String fTitle;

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
  public void setTitle(String title) {
    fTitle = title;
  }

  @Override
  public String getTitle() {
    // Validates the title against the "title" attribute of the element before returning it, so
    // special characters get checked and reported in the "Tab's title" context.
    return AttributeValidator.initialize(fElement, "title", fTitle)
            .validateSpecialCharacters("Tab's title").getValidationResult();
  }

  @Override
  public boolean isContentEditable() {
    return true;
  }

  @Override
  public boolean isRendered() {
    // Always rendered, whatever the rendered attribute says.
    return true;
  }

  /**
   * Left empty so the tab writes nothing through the normal JSF traversal; its content is rendered
   * only through PTabRenderer.
   */
  @Override
  public void encodeAll(FacesContext context) throws IOException {
  }

  @Override
  public void setRequiredElement(Element element) {
    fElement = element;
  }

  /**
   * A tab is active if its index matches the activeIndex attribute of the parent tabView,
   * or if it is the first tab and activeIndex is missing or out of range.
   *
   * @return true if the element is an active tab, otherwise return false
   */
  public boolean isActiveTab() {
    // If the parent is not a tabView container, the tab counts as active.
    Node parentNode = fElement.getParentNode();
    if (PrimefacesHelper.isTabsContainer(parentNode)) {
      int activeIndex = 0;
      try {
        // A missing attribute gives an empty string, which makes parseInt throw, so the index
        // stays 0.
        activeIndex = Integer.parseInt(((Element) parentNode).getAttribute("activeIndex"));
      }
      catch (NumberFormatException e) {
        // keep default index
      }

      // Only tab elements are counted, so text nodes and other children do not shift the index.
      List<Element> tabChildren = getTabChildren((Element) parentNode);
      int tabIndex = tabChildren.indexOf(fElement);
      // Example: with activeIndex="5" and 3 tabs, no index matches, but tab 0 passes the fallback
      // rule and is active.
      return activeIndex == tabIndex || shouldActiveTabWithIndex(tabIndex, activeIndex, tabChildren.size());
    }

    return true;
  }

  /**
   * Collects the element children that PrimefacesHelper.isTab accepts, in document order.
   */
  private List<Element> getTabChildren(Element tabView) {
    List<Element> tabChildren = new ArrayList<>();
    NodeList childNodes = tabView.getChildNodes();
    for (int index = 0; index < childNodes.getLength(); index++) {
      Node item = childNodes.item(index);
      if (PrimefacesHelper.isTab(item)) {
        tabChildren.add((Element) item);
      }
    }
    return tabChildren;
  }

  /**
   * Makes the first tab active when activeIndex lies outside 0..tabCount-1. For example,
   * activeIndex -1 with 2 tabs makes tab 0 true and tab 1 false.
   */
  public static boolean shouldActiveTabWithIndex(int tabIndex, int activeIndex, int tabCount) {
    if (tabIndex == 0 && (activeIndex < 0 || activeIndex >= tabCount)) {
      return true;
    }
    return false;
  }
}
