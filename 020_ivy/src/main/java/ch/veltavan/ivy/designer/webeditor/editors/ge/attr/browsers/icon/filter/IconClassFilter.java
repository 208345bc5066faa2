/*
 * Filters icons by matching their tag attribute against the wildcard text typed into the inherited
 * input field, and registers with the canvas as an And filter.
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.filter;

import ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon.IconBrowserCanvas;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.ui.dialogs.SearchPattern;
import org.w3c.dom.Element;

public class IconClassFilter extends InputTextFilter
{
  private static final String FILTER_PROMPT_TEXT = "Filter the icons (? = any character, * = any string)";
  
  private SearchPattern searchPattern;
  
  public IconClassFilter(IconBrowserCanvas iconBrowserCanvas)
  {
    super(iconBrowserCanvas, FilterMode.And);
  }

  public boolean match(Element icon)
  {
    // Only a null icon gives a null id here. The search pattern object is created once and reused.
    // Its pattern is reset from the current keyword on every call, so typing "arrow left" matches
    // with "*arrow*left".
    String iconId = icon!=null ? icon.getAttribute("tag") : null;
    if (iconId==null)
    {
      return false;
    }
    
    if (searchPattern==null)
    {
      searchPattern = new SearchPattern();
    }
    String filterText = StringUtils.trim(getKeyWord());
    searchPattern.setPattern(filterText);
    return searchPattern.matches(iconId);
  }

  @Override
  protected String getPromptText()
  {
    return FILTER_PROMPT_TEXT;
  }

}
