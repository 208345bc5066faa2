/*
 * Creates the view's toolbar and menu actions and the handlers behind them, and wires them
 * together. The constructor pulls the tree control and composite from the view part, so the part
 * must have created both beforehand. It builds the link-with-editor handler and action, and the
 * next and previous result actions from the tree control's hit iterator. It also builds the
 * language handler with its two actions and the store/restore handler, then fills the toolbar and
 * view menu. The other methods delegate to these handlers. The setters also keep the toolbar
 * toggles' checked state in step with the handler state.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree;

import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.ShowNextResultAction;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter.ShowPreviousResultAction;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.link.LinkPartEditorHandler;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.link.LinkWithEditorAction;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.ShowLangHandler;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.ShowLanguagesMenu;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.ToggleLangColumnsAction;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang.ToggleLanguageAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

public class CmsViewPartActionManager
{

  private final CmsViewPart cmsViewPart;
  private final CmsTreeComposite treeComposite;

  private final ShowNextResultAction showNextResultAction;
  private final ShowPreviousResultAction showPreviousResultAction;

  private final ToggleLangColumnsAction toggleLangColumnsAction;
  private final LinkWithEditorAction toggleLinkWithEditor;
  private final ToggleLanguageAction toggleLanguageAction;

  private final LinkPartEditorHandler linkHandler;
  private final ShowLangHandler showLangHandler;

  private final CmsViewPartStoreRestoreHandler cmsViewPartStoreRestoreHandler;

  public CmsViewPartActionManager(CmsViewPart cmsViewPart)
  {
    this.cmsViewPart = cmsViewPart;
    // The link handler is created first because the link-with-editor action below takes it as its
    // argument.
    this.linkHandler = new LinkPartEditorHandler(cmsViewPart);
    CmsTreeControl cmsTreeControl = cmsViewPart.getTreeControl();
    this.treeComposite = cmsViewPart.getTreeComposite();
    //ToolBar actions
    this.toggleLinkWithEditor = new LinkWithEditorAction(linkHandler, treeComposite.getDisplay());
    // The next and previous actions are each built from the tree control's getHitIterator result.
    this.showNextResultAction = new ShowNextResultAction(cmsTreeControl.getHitIterator());
    this.showPreviousResultAction = new ShowPreviousResultAction(cmsTreeControl.getHitIterator());
    // The language handler must exist before the two language actions that share it.
    this.showLangHandler = new ShowLangHandler(cmsViewPart);
    this.toggleLangColumnsAction = new ToggleLangColumnsAction(this.showLangHandler, treeComposite.getDisplay());
    this.toggleLanguageAction = new ToggleLanguageAction(showLangHandler);

    //Handlers
    this.cmsViewPartStoreRestoreHandler = new CmsViewPartStoreRestoreHandler(cmsViewPart, this);

    initToolBar();
    initMenu();
  }

  private void initToolBar()
  {
    // Toolbar order is next, previous, a separator, link with editor, a separator, then language
    // columns. updateActionBars makes the added items appear.
    IActionBars actionBars = cmsViewPart.getViewSite().getActionBars();
    IToolBarManager toolBarManager = actionBars.getToolBarManager();
    toolBarManager.add(showNextResultAction);
    toolBarManager.add(showPreviousResultAction);
    toolBarManager.add(new Separator());
    toolBarManager.add(toggleLinkWithEditor);
    toolBarManager.add(new Separator());
    toolBarManager.add(toggleLangColumnsAction);
    actionBars.updateActionBars();
  }

  private void initMenu()
  {
    IMenuManager menuManager = cmsViewPart.getViewSite().getActionBars().getMenuManager();
    // The languages menu is added to the view menu first, and only then given the language toggle
    // action.
    ShowLanguagesMenu showLangMenu = new ShowLanguagesMenu(menuManager, treeComposite);
    menuManager.add(showLangMenu);
    showLangMenu.addToggleLanguageAction(toggleLanguageAction);
  }

  public void removeLinkListeners()
  {
    this.linkHandler.removeLinkListeners();
  }

  public void linkToCoFromActivatedEditor(IEditorPart activeEditor)
  {
    this.linkHandler.linkToCoFromActivatedEditor(activeEditor);
  }

  public boolean isLinkedWithEditor()
  {
    return linkHandler.isLinkedWithEditor();
  }

  /**
   * The handler and the toolbar check box are set together, so the button matches a state set from
   * code, for example during restore.
   */
  public void setLinkedWithEditor(boolean linked)
  {
    this.linkHandler.setLinkedWithEditor(linked);
    this.toggleLinkWithEditor.setChecked(linked);
  }

  public boolean isShowLanguageColumns()
  {
    return this.showLangHandler.isShowLanguageColumns();
  }

  /**
   * Changes only the handler's flag. Unlike setShowLangColumns, it leaves the toolbar toggle and
   * the composite's value columns unchanged.
   */
  public void setShowLanguageColumnsValueOnly(boolean isShowLangColValOnly)
  {
    this.showLangHandler.setShowLanguageColumnsValueOnly(isShowLangColValOnly);
  }

  /**
   * Restores the state of this part from the dialog settings
   */
  public void restoreStateFromDialogSetting()
  {
    this.cmsViewPartStoreRestoreHandler.restoreStateFromDialogSetting();
  }

  /**
   * Stores the state of this part in the dialog settings
   */
  public void storeStateInDialogSetting()
  {
    this.cmsViewPartStoreRestoreHandler.storeStateInDialogSetting();
  }

  /**
   * Updates three things in order: the toolbar check, the handler flag through
   * setShowLanguageColumnsValueOnly, and the composite's value-column visibility.
   */
  public void setShowLangColumns(boolean isShowValueCol)
  {
    this.toggleLangColumnsAction.setChecked(isShowValueCol);
    this.setShowLanguageColumnsValueOnly(isShowValueCol);
    this.treeComposite.setShowValues(isShowValueCol);
  }

  public LinkPartEditorHandler getLinkHandler()
  {
    return linkHandler;
  }
}
