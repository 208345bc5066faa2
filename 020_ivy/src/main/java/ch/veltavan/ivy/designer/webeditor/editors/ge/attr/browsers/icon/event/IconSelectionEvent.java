/*
 * Carries one selected icon element, set once at construction and read back through its getter.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.event;

import org.w3c.dom.Element;

public class IconSelectionEvent
{
  private Element fNewSelection;

  public IconSelectionEvent(Element newSelection)
  {
    fNewSelection = newSelection;
  }
  
  public Element getNewSelection()
  {
    return fNewSelection;
  }
}
