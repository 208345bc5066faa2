/*
 * Switches the CM tree between showing and hiding all its language columns, and shows or hides
 * single columns on request. A boolean flag records the current mode: setShowLanguageColumns acts
 * only when the flag changes, while setShowLanguageColumnsValueOnly rewrites it without touching
 * the tree or the menu. Every path that changes columns ends by refreshing the tree viewer and
 * editor.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeComposite;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;

@SuppressWarnings("restriction")
public class ShowLangHandler
{
  private final CmsViewPart viewPart;

  private final CmsTreeControl treeControl;
  private final CmsTreeComposite treeComposite;

  private boolean showLanguageColumns;

  public ShowLangHandler(CmsViewPart viewPart)
  {
    this.viewPart = viewPart;
    // The tree control and composite are read once here, so the view part must already provide
    // them when this handler is built.
    this.treeControl = viewPart.getTreeControl();
    this.treeComposite = viewPart.getTreeComposite();
  }

  public void setShowLanguageColumns(boolean showLanguageColumn)
  {
    // A call with the current value returns at once, so the columns, widths and menu are not
    // rebuilt.
    if (showLanguageColumns == showLanguageColumn)
    {
      return;
    }

    showLanguageColumns = showLanguageColumn;
    treeComposite.setShowValues(showLanguageColumn);

    // After hidding/showing the columns, the node after the cursor is 'valueNode'. Need to scroll
    // back to its parent
    List<Object> selection = treeComposite.getSelectionProvider().getSelectedElements();
    if (!selection.isEmpty())
    {
      Object target = selection.get(0);
      if (target instanceof ContentObjectValue)
      {
        // Only the first selected element is checked, and a selected value is replaced by its
        // parent node.
        treeControl.select(((ContentObjectValue)target).parent());
      }
    }

    IMenuManager menuManager = viewPart.getViewSite().getActionBars().getMenuManager();
    if (showLanguageColumn)
    {
      treeComposite.setResizableTreeColumn(true);
      treeComposite.showAllLanguageColumns();
      treeComposite.restoreTreeColumnWidthAfterShowAllColumn();
      menuManager.setVisible(true);
    }
    else
    {
      treeComposite.setResizableTreeColumn(false);
      treeComposite.hideAllLanguageColumns();
      // Widths are stored after the columns are hidden and before the tree column is widened to
      // full size.
      treeComposite.storeTreeColumnWidthBeforeHidingAllColumn();
      treeComposite.makeCmsTreeColumnFull();
      menuManager.setVisible(false);
    }
    treeControl.refreshTreeViewerAndTreeEditor();
  }

  public boolean isShowLanguageColumns()
  {
    return showLanguageColumns;
  }

  public void setShowLanguageColumnsValueOnly(boolean showLanguageColumn)
  {
    this.showLanguageColumns = showLanguageColumn;
  }

  public void showLanguageColumn(CmsLocaleColumn cmsLocale)
  {
    treeComposite.createLanguageColumn(cmsLocale, true);
    treeControl.refreshTreeViewerAndTreeEditor();
  }

  public void hideLanguageColumn(CmsLocaleColumn cmsLocale)
  {
    treeComposite.removeLanguageColumn(cmsLocale, true);
    treeControl.refreshTreeViewerAndTreeEditor();
  }
}
