/*
 * Saves and reloads the CMS tree view's layout and options in the plugin's dialog settings, under
 * a section named CMSTreeViewerState. Storing writes the tree column width, sort direction,
 * language column visibility and editor linking, plus one subsection per supported language keyed
 * by its language tag. Restoring first builds every language column from the tree control's CMS
 * list and then applies the stored values to the tree control, tree composite and action manager.
 * The tree composite and tree control are taken from the view part once, at construction.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.ContentManagementUIPlugin;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumn;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;

public class CmsViewPartStoreRestoreHandler
{
  private final CmsTreeComposite fCMSTreeComposite;
  private final CmsTreeControl fTreeControl;
  private final CmsViewPartActionManager fActionManager;
  private final CmsViewPart fCmsViewPart;

  /**
   * The view part's tree composite and tree control are cached here, so the view part must have
   * created them before this handler is built.
   */
  public CmsViewPartStoreRestoreHandler(CmsViewPart cmsViewPart, CmsViewPartActionManager actionManager)
  {
    fCmsViewPart = cmsViewPart;
    fActionManager = actionManager;
    fCMSTreeComposite = fCmsViewPart.getTreeComposite();
    fTreeControl = fCmsViewPart.getTreeControl();
  }
  
  /**
   * Does nothing when the plugin instance is absent; without a stored section the language columns
   * are still created, but no stored value is applied.
   */
  public void restoreStateFromDialogSetting()
  {
    ContentManagementUIPlugin plugin = ContentManagementUIPlugin.getDefault();
    if(plugin != null)
    {
      // The columns must exist before the language loop below, because restoreLocaleColumn only
      // updates columns it finds among the supported languages.
      fCMSTreeComposite.createAllLanguagesColumns(fTreeControl.getCmsGetter().get(), true);
      IDialogSettings settings = plugin.getDialogSettings();
      IDialogSettings cmsSettings = settings.getSection("CMSTreeViewerState");
      if(cmsSettings != null)
      {
        fTreeControl.setSortDirection(cmsSettings.getInt("sortDirection"));
        fCMSTreeComposite.setTreeColumnWidth(cmsSettings.getInt("treeColumnWidth"));
        fActionManager.setShowLangColumns(cmsSettings.getBoolean("showValueColumn"));
        fActionManager.setLinkedWithEditor(cmsSettings.getBoolean("linkWithEditor"));
        
        IDialogSettings langsStore = cmsSettings.getSection("languagesGroup");
        if(langsStore != null)
        {
          for(IDialogSettings lang : langsStore.getSections())
          {
            restoreLocaleColumn(lang);
          }
        }
        
        // This is read back from the action manager after being set from showValueColumn, so it
        // follows the stored flag.
        boolean showLanguageColumns = fActionManager.isShowLanguageColumns();
        if(showLanguageColumns)
        {
          fCMSTreeComposite.setResizableTreeColumn(true);
          fCMSTreeComposite.showAllLanguageColumns();
        }
        else
        {
          // The width before hiding is only written when language columns were hidden at store
          // time, so it is only read in this branch.
          int treeColumnWidth = cmsSettings.getInt("treeColWidthBeforeHideAllColumn");
          fCMSTreeComposite.setTreeColWidthBeforeHideAllColumn(treeColumnWidth);
          fCMSTreeComposite.setResizableTreeColumn(false);
        }
        
        // The view menu is visible only while language columns are shown, and the resizable flag
        // is set again so that both branches end with the same value as the menu.
        IMenuManager menuManager = fCmsViewPart.getViewSite().getActionBars().getMenuManager();      
        menuManager.setVisible(showLanguageColumns);
        fCMSTreeComposite.setResizableTreeColumn(showLanguageColumns);
      }
    }    
  }

  /**
   * The section name is a language tag and is matched against each supported column; a tag with no
   * matching column changes nothing.
   */
  private void restoreLocaleColumn(IDialogSettings lang)
  {
    String langTag = lang.getName();
    boolean manualDisplay = lang.getBoolean("manualDisplay");
    boolean display = lang.getBoolean("display");
    int width = lang.getInt("columnWidth");
    
    for(CmsLocaleColumn locale : fCMSTreeComposite.getAllSupportedLanguages())
    {
      if(CmsHelper.toLanguageTag(locale.getLocale()).equals(langTag))
      {
        locale.setManualDisplay(manualDisplay);
        locale.setDisplay(display);
        locale.setColumnWidth(width);
      }
    }
  }
  
  public void storeStateInDialogSetting()
  {
    IDialogSettings settings = ContentManagementUIPlugin.getDefault().getDialogSettings();
    IDialogSettings cmsSettings = settings.getSection("CMSTreeViewerState");
    if(cmsSettings == null)
    {
      cmsSettings = settings.addNewSection("CMSTreeViewerState");
    }
    cmsSettings.put("treeColumnWidth", fTreeControl.getTreeColumnWidth());
    // Skipped while language columns are shown, so an earlier saved width survives for a later
    // restore with the columns hidden.
    if(!fActionManager.isShowLanguageColumns())
    {
      cmsSettings.put("treeColWidthBeforeHideAllColumn", fTreeControl.getTreeColWidthBeforeHideAllColumn());
    }
    cmsSettings.put("sortDirection", fTreeControl.getSortDirection());
    cmsSettings.put("showValueColumn", fActionManager.isShowLanguageColumns());
    cmsSettings.put("linkWithEditor", fActionManager.isLinkedWithEditor());
    
    IDialogSettings langGroupSettings = cmsSettings.addNewSection("languagesGroup");
    for(CmsLocaleColumn locale : fCMSTreeComposite.getAllSupportedLanguages())
    {
      storeLocaleColumn(langGroupSettings, locale);
    }
  }

  /**
   * Reuses an existing subsection for the language tag and adds one only if it is absent, then
   * writes both display flags and the width.
   */
  private void storeLocaleColumn(IDialogSettings langGroupSettings, CmsLocaleColumn locale)
  {
    String languageTag = CmsHelper.toLanguageTag(locale.getLocale());
    IDialogSettings langSettings = langGroupSettings.getSection(languageTag);
    if(langSettings == null)
    {
      langSettings = langGroupSettings.addNewSection(languageTag);
    }
    langSettings.put("manualDisplay", locale.isManualDisplay());
    langSettings.put("display", locale.isDisplay());
    langSettings.put("columnWidth", locale.getColumnWidth());
  }
}
