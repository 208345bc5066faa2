/*
 * Static helper, not instantiable, that finds the f:selectItems element under a JSF element.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class AttributeEditingHelper {

  /** JSF tag of select Items */
  public static final String F_SELECT_ITEMS_TAG = "f:selectItems";
  
  private AttributeEditingHelper() {}
  
  /**
   * Get the select Items element
   */
  public static Element getSelectItems(Element srcElement) {
    // Searches all descendants, not only direct children, and returns the last match in document
    // order; returns null for a null element or when nothing matches.
    if (srcElement != null) {
      NodeList selectItems = srcElement.getElementsByTagName( F_SELECT_ITEMS_TAG );
      if (selectItems.getLength() != 0) {
        return (Element)selectItems.item(selectItems.getLength() - 1);
      }
    }
    return null;
  }
}
