/*
 * Adapts tab handling to IViewMaker: it accepts nodes that are tab headers or tab contents and
 * makes one visible by activating its tab.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("restriction")
class TabViewMaker implements IViewMaker {

  @Override
  public boolean canMake(Node node) {
    if (node instanceof Element && TabViewHelper.isTabElement((Element) node)) {
      return true;
    }
    return false;
  }

  @Override
  public void makeVisible(Node node) {
    TabViewHelper.activateTab((Element) node);
  }
}
