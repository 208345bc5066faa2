/*
 * Adds JDT's "New" submenu to the navigator context menu and then restyles it. After JDT's wizard
 * group fills the menu, the submenu whose text is exactly "Ne&w" is looked up. It is given the
 * workbench New-wizard drop-down icon and the label "&New". The superclass contributions are
 * appended after it.
 */
package ch.veltavan.ivy.designer.project.navigator.action;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.jdt.internal.ui.actions.NewWizardsActionGroup;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;

public class IvyNewActions extends CommonActionProvider
{
  @Override
  public void fillContextMenu(IMenuManager menu)
  {
    IWorkbenchPartSite activeWorkbenchPartSite = EclipseUiUtil.getActiveWorkbenchPartSite();
    fillJdtNewMenu(menu, activeWorkbenchPartSite);
    super.fillContextMenu(menu);
  }

  /**
   * add JDTs "New" menu but with decorated icons
   */
  private void fillJdtNewMenu(IMenuManager menu, IWorkbenchPartSite site)
  {
    NewWizardsActionGroup newGroup = new NewWizardsActionGroup(site);
    // The JDT group chooses its wizard entries from the context's selection, so the context must
    // be set before fillContextMenu.
    ActionContext context = new ActionContext(site.getSelectionProvider().getSelection());
    newGroup.setContext(context);
    newGroup.fillContextMenu(menu);
    // fix icon
    createdJdtMenu(menu).ifPresent(newMenu -> {
      // This action is created only to borrow its image descriptor, and it is disposed immediately
      // afterwards.
      ActionFactory.IWorkbenchAction act = createNewWizardActionGroup(site.getWorkbenchWindow());
      newMenu.setImageDescriptor(act.getImageDescriptor());
      act.dispose();
      newMenu.setMenuText("&New");
    });
  }

  private static Optional<MenuManager> createdJdtMenu(IMenuManager menu)
  {
    // The first submenu whose text matches "Ne&w" exactly is used; if none matches, the Optional
    // is empty and no restyling happens.
    return Arrays.stream(menu.getItems())
            .filter(MenuManager.class::isInstance)
            .map(MenuManager.class::cast)
            .filter(submenu -> "Ne&w".equals(submenu.getMenuText()))
            .findFirst();
  }

  private static ActionFactory.IWorkbenchAction createNewWizardActionGroup(IWorkbenchWindow window)
  {
    return ActionFactory.NEW_WIZARD_DROP_DOWN.create(window);
  }
}
