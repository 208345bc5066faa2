/*
 * Wraps a Locale in a new CmsLocaleColumn with constructor defaults, neither default language nor
 * displayed, and asks the handler to show or hide that language's column.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import java.util.Locale;

@SuppressWarnings("restriction")
public class ToggleLanguageAction
{
  private final ShowLangHandler showLangHandler;

  public ToggleLanguageAction(ShowLangHandler showLangHandler)
  {
    this.showLangHandler = showLangHandler;
  }

  public void show(Locale language)
  {
    CmsLocaleColumn cmsLocale = new CmsLocaleColumn(language);
    showLangHandler.showLanguageColumn(cmsLocale);
  }

  public void hide(Locale language)
  {
    CmsLocaleColumn cmsLocale = new CmsLocaleColumn(language);
    showLangHandler.hideLanguageColumn(cmsLocale);
  }
}
