/*
 * Renders tabView headers only. Content encoding is suppressed, and a header is forced active when
 * the first-tab fallback applies.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.Tab;
import org.primefaces.component.tabview.TabView;
import org.primefaces.component.tabview.TabViewRenderer;

public class PTabViewRenderer extends TabViewRenderer {

  /**
   * Empty, so no panel content is written here; each tab's content comes from PTabRenderer.
   */
  @Override
  protected void encodeTabContent(FacesContext context, Tab tab, int index, boolean active, boolean dynamic, boolean repeating) throws IOException {
  }

  @Override
  protected void encodeTabHeader(FacesContext context, TabView tabView, Tab tab, int index, boolean active) throws IOException {
    List<UIComponent> children = tabView.getChildren();
    int tabIndex = children.indexOf(tab);
    int activeIndex = tabView.getActiveIndex();
    // Example: with activeIndex 7 and 3 children, the base gives active=false for all tabs, but
    // the header at position 0 is passed active=true.
    super.encodeTabHeader(context, tabView, tab, index,
            active || PTab.shouldActiveTabWithIndex(tabIndex, activeIndex, children.size()));
  }
}
