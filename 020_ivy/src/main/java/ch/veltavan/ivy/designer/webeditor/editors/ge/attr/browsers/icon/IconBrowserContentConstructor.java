/*
 * Builds the HTML page for the icon browser. For each IconLibrary it adds a stylesheet link, then
 * reads that stylesheet to list its icons as li items. The searchIcon.html template from the
 * plugin bundle has two placeholders, which are replaced with the links and the items. A
 * per-library boolean preference and the search keyword decide whether each item starts visible,
 * hidden or selected. At most one item on the whole page gets selected="true".
 */
package ch.veltavan.ivy.designer.webeditor.editors.ge.attr.browsers.icon;

import ch.veltavan.ivy.designer.webeditor.editors.preferences.WebEditorSettings;
import ch.veltavan.ivy.designer.webeditor.helpers.DOMCreator;
import ch.veltavan.ivy.designer.webeditor.helpers.PrimefacesThemeHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jst.pagedesigner.utils.DOMUtil;
import org.eclipse.ui.dialogs.SearchPattern;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The dynamic constructor of icon browser content
 */
final class IconBrowserContentConstructor
{
  private static final String ICON_PAGE_RESOURCES = "resources/html/searchIcon.html";
  /**
   * Doubled apostrophes are MessageFormat's escape for a literal quote. {0} is the icon name, {1}
   * the JSF class string used as the li id, and {2} the HTML class string.
   */
  private static final String ICON_HTML_FORMAT = "<li id=''{1}'' tag=''{0}''><span class='icon-container'><span class=''{2}''></span> <span class='text'>{0}</span></span></li>";
  private static final String SELECTED_ICON_HTML_FORMAT = "<li id=''{1}'' tag=''{0}'' selected=''true''><span class='icon-container'><span class=''{2}''></span> <span class='text'>{0}</span></span></li>";
  private static final String HIDDEN_ICON_HTML_FORMAT = "<li id=''{1}'' tag=''{0}'' hidden= 'true'><span class='icon-container'><span class=''{2}''></span> <span class='text'>{0}</span></span></li>";
  private static final String ICONS_PLACE_HOLDER = "<!-- Add icon here -->";
  private static final String CSS_LINKS_PLACE_HOLDER = "<!-- Add css icon links here -->";

  private IconBrowserContentConstructor()
  {
  }
  
  public static String buildWebContent(Element srcElement, String keyword)
  {
    PrimefacesThemeHelper helper = new PrimefacesThemeHelper(srcElement, null);
    StringBuilder cssLinks = new StringBuilder();
    StringBuilder icons = new StringBuilder();
    // Shared across all libraries, so only the first matching visible icon on the whole page is
    // preselected, not the first in each library.
    MutableBoolean firstMatch = new MutableBoolean(true);
    for (IconLibrary iconLibrary : IconLibrary.values())
    {
      String cssUrl = helper.getCssUrl(iconLibrary.cssLibrary());
      cssLinks.append(getThemeLinkElementAsString(srcElement.getOwnerDocument(), cssUrl));
      icons.append(buildCssIconContent(iconLibrary, cssUrl, keyword, firstMatch));
    }
    return createIconPageContent(cssLinks, icons);
  }
  
  private static String createIconPageContent(StringBuilder cssLinks, StringBuilder icons)
  {
    try
    {
      Bundle bundle = Platform.getBundle("ch.veltavan.ivy.designer.webeditor");
      URL iconPageUrl = FileLocator.find(bundle, new Path(ICON_PAGE_RESOURCES), null);
      String iconPageContent = StringUtils.EMPTY;
      // A read failure in loadContent leaves the template empty, so the page comes out empty.
      iconPageContent = loadContent(iconPageUrl.toURI());
      iconPageContent = StringUtils.replace(iconPageContent, CSS_LINKS_PLACE_HOLDER, cssLinks.toString());
      return StringUtils.replace(iconPageContent, ICONS_PLACE_HOLDER, icons.toString());
    }
    catch (URISyntaxException ex)
    {
      // A URL that cannot become a URI yields an empty page.
      return StringUtils.EMPTY;
    }
  }

  private static String loadContent(URI uri)
  {
    try
    {
      // An IOException, for example an unreachable stylesheet, yields the empty string; a library
      // then contributes no icons.
      return IOUtils.toString(uri, StandardCharsets.UTF_8);
    }
    catch (IOException ex)
    {
    }
    return StringUtils.EMPTY;
  }
  
  private static String buildCssIconContent(IconLibrary iconLibrary, String cssUrl, String keyword, MutableBoolean firstMatch)
  {
    IPreferenceStore storage = WebEditorSettings.getInstance().getPreferenceStore();
    // The preference key is the enum constant name, such as "PRIME". When it is false, every icon
    // of that library is emitted hidden.
    boolean filter = storage.getBoolean(iconLibrary.name());
    String css = loadContent(URI.create(cssUrl));
    Set<Icon> iconClasses = iconLibrary.parseIcons(css);
    StringBuilder cssIconContent = new StringBuilder();
    // An empty keyword, or one equal to an icon name in this library, shows the whole library
    // unfiltered with nothing preselected. For example, the keyword "pi-check" lists every Prime
    // icon.
    if (StringUtils.isEmpty(keyword) || foundIconMatchKeyword(iconClasses, keyword))
    {
      for (Icon icon : iconClasses)
      {
        String format = null;
        if (!filter)
        {
          format = HIDDEN_ICON_HTML_FORMAT;
        }
        else
        {
          format = ICON_HTML_FORMAT;
        }
        String iconHtml = format(format, icon);
        cssIconContent.append(iconHtml);
      }
    }
    else
    {
      // Any other keyword is matched against each icon name with Eclipse's SearchPattern.
      // Non-matching icons are still emitted, but hidden, so later filtering can reveal them.
      SearchPattern searchPattern = new SearchPattern();
      searchPattern.setPattern(keyword);
      for (Icon icon : iconClasses)
      {
        String iconFormat;
        if (searchPattern.matches(icon.name()))
        {
          if (!filter)
          {
            iconFormat = HIDDEN_ICON_HTML_FORMAT;
          }
          else if (firstMatch.isTrue())
          {
            iconFormat = SELECTED_ICON_HTML_FORMAT;
            firstMatch.setFalse();
          }
          else
          {
            iconFormat = ICON_HTML_FORMAT;
          }
        }
        else
        {
          iconFormat = HIDDEN_ICON_HTML_FORMAT;
        }
        String iconHtml = format(iconFormat, icon);
        cssIconContent.append(iconHtml);
      }
    }
    return cssIconContent.toString();
  }
  
  private static String format(String format, Icon icon)
  {
    return MessageFormat.format(format, icon.name(), icon.jsfCssClass(), icon.htmlCssClass());
  }
  
  /**
   * Tests for an exact, case-sensitive name match within this one library only.
   */
  private static boolean foundIconMatchKeyword(Set<Icon> iconClasses, String keyword)
  {
    if (StringUtils.isNotEmpty(keyword))
    {
      for (Icon icon : iconClasses)
      {
        if (StringUtils.equals(icon.name(), keyword))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  private static String getThemeLinkElementAsString(Document document, String themeCSSUrl)
  {
    // The link element is created in the edited page's document and then serialized to markup.
    Element linkElement = DOMCreator.createStylesheetElement(document, themeCSSUrl);
    StringBuffer stringBuffer = new StringBuffer();
    DOMUtil.nodeToString(linkElement, stringBuffer);
    return stringBuffer.toString();
  }
}
