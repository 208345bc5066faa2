/*
 * Builds a drop-down of checkable language entries and rebuilds it on every menu event from the
 * tree composite's supported languages. The languages are sorted with the default first and the
 * rest by display name. Each entry carries its language tag as id, is checked when its column is
 * displayed and is enabled only while language columns are shown. Choosing an entry turns the tag
 * back into a Locale and passes it to every registered ToggleLanguageAction.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IMenuManager;

/**
 * Show languages drop-down menu with check button
 * 
 */
@SuppressWarnings("restriction")
public class ShowLanguagesMenu extends ContributionItem
{
  private static final String EMPTY = "0";
  private final IMenuManager menuManager;
  private final CmsTreeComposite fCmsTreeComposite;
  private final List<ToggleLanguageAction> toggleLanguageActions = new ArrayList<>();

  public ShowLanguagesMenu(IMenuManager menuManager, CmsTreeComposite cmsTreeComposite)
  {
    this.menuManager = menuManager;
    this.fCmsTreeComposite = cmsTreeComposite;
    setId(EMPTY);
    menuManager.addMenuListener(event -> synchronizeLanguages());
  }

  public void synchronizeLanguages()
  {
    CmsLocaleColumnList allLangs = fCmsTreeComposite.getAllSupportedLanguages();
    // The sort reorders the returned list in place.
    Collections.sort(allLangs, new LocaleComparator());
    // Removes every item but the first one; the index stays at 1
    for (int i = 1; i < menuManager.getItems().length; i--, i++)
    {
      // Each removal shifts the next item down to index 1, so a menu with one item or none is left
      // as it is.
      menuManager.remove(menuManager.getItems()[i]);
    }
    for (CmsLocaleColumn lang : allLangs)
    {
      Action action = createLanguageSubMenu(lang);
      action.setEnabled(fCmsTreeComposite.isShowLanguageColumns());
      menuManager.add(action);
    }
  }

  private Action createLanguageSubMenu(CmsLocaleColumn lang)
  {
    String id = CmsHelper.toLanguageTag(lang.getLocale());
    Action action = new SelectLanguageMenuAction();
    action.setId(id);
    String display = lang.toString();
    if (lang.isDefault())
    {
      // The star marks the default language, for example German (Switzerland)* under an English
      // default locale.
      display += "*";
    }
    action.setText(display);
    action.setChecked(lang.isDisplay());
    return action;
  }

  public void addToggleLanguageAction(ToggleLanguageAction action)
  {
    toggleLanguageActions.add(action);
  }

  class SelectLanguageMenuAction extends Action
  {
    @Override
    public void run()
    {
      Locale tag = CmsHelper.forLanguageTag(getId());
      if (isChecked())
      {
        toggleLanguageActions.forEach(t -> t.show(tag));
      }
      else
      {
        toggleLanguageActions.forEach(t -> t.hide(tag));
      }
    }
  }
}
