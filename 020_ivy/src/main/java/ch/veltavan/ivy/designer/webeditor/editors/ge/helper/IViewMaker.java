package ch.veltavan.ivy.designer.webeditor.editors.ge.helper;

import org.w3c.dom.Node;

/**
 * Interface for making an element visible in the appearance editor.
 */
interface IViewMaker {

  /**
   * Return true if the element can be made visible with the current view maker, false otherwise.
   * @param element
   * @return true if the element can be made visible with this view maker.
   */
  public boolean canMake(Node element);

  /**
   * Make visible for the given element.
   * @param element the element
   */
  public void makeVisible(Node element);

}
