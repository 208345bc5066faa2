/*
 * Reveals a node hidden inside tabs by walking from it up through its ancestors, activating each
 * tab element it passes. The walk stops at body, at html or at a node without a parent.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import ch.veltavan.ivy.designer.webeditor.helpers.DOMHelper;

import org.w3c.dom.Node;

@SuppressWarnings("restriction")
public final class VisibilityHelper {
  
  private VisibilityHelper() {}

  public static void view(Node node) {
    IViewMaker viewMaker = new TabViewMaker();
    if (viewMaker.canMake(node)) {
      viewMaker.makeVisible(node);
    }
    if (DOMHelper.isBodyNode(node) || DOMHelper.isHTMLNode(node) || node.getParentNode() == null) {
      return;
    } else {
      view(node.getParentNode());
    }
  }
}
