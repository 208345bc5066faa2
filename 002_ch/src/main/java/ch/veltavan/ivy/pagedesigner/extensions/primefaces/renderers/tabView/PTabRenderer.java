/*
 * Reuses the TabView renderer's tab content encoding for one tab at a time. It gets the tab's
 * position from its JSF parent and its active state from PTab.isActiveTab.
 */
package ch.veltavan.ivy.pagedesigner.extensions.primefaces.renderers.tabView;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.TabView;
import org.primefaces.component.tabview.TabViewRenderer;

public class PTabRenderer extends TabViewRenderer {
  public void encode(FacesContext context, PTab tab) throws IOException {
    int index = getIndex(tab);
    // Both flags are false: the content is encoded as non-dynamic and non-repeating.
    encodeTabContent(context, tab, index, tab.isActiveTab(), false, false);
  }

  private static int getIndex(PTab tab) {
    // Requires the parent to be a TabView, or null; any other type throws ClassCastException.
    TabView tabView = (TabView) tab.getParent();
    if (tabView == null) {
      return 0;
    }
    List<UIComponent> children = tabView.getChildren();
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i).equals(tab)) {
        return i;
      }
    }
    // A tab that is not found among its parent's children is given index 0, the same as a tab with
    // no parent.
    return 0;

  }

}
