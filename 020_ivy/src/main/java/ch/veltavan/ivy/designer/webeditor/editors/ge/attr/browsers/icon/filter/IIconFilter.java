package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import org.w3c.dom.Element;

/**
 * A filter that decides whether an icon is shown in the browser.
 */
public interface IIconFilter
{
  /**
   * If the given icon should be displayed in the icon browser.
   * 
   * @param icon
   * @return true if the filter let the icon pass
   */
  boolean match(Element icon);
}
