/*
 * Hosts a CMS tree inside a chooser composite and keeps its column widths between uses, in the
 * plugin's dialog settings under CMSChooserDialogState. Construction sets up a grid layout holding
 * one tree composite and a tree control bound to the given workbench part. Callers supply the CMS
 * list through setCmsGetter and drive the tree selection from an editor selection. Only the tree
 * column width and each language column's width are stored or restored, with language columns
 * keyed by language tag.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.designer.cm.ui.ContentManagementUIPlugin;
import ch.veltavan.ivy.designer.cm.ui.editor.ContentEditorSelection;
import ch.veltavan.ivy.designer.cm.ui.helper.CmsHelper;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.CmsLocaleColumn;
import ch.veltavan.log.Logger;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

public class ContentSelectionComposite extends Composite
{
  private CmsTreeComposite fTreeComposite;
  private CmsTreeControl fTreeControl;

  private static final Logger LOGGER = Logger.getClassLogger(ContentSelectionComposite.class);

  public ContentSelectionComposite(Composite parent, int style, IWorkbenchPart viewPart)
  {
    super(parent, style);
    createComposite(viewPart);
  }

  private void createComposite(IWorkbenchPart viewPart)
  {
    // Zero margins and zero spacing let the tree composite fill the whole area.
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.verticalSpacing = 0;
    setLayout(layout);
    
    fTreeComposite = new CmsTreeComposite(this, SWT.NONE, false);
    fTreeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    fTreeControl = new CmsTreeControl(fTreeComposite, viewPart);
  }
  
  public CmsTreeComposite getTreeComposite()
  {
    return fTreeComposite;
  }
  
  public CmsTreeControl getTreeControl()
  {
    return fTreeControl;
  }
  
  public void restoreUserSelection(boolean doRestoreUserInput)
  {
    fTreeControl.restoreUserInput(doRestoreUserInput);
  }
  
  /**
   * The tree refreshes right after the supplier is stored, so it shows the new CMS list without
   * another call.
   */
  public void setCmsGetter(Supplier<List<ContentManagementSystem>> cmsGetter)
  {
    fTreeControl.setCmsGetter(cmsGetter);
    fTreeControl.refreshCMSView();
  }

  /**
   * A null or empty selection clears the tree selection, and a selected value takes precedence
   * over a selected object. Any exception while selecting is logged together with the selection
   * instead of being thrown.
   */
  public void setSelection(ContentEditorSelection selection)
  {
    try
    {
      if (selection == null || selection.isEmpty())
      {
        fTreeControl.select(null);
        return;
      }
      if (selection.isValueSelected())
      {
        fTreeControl.select(selection.getSelectedValue());
      }
      else if (selection.isObjectSelected())
      {
        fTreeControl.select(selection.getSelectedObject());
      }
    }
    catch (Exception ex)
    {
      LOGGER.error("Could not select: {0}", ex, selection);
    }
  }
  
  public void storeStateInDialogSetting()
  {
    IDialogSettings settings = ContentManagementUIPlugin.getDefault().getDialogSettings();
    IDialogSettings cmsSettings = settings.getSection("CMSChooserDialogState");
    if(cmsSettings == null)
    {
      cmsSettings = settings.addNewSection("CMSChooserDialogState");
    }
    cmsSettings.put("treeColumnWidth", fTreeControl.getTreeColumnWidth());
    
    IDialogSettings langGroupSettings = cmsSettings.addNewSection("languagesGroup");
    for(CmsLocaleColumn locale : fTreeComposite.getAllSupportedLanguages())
    {
      storeLocaleColumn(langGroupSettings, locale);
    }
  }
  
  /**
   * Unlike the view's store handler, only the column width is written for each language, in a
   * subsection that is reused when present.
   */
  private void storeLocaleColumn(IDialogSettings langGroupSettings, CmsLocaleColumn locale)
  {
    String languageTag = CmsHelper.toLanguageTag(locale.getLocale());
    IDialogSettings langSettings = langGroupSettings.getSection(languageTag);
    if(langSettings == null)
    {
      langSettings = langGroupSettings.addNewSection(languageTag);
    }
    langSettings.put("columnWidth", locale.getColumnWidth());
  }

  
  /**
   * Builds every language column from the supplier held by the tree control, so setCmsGetter must
   * have been called first; stored widths are then applied to the matching columns.
   */
  public void restoreStateFromDialogSetting()
  {
    fTreeComposite.createAllLanguagesColumns(fTreeControl.getCmsGetter().get(), true);
    IDialogSettings settings = ContentManagementUIPlugin.getDefault().getDialogSettings();
    IDialogSettings cmsSettings = settings.getSection("CMSChooserDialogState");
    if(cmsSettings != null)
    {
      fTreeComposite.setTreeColumnWidth(cmsSettings.getInt("treeColumnWidth"));
      IDialogSettings langsStore = cmsSettings.getSection("languagesGroup");
      if(langsStore != null)
      {
        for(IDialogSettings lang : langsStore.getSections())
        {
          restoreLocaleColumn(lang);
        }
      }
    }
    else
    {
      // With no stored state, all columns are marked loaded and the width is reduced by one pixel;
      // that size change makes SWT send a resize event to the composite.
      fTreeComposite.setAllColumnsLoaded(true);
      Point compositeSize = fTreeComposite.getSize();
      fTreeComposite.setSize(compositeSize.x - 1, compositeSize.y);
    }
    
    // Runs in both branches, after any stored widths have been applied.
    fTreeComposite.showAllLanguageColumns();
  }
  
  /**
   * A section whose name matches no supported language tag leaves every column unchanged.
   */
  private void restoreLocaleColumn(IDialogSettings lang)
  {
    String langTag = lang.getName();
    int width = lang.getInt("columnWidth");
    
    for(CmsLocaleColumn locale : fTreeComposite.getAllSupportedLanguages())
    {
      if(CmsHelper.toLanguageTag(locale.getLocale()).equals(langTag))
      {
        locale.setColumnWidth(width);
      }
    }
  }
}
