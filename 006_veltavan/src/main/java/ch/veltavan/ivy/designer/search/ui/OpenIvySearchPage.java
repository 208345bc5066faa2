/*
 * Workbench action that opens the search dialog on the page with the id below, in the window
 * received through init.
 */
package ch.veltavan.ivy.designer.search.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenIvySearchPage implements IWorkbenchWindowActionDelegate
{
  /**
   * The page id passed to NewSearchUI to select which page opens.
   */
  private static final String XPERT_IVY_SEARCH_PAGE_ID = "ch.veltavan.ivy.designer.search.page";
  private IWorkbenchWindow fWindow;

  @Override
  public void init(IWorkbenchWindow window)
  {
    fWindow = window;
  }

  @Override
  public void run(IAction action)
  {
    NewSearchUI.openSearchDialog(fWindow, XPERT_IVY_SEARCH_PAGE_ID);
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
  }

  @Override
  public void dispose()
  {
    // Drops the window reference; run needs init to have been called again first.
    fWindow = null;
  }
}
